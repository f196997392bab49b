/*
 * Reads the slope and offset of the selected resistor from holding registers 3308 and 3309 and
 * stores them unscaled on the device's Resistor. A valid reply notifies listeners with code 3308
 * and sets dataOK. Short, echoed, exception or bad-CRC replies are reported and leave the stored
 * values as they were.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Resistor;

public class MSL3ResistorParaReader extends MSL3BasicReader {	

	public MSL3ResistorParaReader(MSL3Device d) {
		super(d, "MSL3ResistorParaReader_" + d.getName());		
	}
	
	@Override
	public ModbusRequest getSequence() {
	
		//Lesen Steigung, Offset
		ModbusReadHoldingRegister r = new ModbusReadHoldingRegister(device, 3308, 2);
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
														
							/*
							 * Steigung und Offset werden als Int uebernommen
							 */
							
							rr.setSteigung(resp.getRegister(0));
							// Register 0 of the reply is address 3308 and register 1 is 3309. No
							// /100 scaling is applied here, unlike in the temperature readers.
							rr.setOffset(resp.getRegister(1));	
							 							
							device.dataChanged(this, 3308); 
							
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
		
		// Marks that a reply was handled, whatever its outcome.
		received = true;

	}
}
