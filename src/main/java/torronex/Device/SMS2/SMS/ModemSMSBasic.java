/*
 * Passes the command to ModemBasic unchanged and adds nothing of its own.
 */
package torronex.Device.SMS2.SMS;

/**
 * Base of the AT commands of the SMS job (text mode, receive mode, sending): a ModemBasic whose
 * answer each subclass checks in setResult.
 */
public class ModemSMSBasic extends ModemBasic {

	public ModemSMSBasic(String command) {
		super(command);
	}
}
