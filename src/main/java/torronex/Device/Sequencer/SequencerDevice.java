/*
 * Keeps one Vario4 or Vario4.1 unit: seven setting groups, each built by init with this device and
 * then given its own init, plus identity data, passwords and the firmware block pause. save lets
 * every group put its keys into one map, adds the device's own keys and hands the map to
 * BasicDevice. Live values (analog values, relay flags, meter counts, time, temperature, and the
 * net, slave, info and state objects) exist only in memory. Event blocks that have been read are
 * collected through initEventData.
 */
package torronex.Device.Sequencer;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Device.MSL3.DeviceState;
import torronex.Device.MSL3.NetData;
import torronex.Device.MSL3.SlaveData;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/** Sequencer (Vario4 / Vario4.1), Modbus RTU oder Modbus TCP, Geraetetyp 22
 */
public class SequencerDevice extends BasicDevice {
	public static final int DEVICE_TYPE = 22;

	AnalogInput analogInput = null;
	DigitalAlert digitalAlert = null;
	DigitalImpuls digitalImpuls = null;
	GSMModem gsmModem = null;
	TCPData tcpData = null;
	TCPModul tcpModul = null;
	VarioData varioData = null;
	NetData netData = new NetData();
	SlaveData slaveData = new SlaveData();
	/**
	 * All-zero DeviceInfo until setDeviceInfo replaces it, so getDeviceInfo does not return null
	 * before the first read.
	 */
	DeviceInfo deviceInfo = new DeviceInfo(0, 0, 0, 0, 0);
	DeviceState deviceState = new DeviceState(0);

	/**
	 * Fixed sizes: four analog values, four meter counts, and eight internal and eight external
	 * relay flags. getAnalogValue has no setter, so its array is filled in place.
	 */
	int analogValue[] = new int[4];
	boolean relaisFlags[] = new boolean[8];
	boolean externRelaisFlags[] = new boolean[8];
	int meterCount[] = new int[4];
	String identifier = null;
	String serialNr = null;
	int version = 0;
	long time = 0;
	int tempAVG = 0;
	String password = null;
	String connectPassword = null;
	boolean vario41 = false;
	/**
	 * Loaded from the BlockWait key, with 100 when it is absent, as an int and widened to long.
	 */
	long blockWait = 100;

	ArrayList<EventData> eventData = new ArrayList<EventData>();
	ArrayList<EventData> lastEventData = new ArrayList<EventData>();

	/**
	 * Konstruktor fuer neues Device
	 */
	protected SequencerDevice(Address address, BasicDevice parentDevice) {
		super(address, parentDevice);
		init();
		this.deviceType = DEVICE_TYPE;
	}

	/**
	 * Konstruktor fuer Laden aus File
	 */
	public SequencerDevice(File file, HashMap<String, String> paraMap) throws Exception {
		super(file, paraMap);
		init();
		this.deviceType = DEVICE_TYPE;
	}

