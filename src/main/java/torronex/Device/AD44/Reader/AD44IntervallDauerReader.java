/*
 * Asks the device for two holding registers starting at address 254. If the reply passes the echo,
 * Modbus-error and CRC checks, in that order, it stores them as one unsigned long via
 * setIntervallDauer and notifies listeners with code 249. Every other outcome goes out through the
 * inherited error writers. received is set at the end of each path, so whoever waits on the reader
 * sees that the reply was handled.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

/**
 * ReadHoldingRegister, IntervallDauerReader
 *
 */
public class AD44IntervallDauerReader extends AD44BasicReader {

	public AD44IntervallDauerReader(final AD44Device device) {
		super(device, "AD44IntervallDauerReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(
				device, 254, 2);
		return para;
	}

	@Override
	public void deviceReceive(final byte[] data) {
		device.getPort().setTimeOutListener(null);
		// A reply of three bytes or fewer, or none at all, is reported as a checksum failure and
		// not parsed.
		if (data != null && data.length > 3) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");
				} else if (para.isError()) {
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else {
					if (para.checkCRC()) {
						device.setIntervallDauer(para.getRegisterULong(0));
						device.dataChanged(this, 249);
						dataOK = true;
					} else {
						writeError(this, 0, "CheckSum failed\r\n");
					}
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "CheckSum failed\r\n");
		}
		received = true;
	}
}
