/*
 * Callback of the SMS job for the modem answers it reads and the text it logs.
 */
package torronex.Device.SMS2.SMS;

/**
 * Receives what the SMS job reads from the modem (an SMS of the device) and the text it logs.
 */
public interface SMSJobListener {
	public void smsJobReceive(ModemBasic modemBasic);

	public void smsJobWrite(String text);
}
