/*
 * Converts data module 3 between the SMS2Device and a text record: two analog inputs, a battery
 * value and the mains-failure alarm. getWriteRequest appends, after "PARA*3", for each input a
 * two-digit type, a five-digit value, maximum and minimum, a three-digit alert delay, an alert
 * text ending in ';' and a relay digit. It then adds a five-digit battery value, a three-digit
 * mains alert delay and the mains alert text. initSMSText consumes the same fields in the same
 * order from the cursor text of SMSBasicData, so widths and order must match in both methods.
 */
package torronex.Device.SMS2.SMS.SMSData;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.SMS2.SMS2Device;

public class SMSData3 extends SMSBasicData {

	public SMSData3(SMS2Device smsDevice) {
		super(smsDevice);
	}
	
	@Override
	public int getType() {
		return 3;
	}

	
	@Override
	public String getWriteRequest() {
		// Befehlskopf
        String ret = "PARA*" + getType();
        // Byte 1-2
        ret += getFixBytes(smsDevice.getAnalogOneType(),2);
        // Byte 3-7
        ret += getFixBytes(smsDevice.getAnalogOneValue(),5);
        // Byte 8-12
        ret += getFixBytes(smsDevice.getAnalogOneLimMax(),5);
        // Byte 13-17
        ret += getFixBytes(smsDevice.getAnalogOneLimMin(),5);
        // Byte 18-20
        ret += getFixBytes(smsDevice.getAnalogOneAlertDelay(),3);
        ret += getFlexBytes(smsDevice.getAnalogOneAlertText(),30);
        if (smsDevice.isAnalogRelais1()) {
        	ret += getFixBytes(1,1);
        } else {
        	ret += getFixBytes(0,1);
        }
        // Fixed fields are padded with zeros on the left and cut to their width from the right, so
        // 42 in five digits becomes 00042 and 123456 becomes 12345.
        ret += getFixBytes(smsDevice.getAnalogTwoType(),2);
        ret += getFixBytes(smsDevice.getAnalogTwoValue(),5);
        ret += getFixBytes(smsDevice.getAnalogTwoLimMax(),5);
        ret += getFixBytes(smsDevice.getAnalogTwoLimMin(),5);
        ret += getFixBytes(smsDevice.getAnalogTwoAlertDelay(),3);
        ret += getFlexBytes(smsDevice.getAnalogTwoAlertText(),30);
        if (smsDevice.isAnalogRelais2()) {
        	ret += getFixBytes(1,1);
        } else {
        	ret += getFixBytes(0,1);
        }
        // The battery and mains fields follow the second relay digit directly, with no separator,
        // and the mains alert text closes the record.
        ret += getFixBytes(smsDevice.getAkku(),5);
        ret += getFixBytes(smsDevice.getAlertDelayNet(),3);
        ret += getFlexBytes(smsDevice.getAlertNetText(),30);
        return ret;
	}

	@Override
	public void initSMSText(String smsText) {
		Debug.p("smsText: " + smsText);
		// The first character is dropped, and the next digit is read only to skip it.
		initBasicText(smsText.substring(1));

		// 0 wohin auch immer
		getInt(1);
		// Analog 1: 1-2 Typ
		smsDevice.setAnalogOneType(getInt(2));
		// 3-7 Analogwert
		smsDevice.setAnalogOneValue(getInt(5));
		// 8-12 Maximalwert
		smsDevice.setAnalogOneLimMax(getInt(5));
		//13-17 Minimalwert
		smsDevice.setAnalogOneLimMin(getInt(5));
		//18-20 Zeitabstand
		smsDevice.setAnalogOneAlertDelay(getInt(3));
		// Beschreibungstext bis zum Strichpunkt
		smsDevice.setAnalogOneAlertText(getNextText());
		// Relaisreaktion
		smsDevice.setAnalogRelais1(getInt(1)>0);
		// Analog 2
		smsDevice.setAnalogTwoType(getInt(2));
		smsDevice.setAnalogTwoValue(getInt(5));
		smsDevice.setAnalogTwoLimMax(getInt(5));
		smsDevice.setAnalogTwoLimMin(getInt(5));
		smsDevice.setAnalogTwoAlertDelay(getInt(3));
		smsDevice.setAnalogTwoAlertText(getNextText());
		smsDevice.setAnalogRelais2(getInt(1)>0);
		// If the remaining text is shorter than the five battery digits, readBasicText throws
		// before any later setter runs.
		smsDevice.setAkku(getInt(5));
		smsDevice.setAlertDelayNet(getInt(3));
		smsDevice.setAlertNetText(getNextText());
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
				
				SMSData3 s = new SMSData3(smsDevice);
				// Traced through the code: the first "3" after "*" is skipped. Type "03" gives 3,
				// value 2327, maximum 31, minimum 5, delay 60, text "Heizung" and relay 0. The
				// next 21 zeros fill relay 1 through the second delay, and ";" gives an empty
				// second text. "000000001" then yields relay 0, battery 0 and mains delay 1, and
				// the mains text is "Stromausfall".
				String text = "*303023270003100005060Heizung;000000000000000000000;000000001Stromausfall;";
				Debug.p("Text:" + text);
				s.initSMSText(text);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.exit(0);
	 }
}
