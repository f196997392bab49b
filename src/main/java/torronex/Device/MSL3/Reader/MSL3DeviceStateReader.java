/*
 * Reads the single holding register 381, wraps it in a DeviceState, stores that on the device and
 * reports change code 341. Replies are checked in this order: echo, which stops the reader, then
 * Modbus error, then CRC.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.DeviceState;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DeviceStateReader extends MSL3BasicReader {
	public MSL3DeviceStateReader(MSL3Device device) {
		super(device, "MSL3DeviceStateReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 381, 1);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (!active) {
			return;
		}
		if (data == null || data.length <= 3) {
			String msg = "CheckSum failed";
			writeError(this, 0, msg);
		} else {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!");
					stopIt();
				} else if (para.isError()) {
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else if (para.checkCRC()) {
					// The whole register value goes to DeviceState, and any bit interpretation is
					// left to that class.
					DeviceState d = new DeviceState(para.getRegister(0));
					device.setDeviceState(d);
					device.dataChanged(this, 341);
					dataOK = true;
				    this.device.getPort().setTimeOutListener(null);
				} else {
					String msg = "CheckSum failed";
					writeError(this, 0, msg);
				}
			} catch (Exception ex) {
				String msg = "init failed";
				writeError(this, 0, msg);
				ex.printStackTrace();
			}
		}
		// received and the listener reset run on every path past the active check, including
		// failures.
		received = true;
		this.device.getPort().setTimeOutListener(null);
	}
}
