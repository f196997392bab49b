/*
 * Sends the SMS body terminated by Ctrl-Z and records whether the modem accepted it, carrying a
 * MyMessage that callers get back through getMyMessage.
 */
package torronex.Device.SMS2.SMS;

import torronex.Debug;
import torronex.Tools.MyTokenizer;

public class ModemWriteSMSText extends ModemSMSBasic {
	static final char z = (char) 0x1a;
	MyMessage myMessage = null;

	public ModemWriteSMSText(MyMessage myMessage, String text) {
		// the message text is terminated with Ctrl-Z
		super(text + z);
		
		this.myMessage = myMessage;
	}

	public void setResult(byte[] result) {
		super.setResult(result);
		// A reply must be longer than four characters to be checked. OK, tested first, and ERROR
		// only count after position 0. Any exception while parsing is printed and leaves the code
		// as it was set so far.
		setErrorCode(99);
		String text = getAnswerText();
		try{
		if (text != null && text.length() > 4) {
			if (text.toUpperCase().indexOf("OK") > 0) {
				setErrorCode(0);
			} else if (text.toUpperCase().indexOf("ERROR") > 0) {
				Debug.p("ERROR1 TEXT:" + text + "####");
				setErrorCode(1);

			}
			int pos = text.indexOf(":");
			if (pos > 0) {
				text = text.substring(pos+1).trim();
			}
			init(text.toUpperCase());
			
		}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	public String getErrorCodeText() {
		if (getErrorCode() == 99) {
			return "NO ANSWER";
		} else if (getErrorCode() == 1) {
			return "RETURNED ERROR";
		} else if (getErrorCode() == 0) {
			return "";
		}
		return "";
	}

	public void init(String text){
		new MyTokenizer(text, ",");
	}
	public String toString() {
		String ret = "SMS_" + command; 
		return ret;
	}

	public static void main(String[] args) {
		Debug.init();
		System.exit(0);
	}

	public MyMessage getMyMessage() {
		return myMessage;
	}

}
