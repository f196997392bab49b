/*
 * Converts data module 2, the settings of two channels, between the SMS2Device and a text record.
 * getWriteRequest builds the record: after the header "PARA*2" it appends, for each channel, the
 * mode, the state, a three-digit alert delay, the alert text ending in ';' and a relay digit.
 * initSMSText reads the same layout back through the cursor text of SMSBasicData. Every getInt and
 * getNextText call consumes the characters it reads, so both methods must keep the same field
 * order and widths.
 */
package torronex.Device.SMS2.SMS.SMSData;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.SMS2.SMS2Device;

public class SMSData2 extends SMSBasicData {

	public SMSData2(SMS2Device smsDevice) {
		super(smsDevice);
	}
	
	@Override
	public int getType() {
		return 2;
	}

	@Override
	public String getWriteRequest() {
	 // Befehlskopf
        String ret = "PARA*" + getType();
        // Byte 1
        ret += getFixBytes(smsDevice.getChannelOneModus(),1);
        // Byte 2
        ret += getFixBytes(smsDevice.getChannelOneState(),1);
        // Byte 3-5
        ret += getFixBytes(smsDevice.getChannelOneAlertDelay(),3);
        // The alert text is trimmed, cut to 30 characters and ended with ';', which is how
        // getNextText finds its end when the record is read back.
        ret += getFlexBytes(smsDevice.getChannelOneAlertText(),30);
        // The boolean is sent as one digit, 1 or 0; reading treats any digit above 0 as true.
        if (smsDevice.getChannelOneSwitchRelay()) {
        	ret += getFixBytes(1,1);
        } else {
        	ret += getFixBytes(0,1);
        }
        ret += getFixBytes(smsDevice.getChannelTwoModus(),1);
        ret += getFixBytes(smsDevice.getChannelTwoState(),1);
        ret += getFixBytes(smsDevice.getChannelTwoAlertDelay(),3);
        ret += getFlexBytes(smsDevice.getChannelTwoAlertText(),30);
        if (smsDevice.getChannelTwoSwitchRelay()) {
        	ret += getFixBytes(1,1);
        } else {
        	ret += getFixBytes(0,1);
        }
        return ret;
	}
	

	@Override
	public void initSMSText(String smsText) {
		Debug.p("smsText: " + smsText);
		initBasicText(smsText.substring(1));

		// 0 wohin auch immer
		getInt(1);
		
		// After the first character is dropped and one more digit is read and discarded, the
		// fields follow in write order. For example, "1" "0" "005" "Tür;" "1" gives mode 1, state
		// 0, delay 5, text "Tür" and relay on. A non-numeric digit reads as 0 after a printed
		// stack trace, but a text shorter than a field width throws.
		smsDevice.setChannelOneModus(getInt(1));
		smsDevice.setChannelOneState(getInt(1));
		smsDevice.setChannelOneAlertDelay(getInt(3));
		smsDevice.setChannelOneAlertText(getNextText());
		smsDevice.setChannelOneSwitchRelay(getInt(1)>0);

		smsDevice.setChannelTwoModus(getInt(1));
		smsDevice.setChannelTwoState(getInt(1));
		smsDevice.setChannelTwoAlertDelay(getInt(3));
		smsDevice.setChannelTwoAlertText(getNextText());
		smsDevice.setChannelTwoSwitchRelay(getInt(1)>0);
	}
	 
	 
	 public static void main(String[] args) {
			Debug.init();
	    	try {
	    		SMS2Device smsDevice = (SMS2Device)BasicDevice.find("smstest");
				smsDevice.setVersion(1234);
				smsDevice.setSerialNr("87654321");
				smsDevice.setPassword("ABCD");
				smsDevice.setAnswerCall_1("A1A1");
				smsDevice.setAnswerCall_2("A2");
				smsDevice.setAnswerCall_3("A3");
				smsDevice.setAnswerCall_4("A4");
				smsDevice.setQuitSignal("QUIT");
				smsDevice.setStatusPeriod(30);
				smsDevice.setTimeDif(12);
				smsDevice.setRelaisStatus(1);
				smsDevice.setRelaisOnText("RelaisOnText");
				smsDevice.setRelaisOffText("RelaisOffText");
				
				SMSData2 s = new SMSData2(smsDevice);
				String text = "*11348153711119999015500000000;;;;;300000;;";
				Debug.p("Text:" + text);
				s.initSMSText(text);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.exit(0);
	 }
}
