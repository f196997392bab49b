/*
 * Reads 16 holding registers from 2021 whose bytes place relay trigger numbers 1 to 4 at
 * positions, and stores each trigger's position on the device. The reply passes the same checks as
 * in the other readers before decoding, and listeners are then notified with code 2021.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

public class MSL3RelaisTriggerReader extends MSL3BasicReader {

	public MSL3RelaisTriggerReader(MSL3Device d) {
		super(d, "MSL3RelaisTriggerReader_" + d.getName());		
	}
	
	@Override
	public ModbusRequest getSequence() {
	
		//Lesen ab Register 2021: unsigned8 - Relaistrigger, ausgewertet als 16 Bytes
		ModbusReadHoldingRegister r = new ModbusReadHoldingRegister(device, 2021, 16);
		return r;
	}
	
	@Override
	public void deviceReceive(byte[] data) {	
		
		if (active == false) return;
				
		device.getPort().setTimeOutListener(null);
		
		if (data == null || data.length <= 3) {		
			writeError(this, 0, "CheckSum failed");	
		}
		else {
			
			try {
				ModbusResponseRegister resp = new ModbusResponseRegister(device, data);
				
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!");			
				}
				else {			
					
					if (resp.isError())
					{				
						lastError = resp.getErrorCode();
						writeErrorModbus(this, resp.getErrorCode());
					}
					else {
						
						if (resp.checkCRC()) {						

							int registerTrigger1 = 0;
							int registerTrigger2 = 0;
							int registerTrigger3 = 0;
							int registerTrigger4 = 0; 

							// Each of the 16 bytes holds the trigger number, 1 to 4, assigned at
							// that position; any other value means none.
							byte[] triggerBytes = resp.getRegisterBytes(0, 16);
							
							// Position is x+1, so byte 0 is position 1. Example: bytes starting
							// {0,3,0,1} give trigger 3 position 2 and trigger 1 position 4. A
							// number that appears twice keeps its last position, and one that
							// never appears stays 0.
							for (int x = 0; x < triggerBytes.length; x++)
							{
								/*
								 * Bei jedem Byte (in x) wird geschaut, ob da eine 1, 2, 3 oder 4 drin steht
								 * Wenn ja --> den Register Trigger entsprechend auf die Position (x+1) setzen
								 */
								if (triggerBytes[x] == 1)
									registerTrigger1 = x+1;
								else if (triggerBytes[x] == 2)
									registerTrigger2 = x+1;
								else if (triggerBytes[x] == 3)
									registerTrigger3 = x+1;
								else if (triggerBytes[x] == 4)
									registerTrigger4 = x+1;
							}
							
							/*
							 * Speichern der Daten auf dem Device
							 */
							device.setRelaisTrigger1(registerTrigger1);
							device.setRelaisTrigger2(registerTrigger2);
							device.setRelaisTrigger3(registerTrigger3);
							device.setRelaisTrigger4(registerTrigger4);
							
							System.out.println("registerTrigger1:" + registerTrigger1 + " registerTrigger2:" + registerTrigger2 + " registerTrigger3:" + registerTrigger3 + " registerTrigger4:" + registerTrigger4);

							device.dataChanged(this, 2021);
							
							// dataOK is set only on this path; every failure path leaves it false.
							dataOK = true;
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
	}
}
