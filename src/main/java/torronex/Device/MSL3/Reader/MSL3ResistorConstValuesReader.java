/*
 * Reads nine resistance constants from 18 holding registers starting at 4153 into the device's
 * Resistor. On a valid reply the constant list is reinitialised and refilled, listeners get code
 * 4153 and dataOK is set. Short, echoed, exception or bad-CRC replies are only reported.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Resistor;

public class MSL3ResistorConstValuesReader extends MSL3BasicReader {	

	public MSL3ResistorConstValuesReader(MSL3Device d) {
		super(d, "MSL3ResistorConstValuesReader_" + d.getName());		
	}
	
	@Override
	public ModbusRequest getSequence() {
	
		//Lesen der Konstanten: 9 Werte zu je 2 Registern
		ModbusReadHoldingRegister r = new ModbusReadHoldingRegister(device, 4153, 18);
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
							
							// get(i/2) below reaches index 8, so this call must leave at least
							// nine entries; a shorter list throws into the catch below.
							rr.initResistorConstValues();
				
							for (int i=0; i<18; i+=2)
							{
								// Each value starts at even register offset i and goes to entry
								// i/2, so offset 16 fills entry 8; the unsigned value is narrowed
								// to int.
								rr.resistorConstValues().get(i/2).setResistance((int)resp.getRegisterULong(i));
							}							
							
							device.dataChanged(this, 4153);
							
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
