/*
 * Opens an SMS send with AT+CMGS for a recipient number, optionally followed by a type value, and
 * keeps the number and a BasicDevice for the caller. The modem's '>' prompt or an OK reply counts
 * as success. In the standard AT+CMGS exchange, the body ended by Ctrl-Z, as ModemWriteSMSText
 * builds it, is sent after that prompt.
 */
package torronex.Device.SMS2.SMS;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.EndFinder;

public class ModemWriteSMSConnect extends ModemSMSBasic {
	static final char z = (char) 0x1a;
	String telephone = null;	

	public String getTelephone() {
		return telephone;
	}

	
	BasicDevice dbDevice = null;
	public ModemWriteSMSConnect(BasicDevice dbDevice, String telephone,int type) {
		// The type goes after the quoted number, so (null, "012454646", 129) as in main gives
		// AT+CMGS="012454646",129 followed by a carriage return.
		super("AT+CMGS=\"" + telephone+ "\","+type+'\r');
			this.dbDevice = dbDevice;
			Debug.p("COMMAND: ###" + command + "###");
	this.telephone = telephone;
			
	}
	public BasicDevice getBasicDevice() {
		return dbDevice;
	}
	
	public ModemWriteSMSConnect(BasicDevice dbDevice, String telephone) {
		super("AT+CMGS=\"" + telephone+ '\"'+'\r');
			this.dbDevice = dbDevice;
			Debug.p("COMMAND: ###" + command + "###");
	this.telephone = telephone;
			
	}
	
	
	public EndFinder getEndFinder() {
		ModemEndFinder endFinder = new ModemEndFinder(command);
		endFinder.setMaxTimeOut(20000L);
		return endFinder;
	}


	public void setResult(byte[] result) {
		super.setResult(result);
		String text = getAnswerText();
		setErrorCode(99);
		if (text != null && text.length() > 0) {
			// The '>' prompt counts wherever it appears, OK only after position 0. There is no
			// ERROR branch, so any other reply, including a null or empty one, leaves 99 and the
			// not-connected text.
			if (text.toUpperCase().indexOf("OK") > 0 || text.toUpperCase().indexOf(">") >= 0) {
				setErrorCode(0);
			}
			int pos = text.indexOf(":");
			if (pos > 0) {
				text = text.substring(pos+1).trim();
			}
			
		}
	}

	public String getErrorCodeText() {
		if (getErrorCode() == 99) {
			return "NOT CONNECTED TO TEL: " + telephone;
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
	    	ModemWriteSMSConnect m = new ModemWriteSMSConnect(null,"012454646",129);

			Debug.p("M:" + m);
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
	    System.exit(0);

	}




}
