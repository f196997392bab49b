package torronex.Device.SMS2.SMS;

/**
 * End of a GSM modem's answer to an SMS command: a final result code after the echoed command
 * (the modem end finder of the device framework), or the "&gt;" prompt with which AT+CMGS asks
 * for the message text.
 */
public class ModemEndFinder extends torronex.Device.Common.ModemEndFinder {

	public ModemEndFinder(String command) {
		super(null, command);
		setStartTimeOut(5000);
		setDataTimeOut(1000);
		setMaxTimeOut(10000);
	}

	public boolean isEnd(byte[] data) {
		if (super.isEnd(data)) {
			return true;
		}
		return data != null && new String(data).trim().endsWith(">");
	}
}
