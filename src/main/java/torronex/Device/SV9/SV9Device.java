/*
 * Holds the configuration, live status, load-profile rows, events and 15 parameter registers of
 * one SV9 unit. init loads the serial number, identifier, measure period and five telephone
 * numbers from the parameter map and rebuilds the parameter list. save writes these back together
 * with the SyncTime flag. Whole data blocks come in through initPeriodData and initEventData,
 * which append them to the running lists, keep the newest block separately and notify listeners
 * through dataChanged. Status values are set through plain setters and are not persisted.
 */
package torronex.Device.SV9;

import torronex.Address;
import torronex.DataRow;
import torronex.Device.Common.BasicDevice;
import torronex.Device.MSL3.SlaveData;
import torronex.Device.Sequencer.EventData;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

/** SV9 (PDU 09), Modbus RTU oder Modbus TCP, Geraetetyp 15
 */
public class SV9Device extends BasicDevice {
	public static final int DEVICE_TYPE = 15;
	public static final int TELEPHONE_COUNT = 5;

	/**
	 * time, firstPeriod and lastPeriod start at 0, change only through their setters and are not
	 * saved.
	 */
	long time = 0;
	long firstPeriod = 0;
	long lastPeriod = 0;
	/**
	 * The initial value 15 matches the fallback that init uses when MeasurePeriod is missing.
	 */
	int measurePeriod = 15;
	String serialNr = null;
	String identifier = null;
	int versionNr = 0;
	int sv9Type = 0;
	int deviceState = 0;
	int stateStg = 0;
	int errorInput = 0;
	boolean inputState[] = new boolean[3];
	int inputSpecialState[] = new int[2];
	int states[] = new int[11];
	boolean inputFlags[] = new boolean[2];
	boolean relaisFlags[] = new boolean[10];
	boolean relaisMaskFlags[] = new boolean[10];
	/**
	 * Stays -1 until setCurrentRelais is called, so it is not an array index before then.
	 */
	int currentRelais = -1;
	long lastPoll = 0;
	SV9OnlineData sv9OnlineData = new SV9OnlineData();
	SlaveData slaveData = new SlaveData();
	/**
	 * Filled by init from the keys Telephone_0 to Telephone_4 and written back under the same keys
	 * by save.
	 */
	String telephone[] = new String[TELEPHONE_COUNT];

	/**
	 * sv9Data collects every row read since the last clearDataLists, while lastSV9Data holds only
	 * the most recent block; the event lists below follow the same pattern.
	 */
	ArrayList<DataRow> sv9Data = new ArrayList<DataRow>();
	ArrayList<DataRow> lastSV9Data = new ArrayList<DataRow>();
	ArrayList<EventData> eventData = new ArrayList<EventData>();
	ArrayList<EventData> lastEventData = new ArrayList<EventData>();
	ArrayList<ParaData> paraData = new ArrayList<ParaData>();

	/**
	 * Konstruktor fuer neues Device
	 */
	protected SV9Device(Address address, BasicDevice parentDevice) {
		super(address, parentDevice);
		init();
		this.deviceType = DEVICE_TYPE;
	}

	/**
	 * Konstruktor fuer Laden aus File
	 */
	public SV9Device(File file, HashMap<String, String> paraMap) throws Exception {
		super(file, paraMap);
		init();
		this.deviceType = DEVICE_TYPE;
	}

