/*
 * Reads two holding registers from 3310 and stores the first as the resistor's temperature offset
 * on the device. A valid reply notifies listeners with code 3310 and sets dataOK. Short, echoed,
 * exception or bad-CRC replies are reported instead.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Resistor;

public class MSL3ResistorTempOffsetReader extends MSL3BasicReader {	

	public MSL3ResistorTempOffsetReader(MSL3Device d) {
		super(d, "MSL3ResistorTempOffsetReader_" + d.getName());		
	}
	
	@Override
	public ModbusRequest getSequence() {	
		
		//Lesen TempOffset
		ModbusReadHoldingRegister r = new ModbusReadHoldingRegister(device, 3310, 2);
		return r;		
		
	}

	@Override
	public void deviceReceive(byte[] data) {	

		device.getPort().setTimeOutListener(null);
		
		if (data == null || data.length <= 3) {		
			writeError(this, 0, "CheckSum failed\r\n");	
		}
		else {
			
			try {
				ModbusResponseRegister resp = new ModbusResponseRegister(device, data);
				
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");		
				}
				else {			
					
					if (resp.isError())
					{					
						lastError = resp.getErrorCode();
						writeErrorModbus(this, resp.getErrorCode());				
					}
					else {
						
						if (resp.checkCRC()) {				
						
							Resistor rr = device.getResistor();							
							// Only the first of the two requested registers is used.
							int s = resp.getRegister(0);							
							// Integer division drops the fraction before storing: 250 becomes 2,
							// and -250 becomes -2 because Java truncates toward zero.
							rr.setTemperatureOffset(s/100);	
							
							device.dataChanged(this, 3310); 
							
							dataOK = true;
						}
						else
						{
							writeError(this, 0, "CheckSum failed\r\n");
						}
					}
				}
								
			} catch (Exception e) {
				writeError(this, 0, "init failed\r\n");
				e.printStackTrace();
			}
		}		
		
		received = true;

	}
}
