/*
 * Reads 122 holding registers from 1750 and passes their leading values, as a list, to the channel
 * configuration for the MSL3MBusDevice given at construction. The list stops at the second of two
 * zero registers in a row, or at a zero whose index is divisible by three. The reader then reports
 * change code 1750.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.MSL3MBusDevice;

import java.util.ArrayList;

public class MSL3ChannelConfigOneMBusReader extends MSL3BasicReader {
	MSL3MBusDevice msl3MBusDevice = null;

	public MSL3ChannelConfigOneMBusReader(MSL3Device device, MSL3MBusDevice msl3MBusDevice) {
		super(device, "MSL3ChannelConfigOneMBusReader" + device.getName());
		this.msl3MBusDevice = msl3MBusDevice;
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 1750, 122);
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
					ArrayList<Integer> list = new ArrayList<Integer>();
					int tv = 0;
					int lastTv = -1;
					for (int i = 0; i < 122; i++) {
						tv = para.getRegister(i);
						// A zero at index 0, 3, 6 and so on ends the list, as does a second zero
						// in a row. Registers 5, 7, 0, 0 keep 5, 7, 0, and registers 5, 7, 9, 0
						// keep 5, 7, 9, because index 3 is divisible by three.
						if (tv == 0 && lastTv == 0 || i % 3 == 0 && tv == 0) {
							break;
						}
						list.add(tv);
						lastTv = tv;
					}
					while (list.size() > 2 && list.get(list.size() - 1) == 0 && list.get(list.size() - 2) == 0) {
						list.remove(list.size() - 1);
                                                list.remove(list.size() - 1);
					}
					// The stop rules above mean the list never holds two zeros in a row.
					device.getChannelConfig().setTypeValuesOneMBus(msl3MBusDevice, list);
					device.dataChanged(this, 1750);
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
