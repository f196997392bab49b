/*
 * Reads the single holding register at 537, stores it as the device's pre-value and notifies
 * listeners with code 537.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

/**
 * ReadHoldingRegister, PreValueReader
 *
 */
public class AD44PreValueReader extends AD44BasicReader {

    public AD44PreValueReader(final AD44Device device) {
        super(device, "AD44PreValueReader_" + device.getName());
    }

    @Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(
				device, 537, 1);
		return para;
	}

    @Override
	public void deviceReceive(final byte[] data) {
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				// Here the Modbus error flag is checked before the echo. An echo stops the reader,
				// while an exception reply is recorded in lastError and reported.
				if (para.isError()) {
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else {
					if (isEcho(data)) {
						writeError(this, 0, "Error echo!\r\n");
						stopIt();
					} else {
						// Only a reply that passes the CRC check reaches the device; a mismatch
						// leaves dataOK false.
						if (para.checkCRC()) {
							int preValue = para.getRegister(0);
							device.setPreValue(preValue);
							dataOK = true;
							device.dataChanged(this, 537);
						} else {
							writeError(this, 0, "CheckSum failed\r\n");
						}
					}
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "CheckSum failed");
		}

		// Set on every path, including the failure paths.
		received = true;
	}
}
