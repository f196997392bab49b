/*
 * Keeps the state of an OptoLog logger. Readers decode device replies into it through the init...
 * and set... methods, and most of these then call dataChanged with a CHANGE_ code so listening
 * panels refresh. Timestamps are rebuilt from the date bytes of the MSL reply. The settings that
 * persist (identifier, serial, version, interval, update file, timeouts) are read back in init and
 * written by save through a temp file.
 */
package torronex.Device.OptoLog;

import torronex.Address;
import torronex.DataRow;
import torronex.Device.Common.BasicDevice;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * OptoLog peak-demand logger (device type 9): eight loads switched off and on by the measured
 * demand of a pulse input; spoken to with the long frame of the MSL family. Holds what its readers
 * fetched (system and load parameters, online value, flags, counters, clock, day periods, switch
 * statistics) and tells the panels through dataChanged which value changed.
 */
public class OptoLogDevice extends BasicDevice {

	/**
	 * Passed to dataChanged so listeners can tell which value was just updated.
	 */
	public static final int CHANGE_TIME = 11;
	public static final int CHANGE_FIRSTPERIOD = 12;
	public static final int CHANGE_LASTPERIOD = 13;
	public static final int CHANGE_VERSIONNR = 15;
	public static final int CHANGE_DEL_PERIOD = 16;
	public static final int CHANGE_FLAG_RELAIS = 17;
	public static final int CHANGE_FLAG_INPUT = 18;
	public static final int CHANGE_FLAG_SYNCHRON = 19;
	public static final int CHANGE_METERCOUNT = 20;
	public static final int CHANGE_DEL_METERCOUNT = 21;
	public static final int CHANGE_IDENTIFIER = 22;
	public static final int CHANGE_ADDRESS = 23;
	public static final int CHANGE_DATA_WRITE = 24;
	public static final int CHANGE_TEMP = 25;
	public static final int CHANGE_DAYPERIOD = 26;
	public static final int CHANGE_SYSPARA = 28;
	public static final int CHANGE_SWITCHDATA = 29;
	public static final int CHANGE_ONLINE = 31;
	public static final int CHANGE_LOADPARA = 32;
	public static final int CHANGE_LOADNAME = 33;
	public static final int CHANGE_SERIAL = 34;
	public static final int CHANGE_DATE_WRITE = 35;

	/** The unit of the demand values, as the system parameters last gave it. */
	public static String unit = "kW";

	int interval = 15;
	int versionNr = 0;
	long time = 0;
	long firstPeriod = 0;
	long lastPeriod = 0;
	/**
	 * Indexed 0-7 by load; the setters below replace these arrays without copying them.
	 */
	boolean[] relaisFlags = new boolean[8];
	boolean[] inputFlags = new boolean[8];
	boolean[] synchronFlags = new boolean[8];
	int[] meterCount = new int[8];
	String identifier = null;
	String serialNr = null;
	SysPara sysPara = null;
	LoadPara[] loadPara = new LoadPara[8];
	LoadName loadName = null;
	OnlineValue onlineValue = null;
	/**
	 * Every decoded day row is kept here, while lastDayPeriodData only exists once
	 * initDayPeriodData has run and stays null before then.
	 */
	ArrayList<DataRow> dayPeriodData = new ArrayList<DataRow>();
	ArrayList<DataRow> lastDayPeriodData = null;
	ArrayList<SwitchData> switchDataList = new ArrayList<SwitchData>();

	protected OptoLogDevice(Address address, BasicDevice parentDevice) {
		super(address, parentDevice);
		init();
		deviceType = 9;
	}

	public OptoLogDevice(File file, HashMap<String, String> paraMap) throws Exception {
		super(file, paraMap);
		init();
		deviceType = 9;
	}