	/**
	 * Neues Device anlegen und in die Liste aufnehmen
	 */
	public static SV9Device createDevice(Address address, BasicDevice parentDevice, String name) {
		// Exceptions are printed, not thrown, so the result can be null or a device that was not
		// added to the list.
		SV9Device d = null;
		try {
			d = new SV9Device(address, parentDevice);
			d.setName(name);
			list().add(d);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	public void init() {
		super.init();
		serialNr = getParaString("SerialNr");
		identifier = getParaString("Identifier");
		measurePeriod = getParaInt("MeasurePeriod", 15);
		for (int i = 0; i < TELEPHONE_COUNT; i++)
			telephone[i] = nvl(getParaString("Telephone_" + i));
		String names[] = { "Min 4mA", "Max 20mA", "Min NTC", "Max NTC", "Max I1", "Max I2", "Max I3" };
		// The list is cleared first so that a repeated init does not append a second set of 15
		// entries. The new entries are not valid, so none of them is written before initValue has
		// been called on it.
		paraData.clear();
		for (int r = 351; r <= 365; r++) {
			int i = r - 351;
			// Worked names: registers 351 to 357 take the seven names (351 is Min 4mA, 357 is Max
			// I3), 358 to 364 become Parameter 358 to Parameter 364, and 365 is Relaisstatus.
			paraData.add(new ParaData(r, i < names.length ? names[i] : (r == 365 ? "Relaisstatus" : "Parameter " + r)));
		}
	}

	public synchronized void save() throws Exception {
		if (!isDeleted) {
			OutputStreamWriter f = null;
			try {
				// Writes straight into the device file, with no temp file. A failure while writing
				// is printed and not passed on; only an error from close reaches the caller.
				f = new OutputStreamWriter(new FileOutputStream(getFile()), Toolbox.getDefaultCharset().newEncoder());
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("SerialNr", nvl(serialNr));
				map.put("Identifier", nvl(identifier));
				map.put("MeasurePeriod", measurePeriod);
				// Stores the value that isSyncTime reads from the parameter map, so SyncTime keeps
				// its loaded value, or true when the key is absent, on every save.
				map.put("SyncTime", isSyncTime());
				for (int i = 0; i < TELEPHONE_COUNT; i++)
					map.put("Telephone_" + i, nvl(telephone[i]));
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
		return "SV9";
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

	public File getRawDataFile() {
		// Creates the data folder under the work path when it is missing. The file name is
		// getCurrentTimeString with the yyyy_ pattern, followed by the device name and .zip.
		File file = new File(Toolbox.getWorkPath() + File.separator + "data");
		if (!file.exists()) {
			file.mkdir();
		}
		return new File(file, Toolbox.getCurrentTimeString("yyyy_") + getName() + ".zip");
	}

	/**
	 * Uhrzeit des Geraetes im Job stellen
	 */
	public boolean isSyncTime() {
		return getParaBoolean("SyncTime", true);
	}

	/**
	 * Nur aktive Geraete werden gepollt
	 */
	public boolean toPoll() {
		return isActive();
	}

	public void setPollReady() {
		// Records the wall-clock time of the finished poll in milliseconds; getLastPoll returns 0
		// until the first call.
		lastPoll = System.currentTimeMillis();
	}

	public long getLastPoll() {
		return lastPoll;
	}

	// ------------------------------------------------------------ Lastprofil

	public ArrayList<DataRow> sv9Data() {
		return sv9Data;
	}

	/**
	 * Zeilen mit from < Zeit <= till
	 */
	public ArrayList<DataRow> sv9Data(long from, long till) {
		// Consecutive windows such as (0,100] and (100,200] return each row exactly once. When
		// nothing matches, the result is an empty list, not null.
		ArrayList<DataRow> l = new ArrayList<DataRow>();
		for (DataRow r : sv9Data) {
			if (r.getTime() > from && r.getTime() <= till)
				l.add(r);
		}
		return l;
	}

	public ArrayList<DataRow> lastSV9Data() {
		return lastSV9Data;
	}

	/**
	 * Uebernimmt einen gelesenen Block; false, wenn er keine Zeilen hat.
	 */
	public boolean initPeriodData(ArrayList<DataRow> list) {
		if (list == null || list.isEmpty())
			return false;
		// The block replaces lastSV9Data but is appended to sv9Data, so a row delivered twice
		// appears twice there; listeners are told with code 1711.
		lastSV9Data.clear();
		lastSV9Data.addAll(list);
		sv9Data.addAll(list);
		dataChanged(this, 1711);
		return true;
	}

	public void clearDataLists() {
		sv9Data.clear();
		lastSV9Data.clear();
	}

	// ------------------------------------------------------------ Ereignisse

	public ArrayList<EventData> eventData() {
		return eventData;
	}

	public ArrayList<EventData> lastEventData() {
		return lastEventData;
	}

	/**
	 * Same pattern as initPeriodData but without the empty check: an empty list still clears
	 * lastEventData and notifies with 1510.
	 */
	public void initEventData(ArrayList<EventData> list) {
		lastEventData.clear();
		lastEventData.addAll(list);
		eventData.addAll(list);
		dataChanged(this, 1510);
	}

	// ------------------------------------------------------------ Parameter

	public ArrayList<ParaData> paraData() {
		return paraData;
	}

	/**
	 * Linear search over the entries built by init; returns null for any register outside 351 to
	 * 365.
	 */
	public ParaData getParaData(int registerID) {
		for (ParaData p : paraData) {
			if (p.getRegister().getID() == registerID)
				return p;
		}
		return null;
	}

	/**
	 * Returns the backing array, so writing an element changes what the next save stores.
	 */
	public String[] telephone() {
		return telephone;
	}

	// ------------------------------------------------------------ Werte

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getFirstPeriod() {
		return firstPeriod;
	}

	public void setFirstPeriod(long firstPeriod) {
		this.firstPeriod = firstPeriod;
	}

	public long getLastPeriod() {
		return lastPeriod;
	}

	public void setLastPeriod(long lastPeriod) {
		this.lastPeriod = lastPeriod;
	}

	public int getMeasurePeriod() {
		return measurePeriod;
	}

	public void setMeasurePeriod(int measurePeriod) {
		this.measurePeriod = measurePeriod;
	}

	public String getSerialNr() {
		return serialNr;
	}

	public void setSerialNr(String serialNr) {
		this.serialNr = serialNr;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public int getVersionNr() {
		return versionNr;
	}

	public void setVersionNr(int versionNr) {
		this.versionNr = versionNr;
	}

	public int getSv9Type() {
		return sv9Type;
	}

	public void setSv9Type(int sv9Type) {
		this.sv9Type = sv9Type;
	}

	public int getDeviceState() {
		return deviceState;
	}

	public void setDeviceState(int deviceState) {
		this.deviceState = deviceState;
	}

	public int getStateStg() {
		return stateStg;
	}

	public void setStateStg(int stateStg) {
		this.stateStg = stateStg;
	}

	public int getErrorInput() {
		return errorInput;
	}

	public void setErrorInput(int errorInput) {
		this.errorInput = errorInput;
	}

	/**
	 * The array getters return the live arrays, and the setters replace them without copying; a
	 * caller holding an old array no longer sees updates after a set.
	 */
	public boolean[] getInputState() {
		return inputState;
	}

	public void setInputState(boolean[] inputState) {
		this.inputState = inputState;
	}

	public int[] getInputSpecialState() {
		return inputSpecialState;
	}

	public void setInputSpecialState(int[] inputSpecialState) {
		this.inputSpecialState = inputSpecialState;
	}

	/**
	 * Zustand je Relais (0-3) aus dem Statusblock 328-333; setState und getStates teilen ein Feld.
	 */
	public int[] getStates() {
		return states;
	}

	public void setState(int[] states) {
		this.states = states;
	}

	public boolean[] getInputFlags() {
		return inputFlags;
	}

	public void setInputFlags(boolean[] inputFlags) {
		this.inputFlags = inputFlags;
	}

	public boolean[] getRelaisFlags() {
		return relaisFlags;
	}

	public void setRelaisFlags(boolean[] relaisFlags) {
		this.relaisFlags = relaisFlags;
	}

	public boolean[] getRelaisMaskFlags() {
		return relaisMaskFlags;
	}

	public void setRelaisMaskFlags(boolean[] relaisMaskFlags) {
		this.relaisMaskFlags = relaisMaskFlags;
	}

	public int getCurrentRelais() {
		return currentRelais;
	}

	public void setCurrentRelais(int currentRelais) {
		this.currentRelais = currentRelais;
	}

	public SV9OnlineData getSV9OnlineData() {
		return sv9OnlineData;
	}

	public void setSV9OnlineData(SV9OnlineData sv9OnlineData) {
		this.sv9OnlineData = sv9OnlineData;
	}

	/**
	 * There is no setter: the SlaveData object created with the device is the one that callers
	 * fill in.
	 */
	public SlaveData getSlaveData() {
		return slaveData;
	}
}
