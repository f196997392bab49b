/*
 * Reads the device's baud-rate code from the holding register at 0x0144 and passes the matching
 * baud rate to device.setNewBaud. It then reports the change with 0x0144 as the identifier. It
 * follows the shared reply handling, but in a different order and with an extra stop on echo.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08BaudReader extends AD08BasicReader {
	public AD08BaudReader(AD08Device device) {
		super(device, "AD08BaudReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x0144, 1);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3) {
			ModbusResponseRegister para;
			try {
				para = new ModbusResponseRegister(device, data);
				// The device error reply is tested before the echo check here. An echo also calls
				// stopIt.
				if (para.isError()) {
					lastError = para.getErrorCode();
					writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
				} else if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");
					stopIt();
				} else if (para.checkCRC()) {
					// ok
					int baud = para.getRegister(0);
					// Codes 0 to 6 map to rates from 9600 up to 115200; code 4 gives 38400, for
					// example. Any other code keeps the default of 9600.
					int b = 9600;
					switch(baud) {
					case 0 :
						b = 9600;
						break;
					case 1 : 
						b = 14400;
						break;
					case 2 : 
						b = 19200;
						break;
					case 3 : 
						b = 28800;
						break;
					case 4 : 
						b = 38400;
						break;
					case 5 : 
						b = 57600;
						break;
					case 6 : 
						b = 115200;
						break;
					}
					device.setNewBaud(b);
					dataOK = true;
					device.dataChanged(this, 0x0144);
				} else {
					writeError(this, 0, "CheckSum failed\r\n");
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "CheckSum failed");
		}
		received = true;
	}

}
