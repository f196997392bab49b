/*
 * Reads the single holding register at address 342 and stores it as the modem type in the device
 * info, then tells listeners with code 342. A reply that arrives while the reader is inactive is
 * ignored entirely, and an echoed request stops the reader.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerModemTypeReader extends SequencerBasicReader {
	
	public SequencerModemTypeReader(SequencerDevice dev) {
		super(dev, "SequencerModemTypeReader_" + dev.getName());
	}

	public ModbusRequest getSequence() {
		ModbusRequest para = new ModbusReadHoldingRegister(device, 342, 1);
		return para;
	}
    
	public void deviceReceive(byte[] data) {
		// An inactive reader returns without touching received or the timeout listener.
		if (!active)
			return;
		// No reply, or three bytes or fewer, is a checksum failure. The read is marked received
		// and the listener is cleared.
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
				// An echo stops the reader, so no further reads follow from it.
				stopIt();
			} else
			if(para.isError()) {
                lastError = para.getErrorCode();
                writeErrorModbus(this, para.getErrorCode());
			} else
			if (!para.checkCRC()) {
				writeError(this,0,"CheckSum failed");
			} else {
				// Register 0 is the only register requested, and it is stored unchanged.
				device.getDeviceInfo().setModemType(para.getRegister(0));
				device.dataChanged(this, 342);
				dataOK = true;
				device.getPort().setTimeOutListener(null);
			}
		} catch (Exception ex) {
			writeError(this,0,"init failed");
			ex.printStackTrace();
		}
		received = true;
		device.getPort().setTimeOutListener(null);
	}
}
