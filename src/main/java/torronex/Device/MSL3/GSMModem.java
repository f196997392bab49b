/*
 * Holds the GSM modem settings of a device as plain fields. init() copies them from the owning
 * MSL3Device's parameters, read by GM_ key names with getParaInt, getParaString and
 * getParaBoolean. writeMap() puts the same fields back into a map under the same keys, passing
 * each string through device.nvl. The device given to the constructor must therefore be set before
 * either call; between them, the getters and setters read and change the fields without touching
 * the device.
 */
package torronex.Device.MSL3;

import java.io.IOException;
import java.util.HashMap;

public class GSMModem {
	/**
	 * Source of parameters for init() and of nvl for writeMap(); a null device makes both throw
	 * NullPointerException.
	 */
	MSL3Device device = null;
	int receiveLevel = 0;
	String kontoStand = null;
	String konto = null;
	String chargeKonto = null;
	String paraRelaisOn = null;
	String paraRelaisOff = null;
	String paraReadState = null;
	String paraQuittung = null;
	String eMail = null;
	String smsStatus = null;
	int smsHour = 0;
	int smsDay = 0;
	int nextCall = 0;
	boolean alertMessageActive = false;
	boolean alertSMSActive = false;

	public int getNextCall() {
		return nextCall;
	}

	public void setNextCall(int nextCall) {
		this.nextCall = nextCall;
	}

	public boolean isAlertMessageActive() {
		return alertMessageActive;
	}

	public void setAlertMessageActive(boolean alertMessageActive) {
		this.alertMessageActive = alertMessageActive;
	}

	public boolean isAlertSMSActive() {
		return alertSMSActive;
	}

	public void setAlertSMSActive(boolean alertSMSActive) {
		this.alertSMSActive = alertSMSActive;
	}

	public int getCallCount() {
		return callCount;
	}

	public void setCallCount(int callCount) {
		this.callCount = callCount;
	}

	/**
	 * Declared below its accessors but, like the other fields, filled by init() from GM_CallCount
	 * and written back by writeMap().
	 */
	int callCount = 0;
	int protocol = 0;

	/**
	 * Four telephone slots, read and written as GM_Telephone_0 to GM_Telephone_3; the loops in
	 * init() and writeMap() follow the array length, so replacing it through
	 * setTelephone(String[]) changes how many keys they touch.
	 */
	String[] telephone = new String[4];

	/**
	 * Only stores the device; fields keep their defaults until init() is called.
	 */
	public GSMModem(MSL3Device device) {
		this.device = device;
	}

	/**
	 * Overwrites all settings except the device reference from the device parameters, so values
	 * set earlier through setters are lost.
	 */
	public void init() {
		receiveLevel = device.getParaInt("GM_ReceiveLevel");
		kontoStand = device.getParaString("GM_Kontostand");
		konto = device.getParaString("GM_Konto");
		chargeKonto = device.getParaString("GM_ChargeKonto");
		paraRelaisOn = device.getParaString("GM_ParaRelaisOn");
		paraRelaisOff = device.getParaString("GM_ParaRelaisOff");
		paraReadState = device.getParaString("GM_ParaReadState");
		paraQuittung = device.getParaString("GM_ParaQuittung");
		eMail = device.getParaString("GM_EMail");
		smsStatus = device.getParaString("GM_SMSStatus");
		smsHour = device.getParaInt("GM_SMSHour");
		smsDay = device.getParaInt("GM_SMSDay");
		alertMessageActive = device.getParaBoolean("GM_AlertMessageActive");
		alertSMSActive = device.getParaBoolean("GM_AlertSMSActive");
		nextCall = device.getParaInt("GM_NextCall");
		callCount = device.getParaInt("GM_CallCount");
		protocol = device.getParaInt("GM_Protocol");

		for (int i = 0; i < telephone.length; i++) {
			telephone[i] = device.getParaString("GM_Telephone_" + i);
		}

	}

