package torronex.Device.SMS2.SMS.SMSData;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.SMS2.SMS2Device;

public class SMSData1 extends SMSBasicData {
	public SMSData1(SMS2Device smsDevice) {
		super(smsDevice);
	}

	@Override
	public int getType() {
		return 1;
	}
	

	 /**
	  * Liefert die Nachricht zum Schreiben der Grunddaten des Geräts
	  * @return Text für den Request
	  */
	@Override
	public String getWriteRequest() {
		// Befehlskopf
        String ret = "PARA*" + getType();

        // Fixed fields follow each other without separators, so these widths (4, 8, 4 and later 2,
        // 2, 1, 1) must match the lengths read in initSMSText.
        ret += getFixBytes(smsDevice.getVersion(),4);
        
        ret += getFixBytes(smsDevice.getSerialNr(),8);
        
        ret += getFixBytes(smsDevice.getPassword(),4);
        
        // Flex fields end in ';' and are read back one by one with getNextText.
        ret += getFlexBytes(smsDevice.getUniqueName(),20);
        
        ret += getFlexBytes(smsDevice.getAnswerCall_1(),20);
        
        ret += getFlexBytes(smsDevice.getAnswerCall_2(),20);
        
        ret += getFlexBytes(smsDevice.getAnswerCall_3(),20);
        
        ret += getFlexBytes(smsDevice.getAnswerCall_4(),20);
        
        ret += getFlexBytes(smsDevice.getQuitSignal(),10);
        
        ret += getFixBytes(smsDevice.getStatusPeriod(),2);
        
        ret += getFixBytes(smsDevice.getTimeDif(),2);
        
        ret += getFixBytes(0,1);
        
        ret += getFixBytes(smsDevice.getSetRelais(),1);
        
        ret += getFlexBytes(smsDevice.getSetRelaisOnText(),10);
        
        ret += getFlexBytes(smsDevice.getSetRelaisOffText(),10);
        return ret;
	}

	@Override
	public void initSMSText(String smsText) {
		Debug.p("smsText: " + smsText);
		// The first character is dropped without a check. The digit after it is read and discarded
		// below.
		initBasicText(smsText.substring(1));
		
		// All fields are parsed into locals before any setter runs, so an exception while parsing,
		// such as a missing ';', leaves the device unchanged.
		int statusPeriod;
		int timeDif;
		int setRelaisStatus;
		String setRelaisOnText;
		String setRelaisOffText;
		
		
		
		// Byte 1 // bisher 0
		getInt(1);
		
		// die nächsten 4 Bytes enthalten die Versionsnummer
		int version = getInt(4);
		// Byte 6-13 enthalten Seriennummer
		String serialNr = getText(8);
		// Byte 14-17 enthalten Passwort
		String password = getText(4);
		
		//Byte 18 enthält Kennung
		String kennung = getNextText();
		
		//Byte 19 enthält erster Sprachtext
		String answerCall_1 = getNextText();

		//Byte 20 enthält zweiter Sprachtext
		String answerCall_2 = getNextText();
		
		//Byte 21 enthält dritter Sprachtext
		String answerCall_3 = getNextText();

		//Byte 22 enthält vierter Sprachtext
		String answerCall_4 = getNextText();
		
		//Byte 23 enthält quitSignal
		String quitSignal = getNextText();

		//Byte 24
		statusPeriod = getInt(2);
		
		//Byte 25
		timeDif = getInt(2);
		
		// Byte 26 // bisher 0
		getInt(1);
		
		//Byte 27
		setRelaisStatus = getInt(1);
		
		//Byte 28
		setRelaisOnText = getNextText(); 
		
		//Byte 29
		setRelaisOffText = getNextText(); 
		
		
		// Versionsnr. setzen
		smsDevice.setVersion(version);
		// Kennung setzen
		smsDevice.setUniqueName(kennung);
		// Seriennummer setzen
		smsDevice.setSerialNr(serialNr);
		//Passwort setzen
		smsDevice.setPassword(password);
		//Sprachtext für 1. Kontakt setzen
		smsDevice.setAnswerCall_1(answerCall_1);
		//Sprachtext für 2. Kontakt setzen
		smsDevice.setAnswerCall_2(answerCall_2);
		//Sprachtext für 3. Kontakt setzen
		smsDevice.setAnswerCall_3(answerCall_3);
		//Sprachtext für 4. Kontakt setzen
		smsDevice.setAnswerCall_4(answerCall_4);
		//Abbruch-Signal setzen
		smsDevice.setQuitSignal(quitSignal);
		//Zeitabstand für Statusdurchsage setzen
		smsDevice.setStatusPeriod(statusPeriod);
		//timeDif setzen
		smsDevice.setTimeDif(timeDif);
		// Relaisstatus setzen
		smsDevice.setRelaisStatus(setRelaisStatus);
		// Relaisstatus Text "Ein"
		smsDevice.setRelaisOnText(setRelaisOnText);
		// Relaisstatus Text "Aus"
		smsDevice.setRelaisOffText(setRelaisOffText);
	}
	 
	 
	 /**
	  * Manual test on the device found under "smstest". The values set here are overwritten for
	  * every field initSMSText reads.
	  */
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
				
				SMSData1 s = new SMSData1(smsDevice);
				// After '*' and the leading digit this gives version 1348, serial "19371111",
				// password "9999", name "ROTest", first answer text "015500000000", four empty
				// texts, status period 30, timeDif 0, relay 0 and empty relay texts.
				String text = "*11348193711119999ROTest;015500000000;;;;;300000;;";
				Debug.p("Text:" + text);
				s.initSMSText(text);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.exit(0);
	 }
}
