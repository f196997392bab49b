/*
 * Reads the sixteen SMS slots of an EBox device one request at a time and stores each reply on the
 * device. startReading builds a request per slot with getSequence(int) and sends it, and the reply
 * arrives in deviceReceive, which checks it and appends a parsed SMSDataEBox. The received and
 * checkSumError flags are shared between these two paths and are reset before each request.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.MSL.EBoxDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;
import torronex.Device.MSL.SMSDataEBox;
import torronex.TimeOutException;

public class EBoxSMSReader extends MSLBasicReader {
	boolean checkSumError = false;
	static int SMS_COUNT = 16;
	int currentPos = 0;
	EBoxDevice device = null;

	public EBoxSMSReader(EBoxDevice device) {
		super(device, "EBoxSMSReader_" + device.getName());
		this.device = device;
	}

	public void startReading() { // Einlesen der Daten
		int count = 0;
		long maxWait = 1000 * 15;
		byte[] readSeq = null;
		try {
			// Empties the device's SMS store first, so a new run does not add to the entries of an
			// earlier one.
			device.smsData().clear();
			// currentPos advances only when send returns without a timeout, so a timeout retries
			// the same slot; count resets on success, and the fourth timeout in a row ends the
			// loop.
			while (currentPos < SMS_COUNT) {
				if (!active)
					return;
				received = false;
				write("Send readsequence. Wait...(max " + maxWait / 1000
						+ "sec )  \r\n");
				checkSumError = false;
				readSeq = getSequence(currentPos);
				try {
					device.send(readSeq, getEndFinder());
					count = 0;
					currentPos++;
				} catch (TimeOutException t) {
					count++;
					if (count > 3)
						break;
				}
			}
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
		} finally {
			// received is cleared before every request, so this reflects only the last slot
			// attempted.
			if (received) {
				write("OK\r\n");
			} else {
				device.dataChanged(this, 9999);
			}
		}

	}

	public boolean isOK() {
		boolean ret = true;
		if (checkSumError || received) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			ret = false;
		}
		return ret;

	}

	public byte[] getSequence() {
		return null;
	}

	/**
	 * Splits the slot into an address and a sub-index: slot 6 gives address 1 and index 2, so the
	 * 16 slots span addresses 0 to 3.
	 */
	public byte[] getSequence(int pos) {
		char address = (char) (pos / 4);
		char[] readSequence = { 'S', address, 13, (char) (pos % 4) };

		MSLRequest para = new MSLRequest(readSequence);

		return para.getData();
	}

	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 5) {
			try {
				MSLPara para = new MSLPara(data, device);
				if (!(para.checkCRC_FW())) {
					writeError(this, 0, "CheckSum failed");
					stopIt();
				} else {
					if (para.isError()) {
						writeError(this, 0, para.getErrorText());
						stopIt();
						return;
					}
					received = true;
					device.addSMSData(getSMSData(para));
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
				checkSumError = true;
			}
		} else {
			writeError(this, 0, "no data received");
			checkSumError = true;
		}
	}

	/**
	 * SMSDataEBox konvertieren
	 */
	private SMSDataEBox getSMSData(MSLPara para) {
		SMSDataEBox s = null;
		// The text starts at absolute offset 8 and runs for the data length minus four; a length
		// of zero or less yields an empty entry for the slot.
		int length = para.getDataLength() - 4;
		if (length > 0) {
			String text = para.getStringAbs(8, length);
			s = new SMSDataEBox(currentPos, text);
		} else {
			s = new SMSDataEBox(currentPos);
		}
		return s;
	}

}