	/**
	 * Key names must match those in init() so that values written here load back into the same
	 * fields; numbers and booleans go in boxed, strings through device.nvl.
	 */
	public void writeMap(HashMap<String, Object> map) throws IOException {
		map.put("GM_ReceiveLevel", receiveLevel);
		map.put("GM_Kontostand", device.nvl(kontoStand));
		map.put("GM_Konto", device.nvl(konto));
		map.put("GM_ChargeKonto", device.nvl(chargeKonto));
		map.put("GM_ParaRelaisOn", device.nvl(paraRelaisOn));
		map.put("GM_ParaRelaisOff", device.nvl(paraRelaisOff));
		map.put("GM_ParaReadState", device.nvl(paraReadState));
		map.put("GM_ParaQuittung", device.nvl(paraQuittung));
		map.put("GM_EMail", device.nvl(eMail));
		map.put("GM_SMSStatus", device.nvl(smsStatus));
		map.put("GM_SMSHour", smsHour);
		map.put("GM_SMSDay", smsDay);
		map.put("GM_AlertMessageActive", alertMessageActive);
		map.put("GM_AlertSMSActive", alertSMSActive);
		map.put("GM_NextCall", nextCall);
		map.put("GM_CallCount", callCount);
		map.put("GM_Protocol", protocol);

		for (int i = 0; i < telephone.length; i++) {
			map.put("GM_Telephone_" + i, device.nvl(telephone[i]));
		}
	}

	public MSL3Device getDevice() {
		return device;
	}

	public void setDevice(MSL3Device device) {
		this.device = device;
	}

	public int getReceiveLevel() {
		return receiveLevel;
	}

	public void setReceiveLevel(int receiveLevel) {
		this.receiveLevel = receiveLevel;
	}

	public String getKontoStand() {
		return kontoStand;
	}

	public void setKontoStand(String kontoStand) {
		this.kontoStand = kontoStand;
	}

	public String getKonto() {
		return konto;
	}

	public void setKonto(String konto) {
		this.konto = konto;
	}

	public String getChargeKonto() {
		return chargeKonto;
	}

	public void setChargeKonto(String chargeKonto) {
		this.chargeKonto = chargeKonto;
	}

	public String getParaRelaisOn() {
		return paraRelaisOn;
	}

	public void setParaRelaisOn(String paraRelaisOn) {
		this.paraRelaisOn = paraRelaisOn;
	}

	public String getParaRelaisOff() {
		return paraRelaisOff;
	}

	public void setParaRelaisOff(String paraRelaisOff) {
		this.paraRelaisOff = paraRelaisOff;
	}

	public String getParaReadState() {
		return paraReadState;
	}

	public void setParaReadState(String paraReadState) {
		this.paraReadState = paraReadState;
	}

	public String getParaQuittung() {
		return paraQuittung;
	}

	public void setParaQuittung(String paraQuittung) {
		this.paraQuittung = paraQuittung;
	}

	public String[] getTelephone() {
		return telephone;
	}

	/**
	 * Replaces the array itself; a null array makes the loops in init() and writeMap() throw
	 * NullPointerException.
	 */
	public void setTelephone(String[] telephone) {
		this.telephone = telephone;
	}

	/**
	 * Index must lie within the current array (0 to 3 by default), otherwise
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setTelephone(int index, String telephone) {
		this.telephone[index] = telephone;
	}

	public String getEMail() {
		return eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public String getSmsStatus() {
		return smsStatus;
	}

	public void setSmsStatus(String smsStatus) {
		this.smsStatus = smsStatus;
	}

	public int getSmsHour() {
		return smsHour;
	}

	public void setSmsHour(int smsHour) {
		this.smsHour = smsHour;
	}

	public int getSmsDay() {
		return smsDay;
	}

	public void setSmsDay(int smsDay) {
		this.smsDay = smsDay;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

}
