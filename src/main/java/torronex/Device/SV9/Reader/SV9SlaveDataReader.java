/*
 * Sends a Modbus special request with 0x11 and unpacks the reply into the device's slave data:
 * slave ID, state, device type text and version text. A reply that arrives after the reader has
 * gone inactive is dropped before the port is touched. Unlike the other readers, an echo here is
 * only logged and does not stop the reader.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusResponseSpecial;
import torronex.Device.Common.Modbus.ModbusSpecialRequest;
import torronex.Device.SV9.SV9Device;

public class SV9SlaveDataReader extends SV9BasicReader {
	public SV9SlaveDataReader(SV9Device device) {
		super(device, "SV9SlaveDataReader_" + device.getName());
	}

	@Override
	public byte[] getSequence() {
		ModbusSpecialRequest para = new ModbusSpecialRequest(device, 0x11);
		return para.getData();
	} // end getSequence

	@Override
	public void deviceReceive(byte[] data) {
		if (active == false)
			return;
		device.getPort().setTimeOutListener(null);

		if (data != null && data.length > 3) {
			try {
				ModbusResponseSpecial para = new ModbusResponseSpecial(device,
						data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!");
				} else if (para.isError())
					this
							.writeErrorModbus(this, para.getErrorCode());
				else if (para.checkCRC()) {
					// Offsets into the reply: index 0 holds the slave ID byte, index 2 a short for
					// the state, and indexes 4 and 24 the start of the device type text and the
					// version text.
					device.getSlaveData()
							.setSlaveID(para.getByteFromIndex(0));
					device.getSlaveData().setState(para.getShortFromIndex(2));
					device.getSlaveData().setDeviceType(
							para.getTextFromIndex(4, 20));
					device.getSlaveData().setVersion(
							para.getTextFromIndex(24, 22));
					device.dataChanged(this, 42);
					dataOK = true;
				} else
					writeError(this, 0, "CheckSum failed");
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			} // end try
		} else
			writeError(this, 0, "CheckSum failed");
		received = true;
	} // end deviceReceive
}
