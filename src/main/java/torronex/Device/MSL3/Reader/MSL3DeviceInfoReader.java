/*
 * Reads five holding registers starting at 382, builds a DeviceInfo from them in order, stores it
 * on the device and reports change code 82. Echoes stop the reader, Modbus error replies set
 * lastError, and short or bad-CRC replies are logged as checksum failures.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.DeviceInfo;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DeviceInfoReader extends MSL3BasicReader {
	public MSL3DeviceInfoReader(MSL3Device device) {
		super(device, "MSL3DeviceInfoReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 382, 5);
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
				} else if(para.isError()) {
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else
				if (para.checkCRC()) {
					// Register indices 0 to 4 map to addresses 382 to 386 and are passed to
					// DeviceInfo in that order.
					DeviceInfo d = new DeviceInfo(para.getRegister(0), para.getRegister(1), para.getRegister(2),
							para.getRegister(3), para.getRegister(4));
					device.setDeviceInfo(d);
					device.dataChanged(this, 82);
					dataOK = true;
				    // The listener is cleared here and again at the end of the method; the second
				    // call also covers the error paths.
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
		received = true;
		this.device.getPort().setTimeOutListener(null);
	}
}
