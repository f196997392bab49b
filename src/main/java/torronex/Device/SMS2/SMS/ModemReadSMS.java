/*
 * Reads one stored SMS with AT+CMGR and extracts the sender number and message text from the
 * modem's reply. The constructor builds the command from a one-based storage position. setResult
 * turns the reply into an error code and, when a colon follows the first character, passes the
 * rest to init, which fills telephone and message for the getters.
 */
package torronex.Device.SMS2.SMS;

import torronex.Debug;
import torronex.EndFinder;
import torronex.Tools.MyTokenizer;

public class ModemReadSMS extends ModemBasic {
	int	index	= 0;
	String telephone = "";
	String message = null; 

	public String getMessage() {
		return message;
	}

	public String getTelephone() {
		return telephone;
	}

	public int getIndex() {
		return index;
	}
	public ModemReadSMS(int pos) {
		super("AT+CMGR=" + pos + "\r");
		// index keeps the position zero-based, so new ModemReadSMS(2) sends AT+CMGR=2 but reports
		// index 1.
		this.index = pos - 1;
	}

	public EndFinder getEndFinder() {
		ModemEndFinder endFinder = new ModemEndFinder(command);
		endFinder.setMaxTimeOut(2000L);
		return endFinder;
	}


	public void setResult(byte[] result) {
		super.setResult(result);
		// The code starts at 99 and becomes 0 if OK appears anywhere, which wins over ERROR, or 1
		// if ERROR appears after the first character; a null or one-character reply gives 2.
		setErrorCode(99);
		String text = getAnswerText();
		if (text != null && text.length() > 1) {
			if (text.toUpperCase().indexOf("OK") >= 0) {
				setErrorCode(0);
			} else if (text.toUpperCase().indexOf("ERROR") > 0) {
				Debug.p("ERROR1 TEXT:" + text + "####");
				setErrorCode(1);

			}
			int pos = text.indexOf(":");
			if (pos > 0) {
				text = text.substring(pos+1).trim();
				init(text);
			}

		} else {
			Debug.p("ERROR2 TEXT:" + text + "####");
			setErrorCode(2);
		}
	}

	// Parses the part after "+CMGR:": status, sender, alpha, timestamp, then the message text on its own line
	public void init(String text) {
		MyTokenizer t = new MyTokenizer(text, ",");
		int pos =  0;
		if (t.values().size() > 3) {
			telephone = t.get(1).trim();
				if (telephone.startsWith("\"")) {
				telephone = telephone.substring(1).trim();
			}
			
			
			if (telephone.endsWith("\"")) {
				telephone = telephone.substring(0,telephone.length()-1).trim();
			}
			
			// Fields from index 4 on are joined back with commas, since the timestamp and the text
			// may contain commas. The text is then cut between the first and last carriage return,
			// which drops the header tail and the trailing OK; for the reply in main this leaves
			// Xxxxxxxyy.
			message  = String.join(",", t.values().subList(4, t.values().size())).trim();
			pos = message.indexOf("\r");
			if (pos > 0) {
				message = message.substring(pos).trim();
				pos =  message.lastIndexOf("\r");
				if (pos > 0) {
				message = message.substring(0,pos).trim();	
				}
			}
			Debug.p("message:" + message + "###");
		}
	}

	public String getErrorCodeText() {
		if (getErrorCode() == 99) {
			return "NO ANSWER";
		} else if (getErrorCode() == 1) {
			return "RETURNED ERROR";
		} else if (getErrorCode() == 0) {
			return "";
		}else if (getErrorCode() == 2) {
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
		    String msg = 	"AT+CMGR=2"+'\r' +'\n'+"+CMGR: \"REC READ\",\"+490000000000\",,\"19/07/18,15:31:40+08\""+'\r' +'\n'+"Xxxxxxxyy"+'\r' +'\n'+'\r' +'\n'+"OK";
		    ModemReadSMS m = new ModemReadSMS(1);
		    m.setResult(msg.getBytes());

			Debug.p("M:" + msg);
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
	    System.exit(0);
    }


}
