/*
 * Reads holding register 4171, which says whether the resistor calibration voltage is on, and
 * stores it on the device as a boolean. It clears the port's timeout listener only after a good
 * decode and again at the end of deviceReceive. An echoed reply stops the reader.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

public class MSL3ResistorCalibReader extends MSL3BasicReader {	

	public MSL3ResistorCalibReader(MSL3Device d) {
		super(d, "MSL3ResistorCalibReader_" + d.getName());		
	}
	
	@Override
	public ModbusRequest getSequence() {
	
		//Lesen 4171: unsigned8 - Resistor Calibrtion Voltage On/Off --> Wenn Byte = 1, dann eingeschaltet
		ModbusReadHoldingRegister r = new ModbusReadHoldingRegister(device, 4171, 1);
		return r;
	}
	
	@Override
	public void deviceReceive(byte[] data) {	
		
		if (active == false) return;			
		
		if (data == null || data.length <= 3) {		
			writeError(this, 0, "CheckSum failed");	
		}
		else {
			
			try {
				ModbusResponseRegister resp = new ModbusResponseRegister(device, data);
				
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!");		
					// An echo ends this reader through stopIt rather than only being reported.
					stopIt();
				}
				else {			
					
					if (resp.isError())
					{
						lastError = resp.getErrorCode();
						writeErrorModbus(this, resp.getErrorCode());				
					}
					else {
						
						if (resp.checkCRC()) {							

							// Only the value 1 means on; 0 or any other value, such as 2, is
							// stored as off.
							if(resp.getRegister(0)==1){	
								//calib is aktiv	
								device.setResistorCalib(true);
							}else{
								//calib is not aktiv	
								device.setResistorCalib(false); 								
							}
							
							device.dataChanged(this, 4171);
							
							dataOK = true;
							device.getPort().setTimeOutListener(null);

						}
						else
						{
							writeError(this, 0, "CheckSum failed");
						}
					}
				}
								
			} catch (Exception e) {
				writeError(this, 0, "init failed");	
				e.printStackTrace();
			}
		}
		
		received = true; 
		// Runs on every path that handles a reply, failures included.
		device.getPort().setTimeOutListener(null);
	}

}
