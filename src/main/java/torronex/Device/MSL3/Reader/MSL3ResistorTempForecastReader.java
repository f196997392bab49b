/*
 * Reads input registers 1004 and 1005, the current and forecast resistor temperatures, and stores
 * both in degrees on the device's Resistor. It uses input registers rather than holding registers.
 * A valid reply notifies listeners with code 1004 and sets dataOK; failures are only reported.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Resistor;

public class MSL3ResistorTempForecastReader extends MSL3BasicReader {	

	public MSL3ResistorTempForecastReader(MSL3Device d) {
		super(d, "MSL3ResistorTempForecastReader_" + d.getName());		
	}
	
	@Override
	public ModbusRequest getSequence() {
	
		// Input register 1004 für AktuelleTemp
		// Input register 1005 für ForecastTemp
		ModbusReadInputRegister r = new ModbusReadInputRegister(device, 1004, 2);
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
					
					if (resp.isError()) {					
						lastError = resp.getErrorCode();
						writeErrorModbus(this, resp.getErrorCode());
					} 
					else
					{						
						if (resp.checkCRC()) {						
							
							Resistor rr = device.getResistor();

							int s = resp.getRegister(0);
							// Raw values are hundredths of a degree divided as double, so 2150
							// gives 21.5 and 2155 gives 21.55.
							rr.setTemperatureCurrent(s/100.0);
							s = resp.getRegister(1);
							rr.setTemperatureForecast(s/100.0);
																	
							// A single notification covers both temperatures.
							device.dataChanged(this, 1004);						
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
