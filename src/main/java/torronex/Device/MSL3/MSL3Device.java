/*
 * Models one MSL 3. Its settings are loaded from the device parameters in init and written back in
 * save, and its sub-objects are created on first use by their getters. The lists of period data,
 * events, program rows, day programs and trace entries grow as readers add to them. dataChanged
 * notes which configuration has been read and counts timeouts before telling the listeners.
 * addMSL3Data, the value history methods and getNextUniqueID are synchronized on the device.
 */
package torronex.Device.MSL3;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Device type 25: the MSL 3 data logger (Modbus RTU/TCP). It holds the settings, the logged period
 * data, events, program rows, M-Bus and Modbus configuration of one MSL 3 and saves the settings
 * as parameters. Readers and writers tell listeners which value changed through dataChanged.
 */
public class MSL3Device extends BasicDevice {

	/**
	 * These counts size the meter count and analog value arrays, and ANALOG_COUNT also limits the
	 * analog channel numbers that getAnalogChannel accepts to 31 through 42.
	 */
	public static final int DIGITAL_COUNT = 20;
	public static final int ANALOG_COUNT = 12;

	/**
	 * These defaults apply until init runs; after that each value comes from its parameter, and
	 * the setters keep it above 0.
	 */
	long maxTimeOut = 10000L;
	long dataTimeOut = 800L;
	long startTimeOut = 7000L;
	long updateTimeOut = 250L;
	long mBusTimeOut = 20000L;
	/**
	 * Hours per profile request; init and setBlockHours never let it drop to 0 or below.
	 */
	int blockHours = 24;
	boolean syncTime = true;
	/**
	 * Both fields start true. init reads SyncTime and LogMBusData with true as the fallback
	 * argument, and save writes them back.
	 */
	boolean logMBusData = true;

	String identifier;
	String serialNr;
	String password;
	String connectPassword;
	int version;
	long time;
	long lastSync;
	long firstPeriod;
	long lastPeriod;
	long lastCall;
	long lastEvent;
	int lastMBusBaud;
	int lastMBusParity;
	int lastMBusAddress;
	int modbusBaud;
	int modbusParity;
	boolean autoCorrect;
	boolean resistorCalib;
	int extAnalogAlertPeriod;
	int tempAVG;
	int nextUniqueID;
	/**
	 * Start register and count of the trace log read. They are not among the saved parameters, so
	 * a loaded device starts with these values.
	 */
	int holdingAddress = 15502;
	int holdingCount = 102;
	String tcpTestData;
	/**
	 * The memory dump array is held by reference, as it was set.
	 */
	byte[] memDump;
	int relaisTrigger1;
	int relaisTrigger2;
	int relaisTrigger3;
	int relaisTrigger4;

	/**
	 * There is one count per digital input, but only four meter constants and four power values.
	 */
	long[] meterCount = new long[DIGITAL_COUNT];
	int[] meterConst = new int[4];
	long[] power = new long[4];
	int[] analogValue = new int[ANALOG_COUNT];
	/**
	 * Eight internal and eight external relay flags; the setters replace the arrays rather than
	 * their contents.
	 */
	boolean[] relaisFlags = new boolean[8];
	boolean[] externRelaisFlags = new boolean[8];

	/** Per analog channel, then per power channel: the values read, as {time, value}. */
	ArrayList<ArrayList<long[]>> analogHistory;
	ArrayList<ArrayList<long[]>> powerHistory;

	/**
	 * Set by dataChanged when the matching configuration has been read; nothing in this class
	 * clears them.
	 */
	boolean readAnalog;
	boolean readDigital;
	boolean readMBus;
	boolean readModbus;
	/**
	 * Counts type 9999 notices since the last reset, and is compared with getMaxTimeOutErrors.
	 */
	int timeOutErrorCount;

	/**
	 * These are null until their getter first runs, and init and save reach them only through the
	 * getters.
	 */
	DigitalImpuls digitalImpuls;
	DigitalAlert digitalAlert;
	AnalogInput analogInput;
	MSL3MBusConfig mBusConfig;
	MSL3ModbusConfig modbusConfig;
	MSL3ChannelConfig channelConfig;
	GSMModem gsmModem;
	GPRSModem gprsModem;
	TCPData tcpData;
	TCPModul tcpModul;
	Resistor resistor;
	NetData netData;
	ModemData modemData;
	DeviceInfo deviceInfo;
	DeviceState deviceState;
	SlaveData slaveData;

