/*
 * Holds one SMS as a telephone number and text, either given directly or parsed from a modem's raw
 * read response. In that response the first line is a comma-separated header and the remaining
 * lines are the body. parseText fills text, telephone and time from these parts, and main runs the
 * parser on a sample response.
 */
package torronex.SMS;

import torronex.Debug;
import torronex.Tools.MyTokenizer;
import torronex.Tools.Toolbox;

public class SMSMessage {
	
	String telephone = null;
	String text = null;
	String rawText = null;
	String deviceName = null;
	/**
	 * Stays 0 unless the header date parses.
	 */
	long time=0;
	
	public SMSMessage(String telephone,String text) {
		this.telephone = telephone;
		this.text = text;
	}
	
	
	public SMSMessage(String rawText) {
		this.rawText = rawText;
		parseText();
	}
	
	public String getTelephone() {
		return telephone;
	}
	
	public String getText() {
		return text;
	}
	
	public String getRawText() {
		return rawText;
	}
	
	public long getTime() {
		return time;
	}
	
	public void parseText() { 
		
		String s = rawText.trim();
		int pos = s.indexOf("\n");
		// The string is trimmed, so a newline at index 0 is impossible. Without any newline
		// nothing is set: text and telephone stay null and time stays 0.
		if ( pos>0 ) {
			String lineSMS = s.substring(0, pos);
			text = s.substring(pos+1).trim();
			
			if ( lineSMS!=null ) {
		    MyTokenizer t = new MyTokenizer(lineSMS,","); 
		    // With five or more fields, field 1 gives the number with its quotes removed, and
		    // fields 3 and 4 give the date and time. With fewer fields the body text is kept, but
		    // telephone stays null and time stays 0.
		    if ( t.values().size()>4 ) {
		    	try {
		    		telephone = t.values().get(1).replaceAll("\"","");
		    		
		    		String d1 = t.values().get(3);
		    		String d2 = t.values().get(4);
		    		String d = d1+" "+d2;
		    		d = d.replaceAll("\"","");
		    		// The zone suffix is cut off at '+', so "06/02/13 12:54:19+04" becomes
		    		// "06/02/13 12:54:19". If there is no '+', substring gets -1 and throws; the
		    		// exception is caught below and the raw text is printed.
		    		d = d.substring(0,d.indexOf("+")).trim();
		 		   time = Toolbox.getUTC(d,"yy/MM/dd HH:mm:ss");
		    	} catch(Exception ex) {
		    		System.err.println("SMSText>:"+s);
		    		ex.printStackTrace();
		    	}
		    } else {
		    	Debug.pe("SMSText>:"+ text); 
		    } 
		}
		}
	}
	
	
	public static void main(String[] args) {
		String text = (
				"+CMGR: \"REC READ\",\"+31600000001\",,"+
				"\"05/06/23,04:00:54+08\"\n"+
				"BSL0210;\n"+
				"06.10.05 04:00:01; STROM: MA 9.6, 9.6, 9.7, 9.7; SIGNAL: 18; AKKU: 3582; CREDIT: 12; GUTHABEN: ; PHONETIME: \n"+ 
				"OK");

		
		// This overwrites the first sample, so only this second string reaches the parser.
		text = "+CMGR: \"REC UNREAD\",\"+491700000002\",,\"06/02/13,12:54:19+04\nBSL05409998;\n13.02.06 12:53:56; INT: 06; STROM: MA 4.0 ; SIGNAL: 20; AKKU: 3717; CREDIT: 3; GUTHABEN: 15.001; PHONETIME: 01.01.2006; 0225"; 
		
		Debug.println("TEXT:\n"+text);
		SMSMessage m = new SMSMessage(text);
		Debug.println("T:\r\n"+m.getText());
		Debug.println("T:\r\n"+m.getTelephone());
	}

	
}
