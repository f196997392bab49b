/*
 * Holds the settings and last known readings of one SMS2 unit, loads them from the device
 * parameter map in init and writes them back in save under the same keys, with the MQTT settings
 * kept as one JSON string. Both constructors run init before setting the device type, and
 * createDevice also adds the new device to the shared device list. Sending and receiving goes
 * through the one SMSJob that getSMSJob hands out, and that job works through the modem chosen by
 * getModem. The SMS connect state and the MQTT-read flag are held only in memory and are not part
 * of save.
 */
package torronex.Device.SMS2;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Device.SMS2.MQTT.MqttObject;
import torronex.Device.SMS2.SMS.SMSJob;
import torronex.Modem;
import torronex.Port;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

/**
 * SMS2 (device type 1): SMS alarm unit with two digital inputs, two analog inputs, a relay and a
 * battery. Its settings (data modules 1, 2 and 3) are read and written by SMS through a local GSM
 * modem (SMSJob); its MQTT settings and firmware go over the direct device link (the device's
 * port).
 */
public class SMS2Device extends BasicDevice {

	// Datenmodul 1
	int version = 0;
	/**
	 * The data module 1 fields start empty or 0; init overwrites each one only when its key is
	 * present in the parameter map.
	 */
	String serialNr = "";
	String password = "";
	String uniqueName = "";
	String answerCall_1 = "";
	String answerCall_2 = "";
	String answerCall_3 = "";
	String answerCall_4 = "";
	String quitSignal = "";
	int statusPeriod = 0;
	int timeDif = 0;
	int relaisStatus = 0;
	String relaisOnText = "";
	String relaisOffText = "";

	// Datenmodul 2
	int channelOneModus = 0;
	int channelOneState = 0;
	int channelOneAlertDelay = 0;
	String channelOneAlertText = "";
	boolean channelOneSwitchRelay = false;
	int channelTwoModus = 0;
	int channelTwoState = 0;
	int channelTwoAlertDelay = 0;
	String channelTwoAlertText = "";
	boolean channelTwoSwitchRelay = false;

	// Datenmodul 3
	int analogOneType = 0;
	int analogOneValue = 0;
	int analogOneLimMax = 0;
	int analogOneLimMin = 0;
	int analogOneAlertDelay = 0;
	String analogOneAlertText = "";
	boolean analogRelais1 = false;
	int analogTwoType = 0;
	int analogTwoValue = 0;
	int analogTwoLimMax = 0;
	int analogTwoLimMin = 0;
	int analogTwoAlertDelay = 0;
	String analogTwoAlertText = "";
	boolean analogRelais2 = false;
	int akku = 0;
	int alertDelayNet = 0;
	String alertNetText = "";

	/**
	 * Starts as an empty MqttObject so that save has an object to call getJSON on when no MQTT
	 * parameter was loaded.
	 */
	MqttObject mqttObject = new MqttObject();
	/**
	 * Set only through setHasReadMQTT; neither init nor save touches it, so it is false for every
	 * new or freshly loaded device.
	 */
	boolean hasReadMQTT = false;

	/**
	 * Created lazily by getSMSJob and replaced there once the job reports that it is no longer
	 * active.
	 */
	SMSJob smsJob = null;
	/**
	 * Held only in memory: getSMSConnectState returns whatever was last set, and false after
	 * loading.
	 */
	boolean smsConnectState = false;

	/**
	 * Field initialisers have already run when init is called, so their values act as defaults for
	 * every key missing from the map; deviceType is set only after init returns.
	 */
	protected SMS2Device(Address address, BasicDevice parentDevice) {
		super(address, parentDevice);
		init();
		deviceType = 1;
	}

	public SMS2Device(File file, HashMap<String, String> paraMap) throws Exception {
		super(file, paraMap);
		init();
		deviceType = 1;
	}