	/**
	 * Created on first access by their list methods.
	 */
	ArrayList<MSL3Data> msl3DataList;
	ArrayList<EventData> eventDataList;
	ArrayList<EventData> lastEventDataList;
	ArrayList<ProgramRow> programRowList;
	ArrayList<DayProgram> dayProgramList;
	ArrayList<HoldingData> holdingDataList;

	/**
	 * Runs init, so a new device starts with its parameter values or the defaults.
	 */
	protected MSL3Device(Address address, BasicDevice parentDevice) {
		super(address, parentDevice);
		deviceType = 25;
		init();
		deviceType = 25;
	}

	/**
	 * Loads the device from its parameter file, then runs init as the other constructor does.
	 */
	public MSL3Device(File file, HashMap<String, String> paras) throws Exception {
		super(file, paras);
		deviceType = 25;
		init();
	}

	/**
	 * Registers the new device in list(). On an exception it prints the trace and returns null if
	 * construction failed, or the device, unlisted, if a later step failed.
	 */
	public static MSL3Device createDevice(Address address, BasicDevice parentDevice, String name, int subType) {
		MSL3Device d = null;
		try {
			d = new MSL3Device(address, parentDevice);
			d.setName(name);
			d.setSubType(subType);
			list().add(d);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	public String getDeviceTypeName() {
		return "MSL 3";
	}

	/**
	 * Five timeouts make hasMaxTimeOutErrorCount true.
	 */
	public int getMaxTimeOutErrors() {
		return 5;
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

	/**
	 * Reads the parameters. The sub-objects are built before the channel configuration, whose
	 * constructor reads them.
	 */
	public void init() {
		super.init();
		identifier = getParaString("Kennungstext");
		serialNr = getParaString("SerialNr");
		password = getParaString("Password");
		connectPassword = getParaString("ConnectPassword");
		version = getParaInt("VersionNr");
		syncTime = getParaBoolean("SyncTime", true);
		logMBusData = getParaBoolean("LogMBusData", true);
		maxTimeOut = getParaLongDefaultOnZero("maxTimeOut", 10000L);
		dataTimeOut = getParaLongDefaultOnZero("dataTimeOut", 800L);
		startTimeOut = getParaLongDefaultOnZero("startTimeOut", 7000L);
		updateTimeOut = getParaLongDefaultOnZero("updateTimeOut", 250L);
		mBusTimeOut = getParaLongDefaultOnZero("mBusTimeOut", 20000L);
		blockHours = getParaInt("BlockHours", 24);
		// A BlockHours of 0 or less falls back to 24, so a profile request always covers some
		// hours.
		if (blockHours <= 0) blockHours = 24;
		lastMBusBaud = getParaInt("LastMBusBaud", 2400);
		lastMBusParity = getParaInt("LastMBusParity");
		modbusBaud = getParaInt("ModbusBaud");
		modbusParity = getParaInt("ModbusParity");
		// save writes this counter back, so the IDs handed out by getNextUniqueID carry on after a
		// reload.
		nextUniqueID = getParaInt("NextUniqueID", 1000);
		extAnalogAlertPeriod = getParaInt("ExtAnalogAlertPeriod");
		relaisTrigger1 = getParaInt("RelaisTrigger1");
		relaisTrigger2 = getParaInt("RelaisTrigger2");
		relaisTrigger3 = getParaInt("RelaisTrigger3");
		relaisTrigger4 = getParaInt("RelaisTrigger4");
		for (int i = 0; i < meterConst.length; i++) {
			meterConst[i] = getParaInt("MeterConst_" + i);
		}
		// updateFile is not declared in this class, so it comes from the base class; it is loaded
		// and saved with the other parameters.
		this.updateFile = getParaString("UpdateFile");

		// Each getter creates its sub-object if needed, before init loads that object's part of
		// the parameters.
		getDigitalImpuls().init();
		getDigitalAlert().init();
		getAnalogInput().init();
		getMBusConfig().init();
		getModbusConfig().init();
		getGSMModem().init();
		getTCPData().init();
		getTCPModul().init();
		getResistor().init();
		// The list is rebuilt from scratch, and a day gets a DayProgram only when DayProgram_<day>
		// holds text, so running init again does not double the entries.
		dayPrograms().clear();
		for (int i = 0; i < 7; i++) {
			String p = getParaString("DayProgram_" + i);
			if (p != null && p.length() > 0) {
				dayPrograms().add(new DayProgram(this, i));
			}
		}
		getChannelConfig().initConfig();
		int period = getParaInt("Period");
		// Only a positive Period replaces the channel configuration's own period.
		if (period > 0) getChannelConfig().setPeriod(period);
	}

	public synchronized void save() throws Exception {
		// A device without a name is refused before any file is touched.
		if (getName() == null || getName().trim().length() == 0) {
			throw new Exception("Name is null");
		}
		// A deleted device is not written, and no error is raised.
		if (isDeleted) return;
		OutputStreamWriter f = null;
		boolean written = false;
		try {
			Charset charSet = Toolbox.getDefaultCharset();
			CharsetEncoder encoder = charSet.newEncoder();
			// Writes go to the temporary file first, and the settings file is replaced only after
			// a complete write.
			FileOutputStream fo = new FileOutputStream(getTempFile());
			f = new OutputStreamWriter(fo, encoder);
			// The keys are the same ones init reads, so a save followed by init gives back these
			// settings.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Kennungstext", nvl(identifier));
			map.put("SerialNr", nvl(serialNr));
			map.put("Password", nvl(password));
			map.put("ConnectPassword", nvl(connectPassword));
			map.put("VersionNr", version);
			map.put("SyncTime", syncTime);
			map.put("LogMBusData", logMBusData);
			map.put("maxTimeOut", maxTimeOut);
			map.put("dataTimeOut", dataTimeOut);
			map.put("startTimeOut", startTimeOut);
			map.put("updateTimeOut", updateTimeOut);
			map.put("mBusTimeOut", mBusTimeOut);
			map.put("BlockHours", blockHours);
			map.put("LastMBusBaud", lastMBusBaud);
			map.put("LastMBusParity", lastMBusParity);
			map.put("ModbusBaud", modbusBaud);
			map.put("ModbusParity", modbusParity);
			map.put("NextUniqueID", nextUniqueID);
			map.put("ExtAnalogAlertPeriod", extAnalogAlertPeriod);
			map.put("RelaisTrigger1", relaisTrigger1);
			map.put("RelaisTrigger2", relaisTrigger2);
			map.put("RelaisTrigger3", relaisTrigger3);
			map.put("RelaisTrigger4", relaisTrigger4);
			for (int i = 0; i < meterConst.length; i++) {
				map.put("MeterConst_" + i, meterConst[i]);
			}
			map.put("UpdateFile", nvl(updateFile));
			// Saved from the channel configuration; init passes it back through setPeriod only
			// when it is positive.
			map.put("Period", getChannelConfig().getPeriod());
			// Each sub-object adds its own keys, then come the day programs, which hold only the
			// days that exist.
			getDigitalImpuls().writeMap(map);
			getDigitalAlert().writeMap(map);
			getAnalogInput().writeMap(map);
			getMBusConfig().writeMap(map);
			getModbusConfig().writeMap(map);
			getGSMModem().writeMap(map);
			getTCPData().writeMap(map);
			getTCPModul().writeMap(map);
			getResistor().writeMap(map);
			for (DayProgram d : dayPrograms()) {
				d.writeMap(map);
			}
			super.save(f, map);
			// Reached only when super.save returns normally.
			written = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The writer is closed even after an error; an exception from close leaves save
			// without replacing the file.
			if (f != null) f.close();
		}
		try {
			// An empty or missing temporary file never replaces the settings file. The old file is
			// deleted first, so the rename has no existing target.
			if (written && getTempFile().exists() && getTempFile().length() > 0) {
				if (getFile().exists()) getFile().delete();
				getTempFile().renameTo(getFile());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Notes which configuration has been read from the device and counts failed reads (9999),
	 * then tells the listeners.
	 */
	public void dataChanged(Object source, int type) {
		// Type 9999 counts a timeout; 1700 marks the digital and analog settings as read, 1750 the
		// M-Bus settings and 3300 the Modbus settings. Every type goes on to the listeners.
		if (type == 9999) timeOutErrorCount++;
		if (type == 1700) readDigital = readAnalog = true;
		if (type == 1750) readMBus = true;
		if (type == 3300) readModbus = true;
		super.dataChanged(source, type);
	}

	public void resetTimeOutErrorCount() {
		timeOutErrorCount = 0;
	}

	public boolean hasMaxTimeOutErrorCount() {
		// Example: five 9999 notices since the last reset make this true.
		return timeOutErrorCount >= getMaxTimeOutErrors();
	}

	// ---- sub-objects --------------------------------------------------------------------------

	public int getDigitalCount() {
		return DIGITAL_COUNT;
	}

	public int getAnalogCount() {
		return ANALOG_COUNT;
	}

	public DigitalImpuls getDigitalImpuls() {
		if (digitalImpuls == null) digitalImpuls = new DigitalImpuls(this);
		return digitalImpuls;
	}

	public DigitalAlert getDigitalAlert() {
		if (digitalAlert == null) digitalAlert = new DigitalAlert(this);
		return digitalAlert;
	}

	public AnalogInput getAnalogInput() {
		if (analogInput == null) analogInput = new AnalogInput(this);
		return analogInput;
	}

	public MSL3MBusConfig getMBusConfig() {
		if (mBusConfig == null) mBusConfig = new MSL3MBusConfig(this);
		return mBusConfig;
	}

	public MSL3ModbusConfig getModbusConfig() {
		if (modbusConfig == null) modbusConfig = new MSL3ModbusConfig(this);
		return modbusConfig;
	}

	public MSL3ChannelConfig getChannelConfig() {
		// Even when getChannelConfig is the first getter called, the sub-objects that the channel
		// configuration reads already exist when it is built.
		if (channelConfig == null) {
			getDigitalImpuls();
			getAnalogInput();
			getMBusConfig();
			getModbusConfig();
			channelConfig = new MSL3ChannelConfig(this);
		}
		return channelConfig;
	}

	public GSMModem getGSMModem() {
		if (gsmModem == null) gsmModem = new GSMModem(this);
		return gsmModem;
	}

	public GPRSModem getGPRSModem() {
		if (gprsModem == null) gprsModem = new GPRSModem();
		return gprsModem;
	}

	public TCPData getTCPData() {
		if (tcpData == null) tcpData = new TCPData(this);
		return tcpData;
	}

	public TCPModul getTCPModul() {
		if (tcpModul == null) tcpModul = new TCPModul(this);
		return tcpModul;
	}

	public Resistor getResistor() {
		if (resistor == null) resistor = new Resistor(this);
		return resistor;
	}

	public NetData getNetData() {
		// NetData, ModemData and SlaveData are created empty on first use and are not part of the
		// saved parameters.
		if (netData == null) netData = new NetData();
		return netData;
	}

	public ModemData getModemData() {
		if (modemData == null) modemData = new ModemData();
		return modemData;
	}

	public DeviceInfo getDeviceInfo() {
		// A device whose info was never read reports all zeros.
		if (deviceInfo == null) deviceInfo = new DeviceInfo(0, 0, 0, 0, 0);
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public DeviceState getDeviceState() {
		if (deviceState == null) deviceState = new DeviceState(0);
		return deviceState;
	}

	public void setDeviceState(DeviceState deviceState) {
		this.deviceState = deviceState;
	}

	public SlaveData getSlaveData() {
		if (slaveData == null) slaveData = new SlaveData();
		return slaveData;
	}

	/** The analog channel with the given channel number (31 + position), or null. */
	public MSL3AnalogChannel getAnalogChannel(int channelNr) {
		// Example: channel 31 gives position 0 and 42 gives 11, while 30 and 43 give null. Each
		// call builds a new view.
		int pos = channelNr - 31;
		if (pos < 0 || pos >= getAnalogCount()) return null;
		return new MSL3AnalogChannel(getAnalogInput(), pos);
	}

	public synchronized int getNextUniqueID() {
		// The counter is incremented before it is returned, so with the counter at 1000 the first
		// ID is 1001. Because the method is synchronized, two callers never get the same ID from
		// this device.
		nextUniqueID++;
		return nextUniqueID;
	}

	// ---- lists ---------------------------------------------------------------------------------

	public ArrayList<MSL3Data> msl3Data() {
		if (msl3DataList == null) msl3DataList = new ArrayList<MSL3Data>();
		return msl3DataList;
	}

	/** Rows with from < time <= till; both 0 gives the whole list. */
	public ArrayList<MSL3Data> msl3Data(long from, long till) {
		// The start is excluded and the end included: from 1000 till 2000 keeps times 1001 through
		// 2000. With both at 0 the live list itself is returned.
		if (from == 0L && till == 0L) return msl3Data();
		ArrayList<MSL3Data> list = new ArrayList<MSL3Data>();
		for (MSL3Data d : msl3Data()) {
			if (d.getTime() > from && d.getTime() <= till) list.add(d);
		}
		return list;
	}

	/**
	 * Adds the rows from..till (both included) whose time is not held yet, keeps the list in time
	 * order and returns the rows added, in time order.
	 */
	public synchronized ArrayList<MSL3Data> addMSL3Data(ArrayList<MSL3Data> list, long from, long till) {
		ArrayList<MSL3Data> added = new ArrayList<MSL3Data>();
		// A null list adds nothing and returns an empty list.
		if (list == null) return added;
		java.util.HashSet<Long> times = new java.util.HashSet<Long>();
		// These are the times already held. The set's add returns false for them, which skips both
		// old times and repeats within the new list, so the first row with a given time wins.
		for (MSL3Data d : msl3Data()) times.add(d.getTime());
		for (MSL3Data d : list) {
			if (d.getTime() >= from && d.getTime() <= till && times.add(d.getTime())) {
				added.add(d);
			}
		}
		java.util.Comparator<MSL3Data> byTime = java.util.Comparator.comparingLong(MSL3Data::getTime);
		// Sorting both lists keeps the held data in time order, whatever the order of the input.
		added.sort(byTime);
		msl3Data().addAll(added);
		msl3Data().sort(byTime);
		return added;
	}

	public ArrayList<EventData> eventData() {
		if (eventDataList == null) eventDataList = new ArrayList<EventData>();
		return eventDataList;
	}

	public ArrayList<EventData> lastEventData() {
		if (lastEventDataList == null) lastEventDataList = new ArrayList<EventData>();
		return lastEventDataList;
	}

	/** Appends the events read to the list of all events and keeps them as the last ones read. */
	public void initEventData(ArrayList<EventData> list) {
		// The last-read list is replaced while the full list keeps growing; nothing checks for
		// events already held.
		lastEventData().clear();
		lastEventData().addAll(list);
		eventData().addAll(list);
	}

	public ArrayList<ProgramRow> programRows() {
		if (programRowList == null) programRowList = new ArrayList<ProgramRow>();
		return programRowList;
	}

	public ArrayList<DayProgram> dayPrograms() {
		if (dayProgramList == null) dayProgramList = new ArrayList<DayProgram>();
		return dayProgramList;
	}

	public DayProgram getDayProgram(int day) {
		// The result is null when no day program exists for that day, because init creates one
		// only for days with a stored program.
		for (DayProgram d : dayPrograms()) {
			if (d.getDay() == day) return d;
		}
		return null;
	}

	public ArrayList<HoldingData> holdingList() {
		if (holdingDataList == null) holdingDataList = new ArrayList<HoldingData>();
		return holdingDataList;
	}

	// ---- values --------------------------------------------------------------------------------

	public long[] getMeterCount() {
		// Returns the array itself, so callers can change the counts in place; setMeterCount swaps
		// the reference.
		return meterCount;
	}

	public void setMeterCount(long[] meterCount) {
		this.meterCount = meterCount;
	}

	public int[] getMeterConst() {
		return meterConst;
	}

	public void setMeterConst(int[] meterConst) {
		this.meterConst = meterConst;
	}

	public long[] getPower() {
		return power;
	}

	/**
	 * The current analog readings are held in place in an array of 12, separate from the history
	 * lists.
	 */
	public int[] getAnalogValue() {
		return analogValue;
	}

	public synchronized void addAnalogValue(int index, int value) {
		// Creates the per-channel lists on first use. The index must be 0 to 11, and the int value
		// widens to long.
		history(analogHistory = analogHistory == null ? newHistory(ANALOG_COUNT) : analogHistory, index, value);
	}

	public synchronized void addPowerValue(int index, long value) {
		// There are four power channels, so the index must be 0 to 3.
		history(powerHistory = powerHistory == null ? newHistory(4) : powerHistory, index, value);
	}

	/** The values read for one analog channel as {time, value}, oldest first. */
	public synchronized ArrayList<long[]> analogValues(int index) {
		if (analogHistory == null) analogHistory = newHistory(ANALOG_COUNT);
		// Returns a copy of the list, so later additions do not show in it, but the {time, value}
		// arrays inside are shared.
		return new ArrayList<long[]>(analogHistory.get(index));
	}

	/** The values read for one power channel as {time, value}, oldest first. */
	public synchronized ArrayList<long[]> powerValues(int index) {
		if (powerHistory == null) powerHistory = newHistory(4);
		return new ArrayList<long[]>(powerHistory.get(index));
	}

	/**
	 * One empty list per channel, so get(index) works for every index in range before any value
	 * arrives.
	 */
	private static ArrayList<ArrayList<long[]>> newHistory(int count) {
		ArrayList<ArrayList<long[]>> h = new ArrayList<ArrayList<long[]>>();
		for (int i = 0; i < count; i++) h.add(new ArrayList<long[]>());
		return h;
	}

	private static void history(ArrayList<ArrayList<long[]>> h, int index, long value) {
		// An index outside the channel count throws IndexOutOfBoundsException from get.
		ArrayList<long[]> l = h.get(index);
		// Each value is stamped with the local time at which it is added.
		l.add(new long[] { System.currentTimeMillis(), value });
		// Keeps at most 10000 entries per channel by dropping the oldest.
		if (l.size() > 10000) l.remove(0);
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

	public int getRelaisTrigger1() {
		return relaisTrigger1;
	}

	public void setRelaisTrigger1(int relaisTrigger1) {
		this.relaisTrigger1 = relaisTrigger1;
	}

	public int getRelaisTrigger2() {
		return relaisTrigger2;
	}

	public void setRelaisTrigger2(int relaisTrigger2) {
		this.relaisTrigger2 = relaisTrigger2;
	}

	public int getRelaisTrigger3() {
		return relaisTrigger3;
	}

	public void setRelaisTrigger3(int relaisTrigger3) {
		this.relaisTrigger3 = relaisTrigger3;
	}

	public int getRelaisTrigger4() {
		return relaisTrigger4;
	}

	public void setRelaisTrigger4(int relaisTrigger4) {
		this.relaisTrigger4 = relaisTrigger4;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getLastSync() {
		return lastSync;
	}

	public void setLastSync(long lastSync) {
		this.lastSync = lastSync;
	}

	public boolean isSyncTime() {
		return syncTime;
	}

	public void setSyncTime(boolean syncTime) {
		this.syncTime = syncTime;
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

	public long getLastCall() {
		return lastCall;
	}

	public void setLastCall(long lastCall) {
		this.lastCall = lastCall;
	}

	public long getLastEvent() {
		return lastEvent;
	}

	public void setLastEvent(long lastEvent) {
		this.lastEvent = lastEvent;
	}

	public int getLastMBusBaud() {
		return lastMBusBaud;
	}

	public void setLastMBusBaud(int lastMBusBaud) {
		this.lastMBusBaud = lastMBusBaud;
	}

	public int getLastMBusParity() {
		return lastMBusParity;
	}

	public void setLastMBusParity(int lastMBusParity) {
		this.lastMBusParity = lastMBusParity;
	}

	public int getLastMBusAddress() {
		return lastMBusAddress;
	}

	public void setLastMBusAddress(int lastMBusAddress) {
		this.lastMBusAddress = lastMBusAddress;
	}

	public int getModbusBaud() {
		return modbusBaud;
	}

	public void setModbusBaud(int modbusBaud) {
		this.modbusBaud = modbusBaud;
	}

	public int getModbusParity() {
		return modbusParity;
	}

	public void setModbusParity(int modbusParity) {
		this.modbusParity = modbusParity;
	}

	public boolean isAutoCorrect() {
		return autoCorrect;
	}

	public void setAutoCorrect(boolean autoCorrect) {
		this.autoCorrect = autoCorrect;
	}

	public boolean isResistorCalib() {
		return resistorCalib;
	}

	public void setResistorCalib(boolean resistorCalib) {
		this.resistorCalib = resistorCalib;
	}

	public int getExtAnalogAlertPeriod() {
		return extAnalogAlertPeriod;
	}

	public void setExtAnalogAlertPeriod(int extAnalogAlertPeriod) {
		this.extAnalogAlertPeriod = extAnalogAlertPeriod;
	}

	public int getTempAVG() {
		return tempAVG;
	}

	public void setTempAVG(int tempAVG) {
		this.tempAVG = tempAVG;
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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getConnectPassword() {
		return connectPassword;
	}

	public void setConnectPassword(String connectPassword) {
		this.connectPassword = connectPassword;
	}

	/** The firmware version read from register 380; channel numbering follows it. */
	public void setVersion(int version) {
		this.version = version;
	}

	public int getSoftwareVersion() {
		// Gives the version stored by setVersion or loaded from VersionNr.
		return version;
	}

	public String getTcpTestData() {
		return tcpTestData;
	}

	public void setTcpTestData(String tcpTestData) {
		this.tcpTestData = tcpTestData;
	}

	public byte[] getMemDump() {
		return memDump;
	}

	public void setMemDump(byte[] memDump) {
		this.memDump = memDump;
	}

	public int getHoldingAddress() {
		return holdingAddress;
	}

	public void setHoldingAddress(int holdingAddress) {
		this.holdingAddress = holdingAddress;
	}

	public int getHoldingCount() {
		return holdingCount;
	}

	public void setHoldingCount(int holdingCount) {
		this.holdingCount = holdingCount;
	}

	public boolean logMBusData() {
		return logMBusData;
	}

	public void setLogMBusData(boolean logMBusData) {
		this.logMBusData = logMBusData;
	}

	public boolean hasReadAnalog() {
		return readAnalog;
	}

	public boolean hasReadDigital() {
		return readDigital;
	}

	public boolean hasReadMBus() {
		return readMBus;
	}

	public boolean hasReadModbus() {
		return readModbus;
	}

	// ---- time-outs -----------------------------------------------------------------------------

	public long getMaxTimeOut() {
		return maxTimeOut;
	}

	public void setMaxTimeOut(long maxTimeOut) {
		// A value of 0 or below is ignored and the old timeout stays; the other timeout setters
		// work the same way.
		if (maxTimeOut > 0) this.maxTimeOut = maxTimeOut;
	}

	public long getDataTimeOut() {
		return dataTimeOut;
	}

	public void setDataTimeOut(long dataTimeOut) {
		if (dataTimeOut > 0) this.dataTimeOut = dataTimeOut;
	}

	public long getStartTimeOut() {
		return startTimeOut;
	}

	public void setStartTimeOut(long startTimeOut) {
		if (startTimeOut > 0) this.startTimeOut = startTimeOut;
	}

	public long getUpdateTimeOut() {
		return updateTimeOut;
	}

	public void setUpdateTimeOut(long updateTimeOut) {
		if (updateTimeOut > 0) this.updateTimeOut = updateTimeOut;
	}

	public long getMBusTimeOut() {
		return mBusTimeOut;
	}

	public void setMBusTimeOut(long mBusTimeOut) {
		if (mBusTimeOut > 0) this.mBusTimeOut = mBusTimeOut;
	}

	/** Hours of load profile asked for in one request; 24 or more means one day. */
	public int getBlockHours() {
		return blockHours;
	}

	public void setBlockHours(int blockHours) {
		// A value of 0 or below keeps the old block size.
		if (blockHours > 0) this.blockHours = blockHours;
	}
}
