/*
 * Reads 61 resistance values from 122 holding registers starting at 3311 into the device's
 * Resistor. On a valid reply the value list is reinitialised and refilled, listeners get code 3311
 * and dataOK is set. Failing replies are reported and change no values.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Resistor;

public class MSL3ResistorValuesReader extends MSL3BasicReader {	

	public MSL3ResistorValuesReader(MSL3Device d) {
		super(d, "MSL3ResistorValuesReader_" + d.getName());		
	}
	
	@Override
	public ModbusRequest getSequence() {
	
		//Lesen der Widerstandswerte: 61 Werte zu je 2 Registern
		ModbusReadHoldingRegister r = new ModbusReadHoldingRegister(device, 3311, 122);	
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
							
							// get(i/2) below reaches index 60, so this call must leave at least 61
							// entries. A shorter list throws into the catch below after the
							// earlier entries are already set.
							rr.initResistorValues();
				
							// Value n starts at register offset 2n, e.g. offset 120 fills entry
							// 60, the last one; each is narrowed to int.
							for (int i=0; i<122; i+=2)
							{
								rr.resistorValues().get(i/2).setResistance((int)resp.getRegisterULong(i));
							}							
							
							device.dataChanged(this, 3311);
							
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