	/**
	 * Neues Device anlegen und in die Liste aufnehmen
	 */
	public static SequencerDevice createDevice(Address address, BasicDevice parentDevice, String name, int subType) {
		// subType is set before the device joins the list. As in the other factories, an exception
		// is printed and can leave a null result.
		SequencerDevice d = null;
		try {
			d = new SequencerDevice(address, parentDevice);
			d.setName(name);
			d.setSubType(subType);
			list().add(d);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	public void init() {
		super.init();
		// Each call of init builds new group objects and drops any state held in the old ones;
		// each group then runs its own init.
		analogInput = new AnalogInput(this);
		analogInput.init();
		digitalAlert = new DigitalAlert(this);
		digitalAlert.init();
		digitalImpuls = new DigitalImpuls(this);
		digitalImpuls.init();
		gsmModem = new GSMModem(this);
		gsmModem.init();
		tcpData = new TCPData(this);
		tcpData.init();
		tcpModul = new TCPModul(this);
		tcpModul.init();
		varioData = new VarioData(this);
		varioData.init();
		identifier = getParaString("Identifier");
		serialNr = getParaString("SerialNr");
		password = getParaString("Password");
		connectPassword = getParaString("ConnectPassword");
		// vario41 decides which name getDeviceTypeName returns, and save writes it back under the
		// Vario41 key.
		vario41 = getParaBoolean("Vario41");
		blockWait = getParaInt("BlockWait", 100);
	}

	public synchronized void save() throws Exception {
		if (!isDeleted) {
			OutputStreamWriter f = null;
			try {
				Charset charSet = Toolbox.getDefaultCharset();
				CharsetEncoder encoder = charSet.newEncoder();
				FileOutputStream fo = new FileOutputStream(getFile());
				f = new OutputStreamWriter(fo, encoder);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The groups write first and the device's own keys last, so if a group used one of
				// those keys, the device's value would win.
				analogInput.writeMap(map);
				digitalAlert.writeMap(map);
				digitalImpuls.writeMap(map);
				gsmModem.writeMap(map);
				tcpData.writeMap(map);
				tcpModul.writeMap(map);
				varioData.writeMap(map);
				map.put("Identifier", nvl(identifier));
				map.put("SerialNr", nvl(serialNr));
				map.put("Password", nvl(password));
				map.put("ConnectPassword", nvl(connectPassword));
				map.put("Vario41", vario41);
				map.put("BlockWait", blockWait);
				// Written directly into the device file; a failure is printed and not rethrown,
				// and only an error from close reaches the caller.
				super.save(f, map);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (f != null)
					f.close();
			}
		}
	}

	public String getDeviceTypeName() {
		if (vario41)
			return "Vario4.1";
		return "Vario4";
	}

	public boolean needDeviceAddress() {
		return true;
	}

	public boolean isDirectable() {
		return true;
	}

	public boolean isModemable() {
		return true;
	}

	public boolean isTCPable() {
		return true;
	}

	public void ringReceived() {
	}

	/**
	 * Ereignisse: eventData haelt alle gelesenen, lastEventData den zuletzt gelesenen Block
	 */
	public ArrayList<EventData> eventData() {
		return eventData;
	}

	public ArrayList<EventData> lastEventData() {
		return lastEventData;
	}

	/**
	 * lastEventData is replaced by this block alone. Listeners are notified with code 1510, the
	 * same code SV9Device uses for its events, and an empty block still clears lastEventData and
	 * notifies.
	 */
	public void initEventData(ArrayList<EventData> list) {
		lastEventData.clear();
		lastEventData.addAll(list);
		eventData.addAll(list);
		dataChanged(this, 1510);
	}

	public AnalogInput getAnalogInput() {
		return analogInput;
	}

	public DigitalAlert getDigitalAlert() {
		return digitalAlert;
	}

	public DigitalImpuls getDigitalImpuls() {
		return digitalImpuls;
	}

	public GSMModem getGSMModem() {
		return gsmModem;
	}

	public TCPData getTCPData() {
		return tcpData;
	}

	public TCPModul getTCPModul() {
		return tcpModul;
	}

	public VarioData getVarioData() {
		return varioData;
	}

	public NetData getNetData() {
		return netData;
	}

	public SlaveData getSlaveData() {
		return slaveData;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * Replaces the held object; callers that kept the previous DeviceInfo do not see the new
	 * values.
	 */
	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public DeviceState getDeviceState() {
		return deviceState;
	}

	public void setDeviceState(DeviceState deviceState) {
		this.deviceState = deviceState;
	}

	public int[] getAnalogValue() {
		return analogValue;
	}

	public boolean[] getRelaisFlags() {
		return relaisFlags;
	}

	public void setRelaisFlags(boolean[] relaisFlags) {
		this.relaisFlags = relaisFlags;
	}

	public boolean[] getExternRelaisFlags() {
		return externRelaisFlags;
	}

	public void setExternRelaisFlags(boolean[] externRelaisFlags) {
		this.externRelaisFlags = externRelaisFlags;
	}

	public int[] getMeterCount() {
		return meterCount;
	}

	/**
	 * Replaces the array reference without copying, so the caller's array becomes the device's
	 * live meter counts.
	 */
	public void setMeterCount(int[] meterCount) {
		this.meterCount = meterCount;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getSerialNr() {
		return serialNr;
	}

	public void setSerialNr(String serialNr) {
		this.serialNr = serialNr;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getTempAVG() {
		return tempAVG;
	}

	public void setTempAVG(int tempAVG) {
		this.tempAVG = tempAVG;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getConnectPassword() {
		return connectPassword;
	}

	/**
	 * Saved under ConnectPassword, separately from Password, and restored from that key by init.
	 */
	public void setConnectPassword(String connectPassword) {
		this.connectPassword = connectPassword;
	}

	public boolean isVario41() {
		return vario41;
	}

	public void setVario41(boolean vario41) {
		this.vario41 = vario41;
	}

	/**
	 * Pause in ms vor jedem Block beim Firmware-Update
	 */
	public long getBlockWait() {
		return blockWait;
	}
}
