/*
 * Selects the preferred message storage with AT+CPMS, naming ME first and SM second, and turns the
 * reply into an error code the same way as the other setup commands in this package.
 */
package torronex.Device.SMS2.SMS;

import torronex.Debug;

public class ModemSMSCPMS extends ModemSMSBasic {

	public ModemSMSCPMS() {
		super("AT+CPMS=\"ME\",\"SM\"\r");
	}

	public void setResult(byte[] result) {
		super.setResult(result);
		// 99 remains when a reply of two or more characters holds neither OK nor ERROR past
		// position 0; a null or one-character reply gives 2.
		setErrorCode(99);
		String text = getAnswerText();
		if (text != null && text.length() > 1) {
			Debug.p("TEXT:"+text+"####");
			if (text.toUpperCase().indexOf("OK") >= 0) {
				setErrorCode(0);
			} else if (text.toUpperCase().indexOf("ERROR") > 0) {
				Debug.p("ERROR1 TEXT:" + text + "####");
				setErrorCode(1);
			}
			int pos = text.indexOf(":");
			if (pos > 0) {
				text = text.substring(pos+1).trim();
			}
			
		}else{
			Debug.p("ERROR2 TEXT:" + text + "####");
			setErrorCode(2);
			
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

	public String toString() {
		String ret = "SMS_" + command; 
		return ret;
	}

	public static void main(String[] args) {
	    Debug.init();
	    try {
		    ModemSMSCPMS m = new ModemSMSCPMS();
			Debug.p("M:" + m);
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
	    System.exit(0);

	}

}
