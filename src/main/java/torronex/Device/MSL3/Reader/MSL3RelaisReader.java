/*
 * Reads eight relay coils starting at address 100 and stores their flags on the device.
 * deviceReceive ignores the reply while the reader is inactive. It reports short, echoed,
 * exception or bad-CRC replies, and otherwise stores the flags, notifies listeners with code 1111
 * and sets dataOK.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadCoils;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseReadCoils;
import torronex.Device.MSL3.MSL3Device;

public class MSL3RelaisReader extends MSL3BasicReader {

	public MSL3RelaisReader(MSL3Device d) {
		super(d, "MSL3RelaisReader_" + d.getName());		
	}
	
	@Override
	public ModbusRequest getSequence() {
	
		//Lesen der Relaisanzeige, 8 Coils ab 100
		ModbusReadCoils r = new ModbusReadCoils(device, 100, 8);
		return r;
	}
	
	@Override
	public void deviceReceive(byte[] data) {	
		
		// While inactive the reply is dropped entirely, so received is not set either.
		if (active == false) return;
				
		device.getPort().setTimeOutListener(null);
		
		if (data == null || data.length <= 3) {		
			writeError(this, 0, "CheckSum failed\n");	
		}
		else {
			
			try {
				ModbusResponseReadCoils resp = new ModbusResponseReadCoils(device, data);
				
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\n");			
				}
				else {			
					
					if (resp.isError())
					{		
						lastError = resp.getErrorCode();
						writeErrorModbus(this, resp.getErrorCode());				
					}
					else {
						
						if (resp.checkCRC()) {

							device.setRelaisFlags(resp.flags());
							device.dataChanged(this, 1111);
							
							dataOK = true;
						}
						else
						{
							writeError(this, 0, "CheckSum failed\n");
						}		
						
					}
				}
								
			} catch (Exception e) {
				writeError(this, 0, "init failed\n");	
				e.printStackTrace();
			}
		}
		
		// Set after every handled reply, good or bad; only dataOK tells them apart.
		received = true;
	}
}