	/**
	 * Erzeugt ein SMS2Device.
	 */
	public static SMS2Device createDevice(Address address, BasicDevice parentDevice, String name) {
		// Any exception in the block is printed, not thrown. If construction fails the result is
		// null, and a device whose setName or list add failed is returned without being in the
		// list.
		SMS2Device d = null;
		try {
			d = new SMS2Device(address, parentDevice);
			d.setName(name);
			list().add(d);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	@Override
	public String getDeviceTypeName() {
		return "SMS2";
	}

	@Override
	public void init() {
		super.init();
		// Each read passes the field's current value as the default, so a key absent from the map
		// keeps what the field already holds (0, an empty string or false).
		updateFile = getParaString("UpdateFile", updateFile);
		version = getParaInt("Version", version);
		serialNr = getParaString("SerialNr", serialNr);
		password = getParaString("Password", password);
		uniqueName = getParaString("UniqueName", uniqueName);
		answerCall_1 = getParaString("AnswerCall_1", answerCall_1);
		answerCall_2 = getParaString("AnswerCall_2", answerCall_2);
		answerCall_3 = getParaString("AnswerCall_3", answerCall_3);
		answerCall_4 = getParaString("AnswerCall_4", answerCall_4);
		quitSignal = getParaString("QuitSignal", quitSignal);
		statusPeriod = getParaInt("StatusPeriod", statusPeriod);
		timeDif = getParaInt("TimeDif", timeDif);
		relaisStatus = getParaInt("RelaisStatus", relaisStatus);
		relaisOnText = getParaString("RelaisOnText", relaisOnText);
		relaisOffText = getParaString("RelaisOffText", relaisOffText);
		channelOneModus = getParaInt("ChannelOneModus", channelOneModus);
		channelOneState = getParaInt("ChannelOneState", channelOneState);
		channelOneAlertDelay = getParaInt("ChannelOneAlertDelay", channelOneAlertDelay);
		channelOneAlertText = getParaString("ChannelOneAlertText", channelOneAlertText);
		channelOneSwitchRelay = getParaBoolean("ChannelOneSwitchRelay", channelOneSwitchRelay);
		channelTwoModus = getParaInt("ChannelTwoModus", channelTwoModus);
		channelTwoState = getParaInt("ChannelTwoState", channelTwoState);
		channelTwoAlertDelay = getParaInt("ChannelTwoAlertDelay", channelTwoAlertDelay);
		channelTwoAlertText = getParaString("ChannelTwoAlertText", channelTwoAlertText);
		channelTwoSwitchRelay = getParaBoolean("ChannelTwoSwitchRelay", channelTwoSwitchRelay);
		analogOneType = getParaInt("AnalogOneType", analogOneType);
		analogOneValue = getParaInt("AnalogOneValue", analogOneValue);
		analogOneLimMax = getParaInt("AnalogOneLimMax", analogOneLimMax);
		analogOneLimMin = getParaInt("AnalogOneLimMin", analogOneLimMin);
		analogOneAlertDelay = getParaInt("AnalogOneAlertDelay", analogOneAlertDelay);
		analogOneAlertText = getParaString("AnalogOneAlertText", analogOneAlertText);
		analogRelais1 = getParaBoolean("AnalogRelais1", analogRelais1);
		analogTwoType = getParaInt("AnalogTwoType", analogTwoType);
		analogTwoValue = getParaInt("AnalogTwoValue", analogTwoValue);
		analogTwoLimMax = getParaInt("AnalogTwoLimMax", analogTwoLimMax);
		analogTwoLimMin = getParaInt("AnalogTwoLimMin", analogTwoLimMin);
		analogTwoAlertDelay = getParaInt("AnalogTwoAlertDelay", analogTwoAlertDelay);
		analogTwoAlertText = getParaString("AnalogTwoAlertText", analogTwoAlertText);
		analogRelais2 = getParaBoolean("AnalogRelais2", analogRelais2);
		akku = getParaInt("Akku", akku);
		alertDelayNet = getParaInt("AlertDelayNet", alertDelayNet);
		alertNetText = getParaString("AlertNetText", alertNetText);
		// A missing or empty MQTT string leaves the current mqttObject in place instead of being
		// parsed.
		String mqtt = getParaString("MQTT");
		if (mqtt != null && mqtt.length() > 0) {
			mqttObject = MqttObject.getFromJSON(mqtt);
		}
	}

	@Override
	public synchronized void save() throws Exception {
		// Nothing is written for a deleted device.
		if (!isDeleted) {
			OutputStreamWriter f = null;
			try {
				// Writes to the temp file first, using the charset Toolbox reports as default; the
				// real file is touched only after the writer has been closed.
				f = new OutputStreamWriter(new FileOutputStream(getTempFile()),
						Toolbox.getDefaultCharset().newEncoder());
				// The keys match the reads in init one for one, so a field added to this class
				// needs both a put here and a read in init, or its value is lost on the next load.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("UpdateFile", nvl(updateFile));
				map.put("Version", version);
				map.put("SerialNr", nvl(serialNr));
				map.put("Password", nvl(password));
				map.put("UniqueName", nvl(uniqueName));
				map.put("AnswerCall_1", nvl(answerCall_1));
				map.put("AnswerCall_2", nvl(answerCall_2));
				map.put("AnswerCall_3", nvl(answerCall_3));
				map.put("AnswerCall_4", nvl(answerCall_4));
				map.put("QuitSignal", nvl(quitSignal));
				map.put("StatusPeriod", statusPeriod);
				map.put("TimeDif", timeDif);
				map.put("RelaisStatus", relaisStatus);
				map.put("RelaisOnText", nvl(relaisOnText));
				map.put("RelaisOffText", nvl(relaisOffText));
				map.put("ChannelOneModus", channelOneModus);
				map.put("ChannelOneState", channelOneState);
				map.put("ChannelOneAlertDelay", channelOneAlertDelay);
				map.put("ChannelOneAlertText", nvl(channelOneAlertText));
				map.put("ChannelOneSwitchRelay", channelOneSwitchRelay);
				map.put("ChannelTwoModus", channelTwoModus);
				map.put("ChannelTwoState", channelTwoState);
				map.put("ChannelTwoAlertDelay", channelTwoAlertDelay);
				map.put("ChannelTwoAlertText", nvl(channelTwoAlertText));
				map.put("ChannelTwoSwitchRelay", channelTwoSwitchRelay);
				map.put("AnalogOneType", analogOneType);
				map.put("AnalogOneValue", analogOneValue);
				map.put("AnalogOneLimMax", analogOneLimMax);
				map.put("AnalogOneLimMin", analogOneLimMin);
				map.put("AnalogOneAlertDelay", analogOneAlertDelay);
				map.put("AnalogOneAlertText", nvl(analogOneAlertText));
				map.put("AnalogRelais1", analogRelais1);
				map.put("AnalogTwoType", analogTwoType);
				map.put("AnalogTwoValue", analogTwoValue);
				map.put("AnalogTwoLimMax", analogTwoLimMax);
				map.put("AnalogTwoLimMin", analogTwoLimMin);
				map.put("AnalogTwoAlertDelay", analogTwoAlertDelay);
				map.put("AnalogTwoAlertText", nvl(analogTwoAlertText));
				map.put("AnalogRelais2", analogRelais2);
				map.put("Akku", akku);
				map.put("AlertDelayNet", alertDelayNet);
				map.put("AlertNetText", nvl(alertNetText));
				// The whole MqttObject is stored as its JSON text, and init parses it back with
				// MqttObject.getFromJSON.
				map.put("MQTT", mqttObject.getJSON());
				super.save(f, map);
			} finally {
				if (f != null) {
					f.close();
				}
			}
			// The swap happens only for a non-empty temp file, so an empty write does not replace
			// the previous file. The old file is deleted first because File.renameTo can fail on
			// some platforms when the target already exists.
			if (getTempFile().exists() && getTempFile().length() > 0) {
				if (getFile().exists()) {
					getFile().delete();
				}
				getTempFile().renameTo(getFile());
			}
		}
	}

	/**
	 * The SMS job of this device on the local GSM modem; a new one is started when none runs.
	 */
	public synchronized SMSJob getSMSJob() {
		// A job is reused for as long as isActive reports true; a null or finished job is replaced
		// by a new SMSJob bound to this device and started at once. Because the method is
		// synchronized, two threads asking at the same moment get the same job instead of starting
		// two.
		if (smsJob == null || !smsJob.isActive()) {
			smsJob = new SMSJob(this);
			smsJob.start();
		}
		return smsJob;
	}

	/**
	 * The local GSM modem the SMS are sent and received with: the modem of the device's modem
	 * name, otherwise the first active modem.
	 */
	public Modem getModem() {
		// Example: if the modem name points to a port that is not a Modem, ret stays null and the
		// first active modem in Modem.list() is used. Null is returned when the name gives no
		// modem and no modem is active.
		Modem ret = null;
		if (getModemName() != null && getModemName().length() > 0) {
			Port p = Port.getPort(getModemName(), Port.PORT_MODEM);
			if (p instanceof Modem) {
				ret = (Modem) p;
			}
		}
		if (ret == null) {
			for (Modem m : Modem.list()) {
				if (m.isActive()) {
					ret = m;
					break;
				}
			}
		}
		return ret;
	}

	public void setSMSConnectState(boolean smsConnectState) {
		this.smsConnectState = smsConnectState;
	}

	public boolean getSMSConnectState() {
		return smsConnectState;
	}

	/**
	 * Returns the live object, so changes made to it are written by the next save without needing
	 * a setter.
	 */
	public MqttObject getMqttObject() {
		return mqttObject;
	}

	public void setHasReadMQTT(boolean hasReadMQTT) {
		this.hasReadMQTT = hasReadMQTT;
	}

	public boolean hasReadMQTT() {
		return hasReadMQTT;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * This setter and the ones below only change the field; nothing reaches the device file until
	 * save is called.
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	public String getSerialNr() {
		return serialNr;
	}

	public void setSerialNr(String serialNr) {
		this.serialNr = serialNr;
	}

	/**
	 * Held as plain text in the field and written unchanged under the Password key by save.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}

	public String getAnswerCall_1() {
		return answerCall_1;
	}

	public void setAnswerCall_1(String answerCall_1) {
		this.answerCall_1 = answerCall_1;
	}

	public String getAnswerCall_2() {
		return answerCall_2;
	}

	public void setAnswerCall_2(String answerCall_2) {
		this.answerCall_2 = answerCall_2;
	}

	public String getAnswerCall_3() {
		return answerCall_3;
	}

	public void setAnswerCall_3(String answerCall_3) {
		this.answerCall_3 = answerCall_3;
	}

	public String getAnswerCall_4() {
		return answerCall_4;
	}

	public void setAnswerCall_4(String answerCall_4) {
		this.answerCall_4 = answerCall_4;
	}

	public String getQuitSignal() {
		return quitSignal;
	}

	public void setQuitSignal(String quitSignal) {
		this.quitSignal = quitSignal;
	}

	public int getStatusPeriod() {
		return statusPeriod;
	}

	public void setStatusPeriod(int statusPeriod) {
		this.statusPeriod = statusPeriod;
	}

	public int getTimeDif() {
		return timeDif;
	}

	public void setTimeDif(int timeDif) {
		this.timeDif = timeDif;
	}

	/**
	 * The relay state; SMSData1 writes it through getSetRelais and reads it through
	 * setRelaisStatus.
	 */
	public int getSetRelais() {
		return relaisStatus;
	}

	/**
	 * Persisted under the RelaisStatus key by save and restored by init.
	 */
	public void setRelaisStatus(int relaisStatus) {
		this.relaisStatus = relaisStatus;
	}

	/**
	 * The on and off texts are read through getSetRelaisOnText and getSetRelaisOffText but written
	 * through setRelaisOnText and setRelaisOffText, so callers must use the names exactly as they
	 * stand.
	 */
	public String getSetRelaisOnText() {
		return relaisOnText;
	}

	public void setRelaisOnText(String relaisOnText) {
		this.relaisOnText = relaisOnText;
	}

	public String getSetRelaisOffText() {
		return relaisOffText;
	}

	public void setRelaisOffText(String relaisOffText) {
		this.relaisOffText = relaisOffText;
	}

	public int getChannelOneModus() {
		return channelOneModus;
	}

	public void setChannelOneModus(int channelOneModus) {
		this.channelOneModus = channelOneModus;
	}

	public int getChannelOneState() {
		return channelOneState;
	}

	public void setChannelOneState(int channelOneState) {
		this.channelOneState = channelOneState;
	}

	public int getChannelOneAlertDelay() {
		return channelOneAlertDelay;
	}

	public void setChannelOneAlertDelay(int channelOneAlertDelay) {
		this.channelOneAlertDelay = channelOneAlertDelay;
	}

	public String getChannelOneAlertText() {
		return channelOneAlertText;
	}

	public void setChannelOneAlertText(String channelOneAlertText) {
		this.channelOneAlertText = channelOneAlertText;
	}

	public boolean getChannelOneSwitchRelay() {
		return channelOneSwitchRelay;
	}

	public void setChannelOneSwitchRelay(boolean channelOneSwitchRelay) {
		this.channelOneSwitchRelay = channelOneSwitchRelay;
	}

	public int getChannelTwoModus() {
		return channelTwoModus;
	}

	public void setChannelTwoModus(int channelTwoModus) {
		this.channelTwoModus = channelTwoModus;
	}

	public int getChannelTwoState() {
		return channelTwoState;
	}

	public void setChannelTwoState(int channelTwoState) {
		this.channelTwoState = channelTwoState;
	}

	public int getChannelTwoAlertDelay() {
		return channelTwoAlertDelay;
	}

	public void setChannelTwoAlertDelay(int channelTwoAlertDelay) {
		this.channelTwoAlertDelay = channelTwoAlertDelay;
	}

	public String getChannelTwoAlertText() {
		return channelTwoAlertText;
	}

	public void setChannelTwoAlertText(String channelTwoAlertText) {
		this.channelTwoAlertText = channelTwoAlertText;
	}

	public boolean getChannelTwoSwitchRelay() {
		return channelTwoSwitchRelay;
	}

	public void setChannelTwoSwitchRelay(boolean channelTwoSwitchRelay) {
		this.channelTwoSwitchRelay = channelTwoSwitchRelay;
	}

	public int getAnalogOneType() {
		return analogOneType;
	}

	public void setAnalogOneType(int analogOneType) {
		this.analogOneType = analogOneType;
	}

	public int getAnalogOneValue() {
		return analogOneValue;
	}

	public void setAnalogOneValue(int analogOneValue) {
		this.analogOneValue = analogOneValue;
	}

	public int getAnalogOneLimMax() {
		return analogOneLimMax;
	}

	public void setAnalogOneLimMax(int analogOneLimMax) {
		this.analogOneLimMax = analogOneLimMax;
	}

	public int getAnalogOneLimMin() {
		return analogOneLimMin;
	}

	public void setAnalogOneLimMin(int analogOneLimMin) {
		this.analogOneLimMin = analogOneLimMin;
	}

	public int getAnalogOneAlertDelay() {
		return analogOneAlertDelay;
	}

	public void setAnalogOneAlertDelay(int analogOneAlertDelay) {
		this.analogOneAlertDelay = analogOneAlertDelay;
	}

	public String getAnalogOneAlertText() {
		return analogOneAlertText;
	}

	public void setAnalogOneAlertText(String analogOneAlertText) {
		this.analogOneAlertText = analogOneAlertText;
	}

	/**
	 * The analog relay flags use the is prefix, while the channel relay flags use
	 * getChannelOneSwitchRelay and getChannelTwoSwitchRelay.
	 */
	public boolean isAnalogRelais1() {
		return analogRelais1;
	}

	public void setAnalogRelais1(boolean analogRelais1) {
		this.analogRelais1 = analogRelais1;
	}

	public int getAnalogTwoType() {
		return analogTwoType;
	}

	public void setAnalogTwoType(int analogTwoType) {
		this.analogTwoType = analogTwoType;
	}

	public int getAnalogTwoValue() {
		return analogTwoValue;
	}

	public void setAnalogTwoValue(int analogTwoValue) {
		this.analogTwoValue = analogTwoValue;
	}

	public int getAnalogTwoLimMax() {
		return analogTwoLimMax;
	}

	public void setAnalogTwoLimMax(int analogTwoLimMax) {
		this.analogTwoLimMax = analogTwoLimMax;
	}

	public int getAnalogTwoLimMin() {
		return analogTwoLimMin;
	}

	public void setAnalogTwoLimMin(int analogTwoLimMin) {
		this.analogTwoLimMin = analogTwoLimMin;
	}

	public int getAnalogTwoAlertDelay() {
		return analogTwoAlertDelay;
	}

	public void setAnalogTwoAlertDelay(int analogTwoAlertDelay) {
		this.analogTwoAlertDelay = analogTwoAlertDelay;
	}

	public String getAnalogTwoAlertText() {
		return analogTwoAlertText;
	}

	public void setAnalogTwoAlertText(String analogTwoAlertText) {
		this.analogTwoAlertText = analogTwoAlertText;
	}

	public boolean isAnalogRelais2() {
		return analogRelais2;
	}

	public void setAnalogRelais2(boolean analogRelais2) {
		this.analogRelais2 = analogRelais2;
	}

	/**
	 * Kept as a plain int and saved under the Akku key; nothing here scales or checks it.
	 */
	public int getAkku() {
		return akku;
	}

	public void setAkku(int akku) {
		this.akku = akku;
	}

	public int getAlertDelayNet() {
		return alertDelayNet;
	}

	public void setAlertDelayNet(int alertDelayNet) {
		this.alertDelayNet = alertDelayNet;
	}

	public String getAlertNetText() {
		return alertNetText;
	}

	/**
	 * Saved under AlertNetText, next to AlertDelayNet, as the last plain field of data module 3.
	 */
	public void setAlertNetText(String alertNetText) {
		this.alertNetText = alertNetText;
	}
}
