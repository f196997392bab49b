/*
 * Reads the MSL3 device's modem settings from a block of holding registers. The init string,
 * password and PIN are written into the device's ModemData object, and the device is then
 * notified. deviceReceive screens the reply for echo, exception and CRC before extracting the text
 * fields by register offset.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.ModemData;

public class MSL3ModemDataReader extends MSL3BasicReader {


	public MSL3ModemDataReader(MSL3Device device) {
		super(device,"MSL3ModemDataReader_"+device.getName());
	}
		
	@Override
	public ModbusRequest getSequence() {
		// Twenty registers are requested from 2000. The fields take 15 + 2 + 2 = 19 of them, at
		// offsets 0, 15 and 17, and the last register is not read here.
		ModbusReadHoldingRegister request = new ModbusReadHoldingRegister(device,2000,20);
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
					// The device's existing ModemData object is updated in place rather than
					// replaced.
					ModemData modemData = device.getModemData();
					
					//ModemInitString 15 Register
					modemData.setInitString(response.getRegisterText(0,15));
					//password 2 Register
					modemData.setPassword(response.getRegisterText(15,2));
					//pin 2 Register
					modemData.setPin(response.getRegisterText(17,2));
		
					// This change code differs from the start address 2000 that was read.
					device.dataChanged(this, 2100);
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
