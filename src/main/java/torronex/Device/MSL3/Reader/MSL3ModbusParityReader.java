/*
 * Reads the MSL3 device's Modbus parity setting from one holding register and stores it on the
 * device. getSequence issues the request and deviceReceive screens the reply for echo, exception
 * and CRC before storing register 0. It then notifies the device and marks the reader as received.
 */
package torronex.Device.MSL3.Reader;

import torronex.Debug;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

public class MSL3ModbusParityReader extends MSL3BasicReader {

	public MSL3ModbusParityReader(MSL3Device device) {
		super(device,"MSL3ModbusParityReader_"+device.getName());
	}
		
	@Override
	public ModbusRequest getSequence() {
		// Reads one holding register at address 2302 and sets no slave address, unlike the channel
		// and register readers.
		ModbusReadHoldingRegister request = new ModbusReadHoldingRegister(device,2302,1);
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
					//parity lesen
					device.setModbusParity(response.getRegister(0));
					Debug.p("Read Parity:"+device.getModbusParity());

					// The notification code passed here matches the register address that was
					// read.
					device.dataChanged(this, 2302);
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