	/**
	 * Erzeugt ein OptoLogDevice.
	 * @return null if construction fails; only a created device is added to the device list.
	 */
	public static OptoLogDevice createDevice(Address address, BasicDevice parentDevice, String name) {
		// Exceptions are printed, not thrown; if setName or the list add fails, the constructed
		// device is still returned.
		OptoLogDevice d = null;
		try {
			d = new OptoLogDevice(address, parentDevice);
			d.setName(name);
			list().add(d);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	@Override
	public String getDeviceTypeName() {
		return "OptoLog";
	}

	@Override
	public int getMaxTimeOutErrors() {
		return 5;
	}

	@Override
	public boolean needDeviceAddress() {
		return true;
	}

	@Override
	public boolean isDirectable() {
		return true;
	}

	@Override
	public boolean isModemable() {
		return true;
	}

	@Override
	public boolean isTCPable() {
		return true;
	}

	@Override
	public void ringReceived() {
	}

	/** The measuring period in minutes (15 or 60). */
	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getFirstPeriod() {
		return firstPeriod;
	}

	public long getLastPeriod() {
		return lastPeriod;
	}

	/**
	 * Bytes 7-13: day, month, century, year in century, hour, minute, second.
	 */
	long readTime(OptoLogPara para, boolean gmt) {
		// clear() resets all fields first, so milliseconds are zero and no field keeps the current
		// time.
		Calendar c = gmt ? Toolbox.getGMTCalendar() : Calendar.getInstance();
		c.clear();
		// The year is century times 100 plus the year in the century; the month byte is 1-based,
		// while Calendar's month is 0-based, hence the minus 1.
		c.set(para.getByteAsChar(9) * 100 + para.getByteAsChar(10), para.getByteAsChar(8) - 1,
				para.getByteAsChar(7), para.getByteAsChar(11), para.getByteAsChar(12), para.getByteAsChar(13));
		return c.getTimeInMillis();
	}

	/** The device clock, read as GMT. */
	public void initTime(OptoLogPara para) {
		// The device clock is always read as GMT; the period stamps decide their own zone by byte
		// 14.
		time = readTime(para, true);
		dataChanged(this, CHANGE_TIME);
	}

	/** The first stored period; byte 14 = 0 marks a GMT stamp, else local time. */
	public void initFirstPeriod(OptoLogPara para) {
		firstPeriod = readTime(para, para.getByteAsChar(14) == 0);
		dataChanged(this, CHANGE_FIRSTPERIOD);
	}

	public void initLastPeriod(OptoLogPara para) {
		lastPeriod = readTime(para, para.getByteAsChar(14) == 0);
		dataChanged(this, CHANGE_LASTPERIOD);
	}

	/**
	 * One day of period data (reply to command '+'): from byte 7 day, month, century, year (GMT),
	 * then the impulses of load input 1 of each period of the day in order, two bytes each
	 * (0xFFFF = no value). The n-th value ends at (n+1) * interval after midnight. Rows after from
	 * go into both lists.
	 */
	public void initDayPeriodData(OptoLogPara para, long from) {
		// Created once and never emptied here, so rows from several calls pile up.
		if (lastDayPeriodData == null) {
			lastDayPeriodData = new ArrayList<DataRow>();
		}
		Calendar c = Toolbox.getGMTCalendar();
		c.clear();
		c.set(para.getByteAsChar(9) * 100 + para.getByteAsChar(10), para.getByteAsChar(8) - 1,
				para.getByteAsChar(7));
		long day = c.getTimeInMillis();
		// Seven bytes before the values are taken off and each value takes two bytes: at a
		// 15-minute interval, 96 values need a data length of 199.
		int count = (para.getDataLength() - 3 - 4) / 2;
		for (int i = 0; i < count; i++) {
			int v = para.getShort(11 + i * 2);
			// The first value (i 0) of a 15-minute interval ends 15 minutes after midnight GMT.
			long t = day + (i + 1) * interval * 60000L;
			// Values marked 0xFFFF and periods ending at or before from are skipped.
			if (v != 0xFFFF && t > from) {
				DataRow row = new DataRow(t, 1);
				row.setRow(0, 0, v);
				// The same DataRow object goes into both lists, so changing it in one shows in the
				// other.
				dayPeriodData.add(row);
				lastDayPeriodData.add(row);
			}
		}
	}

	public ArrayList<DataRow> optoLogDayPeriodData() {
		return dayPeriodData;
	}

	public ArrayList<DataRow> lastOptoLogDayPeriodData() {
		return lastDayPeriodData;
	}

	public ArrayList<SwitchData> switchData() {
		return switchDataList;
	}

	public void addSwitchData(SwitchData data) {
		switchDataList.add(data);
	}

	public void setVersionNr(int versionNr) {
		this.versionNr = versionNr;
	}

	public int getVersionNr() {
		return versionNr;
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

	/**
	 * These getters return the stored arrays themselves, not copies.
	 */
	public int[] getMeterCount() {
		return meterCount;
	}

	public void setMeterCount(int[] meterCount) {
		this.meterCount = meterCount;
	}

	public boolean[] getInputFlags() {
		return inputFlags;
	}

	public void setInputFlags(boolean[] flags) {
		inputFlags = flags;
	}

	public boolean[] getRelaisFlags() {
		return relaisFlags;
	}

	public void setRelaisFlags(boolean[] flags) {
		relaisFlags = flags;
	}

	public boolean[] getSynchronFlags() {
		return synchronFlags;
	}

	public void setSynchronFlags(boolean[] flags) {
		synchronFlags = flags;
	}

	/** Never null: before the first read a block with pulse ratio 0. */
	public SysPara getSysPara() {
		// Created on first use, so getFactor can rely on a block being there.
		if (sysPara == null) {
			sysPara = new SysPara(this);
		}
		return sysPara;
	}

	public void setSysPara(SysPara sysPara) {
		this.sysPara = sysPara;
	}

	/** Load nr (1-8); never null: before the first read an invalid block without name. */
	public LoadPara getLoadPara(int nr) {
		// nr outside 1-8 throws ArrayIndexOutOfBoundsException.
		if (loadPara[nr - 1] == null) {
			loadPara[nr - 1] = new LoadPara(this, nr);
		}
		return loadPara[nr - 1];
	}

	public void setLoadPara(LoadPara para) {
		// The slot comes from byte 0 of the block; a load number 0 or above 8 throws.
		loadPara[para.getLoadNr() - 1] = para;
		dataChanged(this, CHANGE_LOADPARA);
	}

	public LoadName getLoadName() {
		return loadName;
	}

	public void setLoadName(LoadName loadName) {
		this.loadName = loadName;
		dataChanged(this, CHANGE_LOADNAME);
	}

	public OnlineValue getOnlineValue() {
		return onlineValue;
	}

	public void setOnlineValue(OnlineValue onlineValue) {
		this.onlineValue = onlineValue;
		dataChanged(this, CHANGE_ONLINE);
	}

	@Override
	public void init() {
		super.init();
		identifier = getParaString("Kennungstext");
		serialNr = getParaString("SerialNr");
		versionNr = getParaInt("VersionNr");
		// A missing interval falls back to 15 minutes.
		interval = getParaInt("Interval", 15);
		updateFile = getParaString("UpdateFile");
		// A stored 0 also falls back to the default, so a timeout can never be saved as zero.
		setMaxTimeOut(getParaLongDefaultOnZero("maxTimeOut", 12000));
		setDataTimeOut(getParaLongDefaultOnZero("dataTimeOut", 1400));
		setStartTimeOut(getParaLongDefaultOnZero("startTimeOut", 7000));
	}

	@Override
	public synchronized void save() throws Exception {
		if (isDeleted) {
			return;
		}
		// Created before the try block, so if the temp file cannot be opened the exception leaves
		// at once and nothing is closed.
		OutputStreamWriter f = new OutputStreamWriter(new FileOutputStream(getTempFile()),
				Toolbox.getDefaultCharset().newEncoder());
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Kennungstext", nvl(identifier));
			map.put("SerialNr", nvl(serialNr));
			map.put("VersionNr", versionNr);
			map.put("Interval", interval);
			map.put("UpdateFile", nvl(updateFile));
			map.put("maxTimeOut", getMaxTimeOut());
			map.put("dataTimeOut", getDataTimeOut());
			map.put("startTimeOut", getStartTimeOut());
			super.save(f, map);
		} finally {
			f.close();
		}
		// The real file is replaced only by a non-empty temp file, which keeps the old settings
		// when nothing was written.
		if (getTempFile().exists() && getTempFile().length() > 0) {
			if (getFile().exists()) {
				getFile().delete();
			}
			getTempFile().renameTo(getFile());
		}
	}
}
