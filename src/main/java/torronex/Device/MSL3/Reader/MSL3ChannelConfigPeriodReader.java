/*
 * Reads the single holding register 1700 and stores its value as the channel configuration's
 * period, then reports change code 1700. Echoed replies stop the reader, Modbus error replies
 * record their code in lastError, and short or bad-CRC replies are reported as checksum failures.
 * Every path past the active check marks the reply received and clears the port's timeout
 * listener.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

public class MSL3ChannelConfigPeriodReader extends MSL3BasicReader {

	public MSL3ChannelConfigPeriodReader(MSL3Device device) {
		super(device, "MSL3ChannelConfigPeriodReader" + device.getName());
		/*
		 * MessZyklus 1700~1700 1B Messintervall
		 */
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 1700, 1);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (!active) {
			return;
		}
		// Replies of three bytes or fewer are reported as a checksum failure without being parsed.
		if (data == null || data.length <= 3) {
			String msg = "CheckSum failed";
			writeError(this, 0, msg);
		} else {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!");
					stopIt();
				} else if(para.isError())
				{
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else if (para.checkCRC()) {
					// The raw register value is stored unchanged, with no range check here.
					int period = para.getRegister(0);
					device.getChannelConfig().setPeriod(period);
					device.dataChanged(this, 1700);
					dataOK = true;
					device.getPort().setTimeOutListener(null);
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
