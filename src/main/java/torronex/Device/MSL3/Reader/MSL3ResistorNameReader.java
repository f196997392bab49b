/*
 * Reads the eight-register name of the selected resistor from holding register 3300 and stores it
 * on the device's Resistor. On a valid reply the name is set, the resistor is flagged with
 * setReaded(true), listeners get code 1200 and dataOK is set. Any other reply is only reported.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Resistor;

public class MSL3ResistorNameReader extends MSL3BasicReader {	

	public MSL3ResistorNameReader(MSL3Device d) {
		super(d, "MSL3ResistorNameReader_" + d.getName());		
	}
	
	@Override
	public ModbusRequest getSequence() {
	
		// Resistorname  ASC 8 Zeichen (Name des gewählten Widerstandes)
		ModbusReadHoldingRegister r = new ModbusReadHoldingRegister(device, 3300, 8);
		return r;		
		
	}

	@Override
	public void deviceReceive(byte[] data) {	
		
		// Cleared as soon as any reply arrives, before the reply is checked.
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
							rr.setName(resp.getRegisterText(0, 8));	
							rr.setReaded(true);							

							// Listeners are told 1200, which differs from the register address
							// 3300.
							device.dataChanged(this,1200);
							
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
