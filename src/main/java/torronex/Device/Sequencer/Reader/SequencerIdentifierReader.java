/*
 * Reads 15 holding registers from address 320 as one text and stores it as the device identifier,
 * then tells listeners with code 20. Unlike most sibling readers, it clears the timeout listener
 * on each exit path rather than first, and it stops the reader when the reply is an echo.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerIdentifierReader extends SequencerBasicReader {
	
	public SequencerIdentifierReader(SequencerDevice dev) {
		super(dev, "SequencerIdentifierReader_" + dev.getName());
	}

	public ModbusRequest getSequence() {
		ModbusRequest para = new ModbusReadHoldingRegister(device, 320, 15);
		return para;
	}
	
	public void deviceReceive(byte[] data) {
		// A short or missing reply is marked received, and the timeout listener is cleared before
		// returning.
		if (data == null || data.length<=3) {
			writeError(this,0,"CheckSum failed");
			received = true;
			device.getPort().setTimeOutListener(null);
			return;
		}
		try {
			ModbusResponseRegister para = new ModbusResponseRegister(device, data);
			if (isEcho(data)) {
				writeError(this,0,"Error echo!");
				// An echoed request stops the reader instead of only being reported.
				stopIt();
			} else
			if(para.isError()) {
                lastError = para.getErrorCode();
                writeErrorModbus(this, para.getErrorCode());
			} else
			if (!para.checkCRC()) {
				writeError(this,0,"CheckSum failed");
			} else {
				String id = para.getRegisterText(0, 15);
				device.setIdentifier(id);
				device.dataChanged(this, 20);
				dataOK = true;
				device.getPort().setTimeOutListener(null);
			}
		} catch (Exception ex) {
			writeError(this,0,"init failed");
			ex.printStackTrace();
		}
		received = true;
		// Reached on every non-early path, including after an exception, so the timeout listener
		// is always cleared.
		device.getPort().setTimeOutListener(null);
	}
}
