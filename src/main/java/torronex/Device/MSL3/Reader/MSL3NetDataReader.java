/*
 * Reads the MSL3 device's alert text and alert delay from holding registers starting at 1950 and
 * writes them into the device's NetData object. The reply is screened for echo, exception and CRC,
 * decoded by register offset, and then the device is notified.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.NetData;

public class MSL3NetDataReader extends MSL3BasicReader {

	public MSL3NetDataReader(MSL3Device device) {
		super(device,"MSL3NetDataReader_"+device.getName());
	}
		
	@Override
	public ModbusRequest getSequence() {
		// Sixteen registers are requested: 15 for the alert text at offset 0 and one for the delay
		// at offset 15.
		ModbusReadHoldingRegister request = new ModbusReadHoldingRegister(device,1950,16);
		return request;
	}
	
	@Override
	public void deviceReceive(byte[] data) {
		//wenn nicht aktiv, sofort verlassen
		if(!active) return;
		//timer löschen
		device.getPort().setTimeOutListener(null);
		
		if(data != null && data.length>3){
			try{
				ModbusResponseRegister response = new ModbusResponseRegister(device,data);
								
				if(isEcho(data)) writeError(this, 0, "Error echo!");
				else if(response.isError()) {
					lastError = response.getErrorCode();
					writeErrorModbus(this, response.getErrorCode());
				}else if(response.checkCRC()) {
					// The device's existing NetData object is updated in place rather than
					// replaced.
					NetData netData = device.getNetData();
					
					//AlertText 15 Register
					netData.setAlertText(response.getRegisterText(0,15));
					
					//AlertDelay 1 Register
					netData.setAlertDelay(response.getRegister(15));
		
					// This change code differs from the start address 1950 that was read.
					device.dataChanged(this, 1500);
					dataOK = true;

				} else writeError(this, 0, "CheckSum failed");
			}catch (Exception e) {
				writeError(this, 0, "init failed");
				e.printStackTrace();
			}
		} else writeError(this, 0, "CheckSum failed");
		//gelesen
		received = true;		
	}
}
