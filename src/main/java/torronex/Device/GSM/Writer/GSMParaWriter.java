/*
 * Writes a list of parameters one request at a time. For each item, run sends its own sequence,
 * and deviceReceive sets received when the reply is WRITE_OK. run counts the list as successful
 * only if every item sent was acknowledged, and then reports change code 30; otherwise, or on an
 * exception, it reports 9999. The constructor copies the caller's list, so later edits to that
 * list do not affect the run.
 */
package torronex.Device.GSM.Writer;

import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMRequest;
import torronex.Device.MSL2.ParaData;

import java.util.ArrayList;

public class GSMParaWriter extends GSMBasicWriter {
	ArrayList<ParaData> paraDataList = new ArrayList<ParaData>();
	/**
	 * One-based number of the current item, used only in progress messages.
	 */
	int position = 0;

	public GSMParaWriter(GSMDevice d, ArrayList<ParaData> paraDataList) {
		super(d, "GSMParaWriter_" + d.getName());
		this.paraDataList = new ArrayList<ParaData>(paraDataList);
	}

	@Override
	public void run() {
		try {
			boolean allOk = true;
			for (ParaData s : paraDataList) {
				// Once active turns false, the remaining items are skipped and do not change
				// allOk.
				if (active) {
					// Reset for each item; any rejected item stops code 30.
					received = false;
					position = s.getID() + 1;
					write("Send sequence Pos: " + position + ". Wait...(max "
							+ (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
					device.send(getSequence(s), getEndFinder());
					if (!received)
						allOk = false;
				}
			}
			// received alone reflects only the last item, so it is combined with allOk to require
			// every earlier acknowledgement as well.
			received = received && allOk;
			if (received) {
				device.dataChanged(this, 30);
				write("OK\r\n");
			}
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			device.getPort().setTimeOutListener(null);
			if (!received)
				device.dataChanged(this, 9999);
		}
	}

	@Override
	public byte[] getSequence() {
		// Not used for this writer; run builds one request per item with getSequence(ParaData).
		return null;
	}

	public byte[] getSequence(ParaData s) {
		// The item ID gives both the address byte and the slot. For example, ID 9 gives address 2
		// and slot 1.
		char address = (char) (s.getID() / 4);
		char pos = (char) (s.getID() % 4);
		char[] writeSequence = { 'S', address, 10 };
		// The payload is the text length plus two: one byte for the slot at offset 7 and one for
		// the ';' appended after the text, which starts at offset 8.
		GSMRequest para = new GSMRequest(writeSequence, (s.toString().length() + 2));
		para.setByte(7, pos);
		para.setStringAbs(8, s.toString() + ";");
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				if (uInt(data[0]) == WRITE_OK) {
					received = true;
					write(position + ". OK\r\n");
				} else
					writeError(this, 0, "save para failed");
			} catch (Exception ex) {
				writeError(this, 0, "save para failed");
				ex.printStackTrace();
			}
			device.getPort().setTimeOutListener(null);
		} else
			writeError(this, 0, "save para failed");
	}

}
