/*
 * End test for the modem answers of the SMS job. It places its own checks in front of the common
 * modem end finder and uses fixed time-outs.
 */
package torronex.Device.SMS2.SMS;

/**
 * End of a GSM modem's answer to an SMS command: a final result code (OK or an ERROR) as the last
 * line after the echoed command, or the "&gt;" prompt with which AT+CMGS asks for the message
 * text. An "OK" inside a message text therefore does not end the answer.
 */
public class ModemEndFinder extends torronex.Device.Common.ModemEndFinder {

	public ModemEndFinder(String command) {
		super(null, command);
		setStartTimeOut(5000);
		setDataTimeOut(1000);
		setMaxTimeOut(10000);
	}

	public boolean isEnd(byte[] data) {
		if (data == null) {
			return false;
		}
		String text = new String(data).trim();
		// Trimmed text ending in ">" ends the answer at once, without the base check.
		if (text.endsWith(">")) {
			return true;
		}
		// The last line is whatever follows the last CR or LF; without a line break the whole text
		// is that line.
		int pos = Math.max(text.lastIndexOf('\n'), text.lastIndexOf('\r'));
		String last = text.substring(pos + 1).trim().toUpperCase();
		// ERROR anywhere in the last line counts, such as "+CMS ERROR: 500", but the base class's
		// own test must also pass.
		return (last.equals("OK") || last.indexOf("ERROR") >= 0) && super.isEnd(data);
	}
}
