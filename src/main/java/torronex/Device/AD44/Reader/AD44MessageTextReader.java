/*
 * Reads 100 holding registers from address 2479, converts them to text with getRegisterText,
 * stores the text as the device's message text and notifies listeners with code 2479. An echoed
 * request stops the reader through stopIt. A Modbus exception reply, a CRC mismatch, a short reply
 * or a parse exception is only written as an error.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

/**
 * ReadHoldingRegister, MessageTextReader
 *
 */
public class AD44MessageTextReader extends AD44BasicReader {

    public AD44MessageTextReader(final AD44Device device) {
        super(device, "AD44MessageTextReader_" + device.getName());
    }

    @Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(
				device, 2479, 100);
		return para;
	}

    @Override
	public void deviceReceive(final byte[] data) {
		// Unlike the sibling readers, this one does not clear the timeout listener first; it
		// clears it on success and again after every branch at the end.
		if (data != null && data.length > 3) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");
					stopIt();
				} else if (para.isError()) {
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else {
					if (para.checkCRC()) {
						String id = para.getRegisterText(0, 100);
						device.setMessageText(id);
						device.dataChanged(this, 2479);
						dataOK = true;
						device.getPort().setTimeOutListener(null);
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
		device.getPort().setTimeOutListener(null);
	}
}
