/*
 * Reads holding register 379, stores its value as the device address and reports change code 39.
 * The port's timeout listener is cleared as soon as an active reply arrives, before any parsing,
 * and again at the end. Echoes stop the reader, and Modbus error replies record their code in
 * lastError.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DeviceAddressReader extends MSL3BasicReader {
	public MSL3DeviceAddressReader(MSL3Device device) {
		super(device, "MSL3DeviceAddressReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 379, 1);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (!active) {
			return;
		}
		// Cleared before parsing, so it is already cleared if parsing throws.
		this.device.getPort().setTimeOutListener(null);
		if (data == null || data.length <= 3) {
			String msg = "CheckSum failed";
			writeError(this, 0, msg);
		} else {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!");
					stopIt();
				} else 
				if(para.isError()) {
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else 
				if (para.checkCRC()) {
					// The register holds the address as a number, as MSL3DeviceAddressWriter writes it.
					String nr = "" + para.getRegister(0);
					int deviceAdddress = 0;
					try{
						// Integer.parseInt reads back the decimal text built from the register
						// value and gives the same number: register 12 becomes "12" and then 12.
						deviceAdddress = Integer.parseInt(nr);
						} catch (NumberFormatException ex1) {
						ex1.printStackTrace();
					}
					device.setDeviceAddress(deviceAdddress);
					device.dataChanged(this, 39);
					dataOK = true;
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
		// received is set on every path past the active check, including echo, error and checksum
		// failures.
		received = true;
		this.device.getPort().setTimeOutListener(null);
	}
}
