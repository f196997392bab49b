/*
 * Reads the two holding registers at 300, sets the device time from them and reports change code
 * 1. Unlike most readers here, it clears the port's timeout listener before parsing. An echoed
 * reply is only reported, without calling stopIt.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DateReader extends MSL3BasicReader {
	public MSL3DateReader(MSL3Device device) {
		super(device, "MSL3DateReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 300, 2);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (!active) {
			return;
		}
		this.device.getPort().setTimeOutListener(null);
		if (data == null || data.length <= 3) {
			String msg = "CheckSum failed";
			writeError(this, 0, msg);
		} else {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!");
				}else
				if(para.isError())
				{
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else
				if (para.checkCRC()) {
					// getRegisterTime decodes both registers, starting at index 0, into the value
					// passed to setTime.
					device.setTime(para.getRegisterTime(0));
					device.dataChanged(this, 1);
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
		// received is set even after errors; the timeout listener was already cleared at the top.
		received = true;
	}
}
