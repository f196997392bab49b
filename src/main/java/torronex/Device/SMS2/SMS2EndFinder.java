/*
 * Decides when the bytes collected by a BasicReader form a complete SMS2 reply, and remembers
 * whether a modem text line was seen.
 */
package torronex.Device.SMS2;

import torronex.Device.Common.BasicReader;
import torronex.Device.Common.CRCCalculator;
import torronex.EndFinder;

/**
 * End of a reply on the SMS2 device link: a frame 0x02 ... CRC CRC 0x03 whose firmware CRC
 * matches, or a text line of the device's GSM modem (an "AT+" command echoed while the device
 * initialises its modem), which isModemError then reports.
 */
public class SMS2EndFinder extends EndFinder {

	boolean modemError = false;

	public SMS2EndFinder(BasicReader reader) {
		super(reader);
		setStartTimeOut(5000);
		setDataTimeOut(1000);
		setMaxTimeOut(15000);
	}

	public boolean isEnd(byte[] data) {
		if (data == null || data.length == 0) {
			return false;
		}
		if (isFrame(data)) {
			return true;
		}
		String text = new String(data);
		// Once set, modemError stays true for this finder; the text counts as complete only when
		// it ends with a newline.
		if (text.indexOf("AT+") >= 0) {
			modemError = true;
			return text.endsWith("\n");
		}
		return false;
	}

	/**
	 * True when data is one whole frame with a valid CRC.
	 */
	public static boolean isFrame(byte[] data) {
		// The smallest possible frame has five bytes: the start byte, one payload byte, two CRC
		// bytes and the end byte.
		if (data.length < 5 || data[0] != 0x02 || data[data.length - 1] != 0x03) {
			return false;
		}
		byte[] crc = CRCCalculator.getCRC_FW(data);
		return crc[0] == data[data.length - 3] && crc[1] == data[data.length - 2];
	}

	public boolean isModemError() {
		return modemError;
	}
}
