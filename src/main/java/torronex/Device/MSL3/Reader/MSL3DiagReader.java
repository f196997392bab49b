/*
 * Reads 30 holding registers from 360 in one request and fills several device fields at once:
 * identifier text, version, DeviceState and DeviceInfo. The last two come from the same registers
 * that MSL3DeviceStateReader and MSL3DeviceInfoReader read on their own. Here the Modbus error
 * check comes before the echo check. Change code 11180 is reported after dataOK is set.
 */
package torronex.Device.MSL3.Reader;

import torronex.Debug;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.DeviceInfo;
import torronex.Device.MSL3.DeviceState;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DiagReader extends MSL3BasicReader {
	public MSL3DiagReader(MSL3Device device) {
		super(device, "MSL3DiagReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 360, 30);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (!active) {
			return;
		}
		// Cleared before parsing, and not again at the end of this method.
		device.getPort().setTimeOutListener(null);
		if (data == null || data.length <= 3) {
			String msg = "CheckSum failed";
			writeError(this, 0, msg);
		} else {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (para.isError()) {
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else if (isEcho(data)) {
						writeError(this, 0, "Error echo!");
						stopIt();
				} else if (para.checkCRC()) {
					// Register index n maps to address 360 + n, so the 15 text registers span 360
					// to 374. Indices 15 to 19, addresses 375 to 379, are not used here.
					device.setIdentifier(para.getRegisterText(0, 15));// 360-374
					Debug.println("device.getSerialNr():"+device.getSerialNr());
					device.setVersion(para.getRegister(20));// 380
					// Index 21 is address 381, and indices 22 to 26 are addresses 382 to 386, the
					// same registers the single-purpose readers use.
					DeviceState deviceState = new DeviceState(para.getRegister(21));// 381
					device.setDeviceState(deviceState);

					DeviceInfo deviceInfo = new DeviceInfo(para.getRegister(22),// 382
							para.getRegister(23),// 383
							para.getRegister(24), // 384
							para.getRegister(25), // 385
							para.getRegister(26)); // 386
					device.setDeviceInfo(deviceInfo);
					dataOK = true;
					device.dataChanged(this, 11180);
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
		// received is set on every path past the active check, including failures.
		received = true;
	}
}
