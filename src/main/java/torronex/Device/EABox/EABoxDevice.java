/*
 * Holds the state and settings of an eight-channel box: clock, first and last stored period,
 * load-profile rows, event records, timer settings, meter names and factors, flags and timeouts.
 * The init methods take a response frame (EABoxPara), decode fixed byte offsets from index 7
 * onward into fields, and then call dataChanged with one of the CHANGE codes so that listeners can
 * refresh. Settings come from the parameter store in init and are written back by save through a
 * temporary file. readLP starts a background reader that feeds frames back into this object;
 * breakReading and close stop any reader that has been started.
 */
package torronex.Device.EABox;

import torronex.Address;
import torronex.DataRow;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.Reader.EABoxPeriodReader;
import torronex.Device.EABox.Reader.EABoxReader;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class EABoxDevice extends BasicDevice implements DataChangeListener  {

	
	/**
	 * Change codes passed to dataChanged. Those fired in this class are LP, ADD_LP, TIME,
	 * FIRSTPERIOD, LASTPERIOD, TIMERDATA, TIMERPARA and ADD_EVENT.
	 */
	public static final int CHANGE_LP = 10;
	public static final int CHANGE_TIME = 11;
	public static final int CHANGE_FIRSTPERIOD = 12;
	public static final int CHANGE_LASTPERIOD = 13;
	public static final int CHANGE_ADD_LP = 14;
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
	public static final int CHANGE_TIMERDATA = 26;
	public static final int CHANGE_TIMERPARA = 27;
	public static final int CHANGE_ADD_EVENT = 28;
	public static final int CHANGE_EVENT = 29;
	public static final int CHANGE_PARA = 30;
	public static final int CHANGE_SERIAL = 31;
	public static final int CHANGE_FLAG_WATCHDOG = 32;

	/**
	 * Every load-profile row received so far. eaBoxData() creates it when needed, initData
	 * replaces it, and initPeriodData appends to it.
	 */
	ArrayList<DataRow> eaBoxDataList = null;
	/**
	 * Only the rows added by the latest initPeriodData call. It stays null until that method has
	 * run once.
	 */
	ArrayList<DataRow> lastEABoxDataList = null;
	/**
	 * Collects events across all initEventData calls and is never cleared here;
	 * lastEABoxEventDataList holds only the latest batch.
	 */
	ArrayList<EABoxEventData> eaBoxEventDataList = new ArrayList<EABoxEventData>();
	ArrayList<EABoxEventData> lastEABoxEventDataList = null;
	boolean readData = true;
	int modus = 0;
	byte[] fwData = null;
	int versionNr = 0;
	boolean isDST = false;
	long time = 0;
	long firstPeriod = 0;
	long lastPeriod = 0;
	boolean saveRelaisState = false;
	/**
	 * The per-channel arrays each have eight entries, one per channel index 0 to 7, matching the
	 * eight values in each DataRow.
	 */
	boolean[] relaisFlags = new boolean[8];
	boolean[] inputFlags = new boolean[8];
	boolean[] synchronFlags = new boolean[8];
	int[] meterCount = new int[8];
	int[] meterCountMin = new int[8];
	int[] meterCountMax = new int[8];
	int[] watchdogTimeouts = new int[8];
	int[] watchdogFallBacks = new int[8];
	boolean monitorMeterCount = false;
	int[] temperature = new int[8];
	String identifier = null;
	String serialNr = null;
	EABoxReader eaBoxReader = null;
	EABoxPeriodReader eaBoxPeriodReader = null;
	String[] meterName = new String[8];
	double[] meterFactor = new double[8];
	boolean locked = false;
	TimerData timerData = null;
	TimerPara timerPara = null;
	/**
	 * Defaults in milliseconds. init overwrites them from the parameters whenever a device is
	 * built.
	 */
	long maxTimeOut = 12000;
	long dataTimeOut = 1500;
	long startTimeOut = 7000;
	long updateTimeOut = 100;
	boolean syncTime = true;
	
	/**
	 * Device type 6 is set after init, so init cannot overwrite it.
	 */
	protected EABoxDevice(Address address, BasicDevice parentDevice) {
		
		super(address, parentDevice);
		init();
		deviceType = 6;

	}

	public EABoxDevice(File file, HashMap<String, String> paraMap) throws Exception {
		super(file, paraMap);
		init();
		
		// Empties the caller's map once the parameters have been read. Setting the local reference
		// to null has no effect on the caller.
		paraMap.clear();
		paraMap = null;
		deviceType = 6;
		
	}

	@Override
	public int getMaxTimeOutErrors() {
		return 5;
	}

	@Override
	public String getDeviceTypeName() {
		String ret = null;
		ret = "EA-Box";
		return ret;
	}

	public boolean isDST() {
		return false;
	}
	
	@Override
	public boolean needDeviceAddress() {
		return true;
	}

	public void lock() {
		locked = true;
	}
	
	public void release() {
		locked = false;
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	/**
	 * Erzeugt ein EABoxDevice.
	 * @param address
	 * @param parentDevice
	 * @param name
	 * @return eaBox
	 */
	public static EABoxDevice createDevice(Address address, BasicDevice parentDevice, String name) {

		EABoxDevice d = null;
		try {

			d = new EABoxDevice(address, parentDevice);
			d.setName(name);
			list().add(d);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	public TimerData getTimerData() {
		return timerData;
	}

	public void setTimerData(TimerData timerData) {
		this.timerData = timerData;
	}

	public boolean isSyncTime() {
		return syncTime;
	}

	public void setSyncTime(boolean syncTime) {
		this.syncTime = syncTime;
	}

	public TimerPara getTimerPara() {
		return timerPara;
	}

	public void setTimerPara(TimerPara timerPara) {
		this.timerPara = timerPara;
	}

	public ArrayList<DataRow> eaBoxData () {
		if (eaBoxDataList == null) {eaBoxDataList = new ArrayList<DataRow>();}
		return eaBoxDataList;
	}
	
	/**
	 * A from and till of 0 returns the live list itself, not a copy. Otherwise it builds a new
	 * list with from exclusive and till inclusive, so a row exactly at from is left out.
	 */
	public ArrayList<DataRow> eaBoxData (long from, long till) {
		if (from == 0 && till == 0) {
			return eaBoxData();
		}
		ArrayList<DataRow> list = new ArrayList<DataRow>();
		for (DataRow r : eaBoxData()) {
			if (r.getTime() > from && r.getTime() <= till) {
				list.add(r);
			}
		}
		
		return list;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public long getTime() {
		return time;
	}

	public void setLastPeriod(long time) {
		lastPeriod = time;
	}
	
	public long getLastPeriod() {
		return lastPeriod;
	}

	public void setFirstPeriod(long time) {
		firstPeriod = time;
	}
	
	public long getFirstPeriod() {
		return firstPeriod;
	}

	@Override
	public boolean isDirectable() {
		return true;
	}

	/**
	 * Liefert true, wenn das Device "modemable" ist.
	 * @return true, wenn das Device "modemable" ist.
	 */
	@Override
	public boolean isModemable() {
		return true;
	}

	/**
	 * Liefert true, wenn als Verbindung TCP gewählt werden darf.
	 * @return true, wenn als Verbindung TCP gewählt werden darf.
	 */
	@Override
	public boolean isTCPable() {
		return true;
	}

	public void setVersionNr(int versionNr) {
		this.versionNr = versionNr;
	}
	
	public int getVersionNr() {
		return versionNr;
	}

	public int getModus() {
		return modus;
	}

	public void setModus(int modus) {
		this.modus = modus;
	}
	
	/**
	 * Rebuilds the whole list from every day block. It keeps only valid samples older than now
	 * minus 15 minutes (900000 ms), so a period that may still be filling is not stored. Each row
	 * takes one column-0 value for each of the eight channels.
	 */
	public void initData(EABoxPara para) {
		
		eaBoxDataList = new ArrayList<DataRow>();
		DataRow row = null;
		long t = System.currentTimeMillis() - (1000*60*15);	// 15 Minuten
		for (EABoxDayBlock b : para.dayBlocks()) {
			for (EABoxData d : b.eaBoxData()) {
				if (d.isOK() && d.getTime() < t) {
					row = new DataRow(d.getTime(), 8);
					for (int i = 0; i < 8; i++) {
						row.setRow(i, 0, d.getChannelValue(i));
					}
					eaBoxDataList.add(row);
				}
			}
		}
		dataChanged(this, CHANGE_LP);
		
	}
	
	/**
	 * Payload is data.length - 9 bytes starting at offset 7, which drops a 7-byte header and 2
	 * trailing bytes. A 50-byte frame, for example, yields bytes 7 to 47 (41 bytes). The frame
	 * must be at least 9 bytes long. Matching rows go into both the running list and the fresh
	 * last list, and ADD_LP is fired.
	 */
	public void initPeriodData(long from, long till, EABoxPara para) {

		lastEABoxDataList = new ArrayList<DataRow>();
		DataRow row = null;
		byte[] data = para.getData();
		byte[] b = new byte[data.length-9];
		System.arraycopy(data, 7, b, 0, data.length-9);
		EABoxPeriodBlock block = new EABoxPeriodBlock(b);
		for (EABoxData d : block.eaBoxData()) {
			if (d.isOK() && d.getTime() > from && d.getTime() <= till) {
				row = new DataRow(d.getTime(), 8);
				for (int i = 0; i < 8; i++) {
					row.setRow(i, 0, d.getChannelValue(i));
				}
				eaBoxData().add(row);
				lastEABoxDataList.add(row);
			}
		}
		dataChanged(this, CHANGE_ADD_LP);
	}

	public ArrayList<DataRow> lastEABoxData() {
		return lastEABoxDataList;
	}

	/**
	 * Bytes 7 to 13 are day, month, century, two-digit year, hour, minute and second. The year is
	 * the century byte times 100 plus the next byte. The month gets 1 subtracted because Calendar
	 * months start at 0. This time is always read as GMT.
	 */
	public void initTime(EABoxPara para) {

		char year = 0;
		char month = 0;
		char day = 0;
		char hour = 0;
		char minute = 0;
		char second = 0;
		
		day = para.getByteAsChar(7);
		month = para.getByteAsChar(8);
		year = para.getByteAsChar(9);
		year = (char)((int)year*100 + (int)para.getByteAsChar(10));
		hour = para.getByteAsChar(11);
		minute = para.getByteAsChar(12);
		second = para.getByteAsChar(13);

		Calendar c = null;
		
		c = Toolbox.getGMTCalendar();
		
		
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month-1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		time = c.getTimeInMillis();
		
		dataChanged(this, CHANGE_TIME);
	}
	
	public void initFirstPeriod(EABoxPara para) {

		char year = 0;
		char month = 0;
		char day = 0;
		char hour = 0;
		char minute = 0;
		char second = 0;
		
		day = para.getByteAsChar(7);
		month = para.getByteAsChar(8);
		year = para.getByteAsChar(9);
		year = (char)((int)year*100 + (int)para.getByteAsChar(10));
		hour = para.getByteAsChar(11);
		minute = para.getByteAsChar(12);
		second = para.getByteAsChar(13);

		Calendar c = null;
		
		// A zero in byte 14 means the stamp is read as GMT; any other value means the JVM default
		// time zone.
		if (para.getByteAsChar(14) == 0) {
			c = Toolbox.getGMTCalendar();
		} else {
			c = Calendar.getInstance();
		}
		
		
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month-1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		firstPeriod = c.getTimeInMillis();
		
		dataChanged(this, CHANGE_FIRSTPERIOD);
		
	}
	
	public void initLastPeriod(EABoxPara para) {

		char year = 0;
		char month = 0;
		char day = 0;
		char hour = 0;
		char minute = 0;
		char second = 0;
		
		day = para.getByteAsChar(7);
		month = para.getByteAsChar(8);
		year = para.getByteAsChar(9);
		year = (char)((int)year*100 + (int)para.getByteAsChar(10));
		hour = para.getByteAsChar(11);
		minute = para.getByteAsChar(12);
		second = para.getByteAsChar(13);

		Calendar c = null;
		
		// Same time-zone choice as initFirstPeriod: byte 14 equal to 0 means GMT, otherwise the
		// local zone.
		if (para.getByteAsChar(14) == 0) {
			c = Toolbox.getGMTCalendar();
		} else {
			c = Calendar.getInstance();
		}
		
		
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month-1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		lastPeriod = c.getTimeInMillis();
		
		dataChanged(this, CHANGE_LASTPERIOD);
		
	}
	

	/**
	 * Maps bytes 7 to 17 in order onto the eleven timer fields, from program number to on/off.
	 */
	public void initTimerData(EABoxPara para) {
		timerData = new TimerData();
		timerData.setProgramNr(para.getByteAsChar(7));
		timerData.setStartHour(para.getByteAsChar(8));
		timerData.setStartMin(para.getByteAsChar(9));
		timerData.setEndHour(para.getByteAsChar(10));
		timerData.setEndMin(para.getByteAsChar(11));
		timerData.setYear(para.getByteAsChar(12));
		timerData.setMonth(para.getByteAsChar(13));
		timerData.setMonthDay(para.getByteAsChar(14));
		timerData.setWeekday(para.getByteAsChar(15));
		timerData.setChannel(para.getByteAsChar(16));
		timerData.setOnOff(para.getByteAsChar(17));
		
		dataChanged(this, CHANGE_TIMERDATA);
		
	}

	/**
	 * Bytes 7 to 14 set power-on for channels 0 to 7, and bytes 15 to 22 set input state for the
	 * same channels.
	 */
	public void initTimerPara(EABoxPara para) {
		timerPara = new TimerPara();
		for (int i = 7; i < 15; i++) {
			timerPara.setPowerOn(i-7, para.getByteAsChar(i));
		}
		for (int i = 15; i < 23; i++) {
			timerPara.setInputState(i-15, para.getByteAsChar(i));
		}
		
		dataChanged(this, CHANGE_TIMERPARA);
		
	}

	/**
	 * Overwrites the named file with the raw bytes. Failures are only logged.
	 */
	public void write(String fileName, byte[] data) {
		try {
			FileOutputStream file = new FileOutputStream(fileName);
			file.write(data);
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call creates a new reader and keeps its reference, so breakReading stops only the most
	 * recently started one.
	 */
	public void readLP(WriteListener w, ErrorListener er) {
		eaBoxReader = new EABoxReader(this);
		BasicReader.startReader(w, er, eaBoxReader);
	}
		
		
	public void breakReading() {
		if (eaBoxReader != null) {
			eaBoxReader.stopIt();
		}
		if (eaBoxPeriodReader != null) {
			eaBoxPeriodReader.stopIt();
		}
	}
	
	public void readLP(long from, long till,
			WriteListener w, ErrorListener er) {
		eaBoxPeriodReader = new EABoxPeriodReader(this, from, till);
		BasicReader.startReader(w, er, eaBoxPeriodReader);
	}

	/**
	 * Converts a decimal string to hex, pads it to an even length, then places byte pairs into a
	 * five-slot array from the right starting at slot length/2. For example, "300" gives hex
	 * "12c", then "012c"; pairs land in s[2]="2c" and s[1]="01", so the result is "00012c0000".
	 * Input that is null or not a number returns "".
	 */
	public String getHexString(String value) {
		String ret = "";
		String[] s = {"00", "00", "00", "00", "00"};
		if (value != null) {
			try {
				ret = Integer.toHexString(Integer.parseInt(value));
				if ((ret.length() % 2) != 0) {
					ret = "0" + ret;
				}
				for (int i = ret.length(); i > 1; i -= 2) {
					s[i/2] = ret.substring(i-2, i);
				}
				ret = "";
				for (int i = 0; i < 5; i++) {
					ret += s[i];
				}
			} catch (NumberFormatException e) {
			}
		}
		return ret;
	}

	public ArrayList<EABoxEventData> eaBoxEventData() {
		return eaBoxEventDataList;
	}

	public ArrayList<EABoxEventData> lastEABoxEventData() {
		if (lastEABoxEventDataList == null) {
			lastEABoxEventDataList = new ArrayList<EABoxEventData>();
		}
		return lastEABoxEventDataList;
	}

	/**
	 * Lädt lastEABoxEventDataList anhand eines EABoxParas.
	 * @param para
	 * @return true, wenn mehr als drei ungültige Einträge gefunden wurden
	 */
	public boolean initEventData(EABoxPara para) {
		lastEABoxEventDataList = new ArrayList<EABoxEventData>();
		boolean ready = false;
		EABoxEventData row = null;
		byte[] data = para.getData();
		byte[] b = new byte[data.length-9];
		byte[] d = new byte[10];
		System.arraycopy(data, 7, b, 0, data.length-9);
		int failedCount = 0;
		for (int i = 0; i < b.length; i +=6) {
			System.arraycopy(b, i, d, 0, 6);
			row = new EABoxEventData(d);
			if (row.isOK()) {
				eaBoxEventDataList.add(row);
				lastEABoxEventDataList.add(row);
			} else {
				failedCount++;
				if (failedCount > 3) {
					ready = true;
					break;
				}
			}
		}
		sortByTime(eaBoxEventDataList);
		sortByTime(lastEABoxEventDataList);
		dataChanged(this, CHANGE_ADD_EVENT);
		return ready;
	}

	/**
	 * Sorts in descending order of getTimeInt: the larger value comes first.
	 */
	public synchronized static void sortByTime(ArrayList<EABoxEventData> list) {
		Comparator<EABoxEventData> myComparator = new Comparator<EABoxEventData>() {
		    public int compare(EABoxEventData o1, EABoxEventData o2) {
		        int result = 0;
				result = o2.getTimeInt() - o1.getTimeInt();
		        return result;
		    }
		};
		Collections.sort(list, myComparator);
	}

	/**
	 * Reads every setting from the parameter store. Meter names default to "Nr. 1" through "Nr.
	 * 8", and meter factors default to 1. A factor that is not numeric makes Double.parseDouble
	 * throw.
	 */
	@Override
	public void init() {
		super.init();
		modus = getParaInt("Modus");
		isDST = getParaBoolean("IsDST");
		identifier = getParaString("Kennungstext");
		serialNr = getParaString("SerialNr");
		versionNr = getParaInt("VersionNr");
		updateFile = getParaString("UpdateFile");
		monitorMeterCount = getParaBoolean("MonitorMeterCount");
		saveRelaisState = getParaBoolean("SaveRelaisState");
		
		for (int i = 0; i < 8; i++) {
			
			meterName[i] = getParaString("MeterName"+i);
			if (meterName[i] == null) {
				meterName[i] = "Nr. "+(i+1);
			}
			
		}
		String f = null;
		for (int i = 0; i < 8; i++) {
			f = getParaString("MeterFactor"+i); 
			
			if (f == null) {
				meterFactor[i] = 1;
			} else {
				meterFactor[i] = Double.parseDouble(f);
			}
			
		}
		for (int i = 0; i < 8; i++) {
			meterCountMin[i] = getParaInt("MeterCountMin"+i);
			meterCountMax[i] = getParaInt("MeterCountMax"+i);
		}
		syncTime = getParaBoolean("SyncTime", true);

		maxTimeOut = getParaLongDefaultOnZero("maxTimeOut", 12000);
		dataTimeOut = 1400;
		startTimeOut = getParaLongDefaultOnZero("startTimeOut", 7000);
		updateTimeOut = getParaLongDefaultOnZero("updateTimeOut", 500);
				
	}

	
	@Override
	public synchronized void save() throws Exception  {

		// Writes to a temporary file first. The real file is replaced only when that write
		// succeeded and left a non-empty file, so a failed save keeps the previous settings.
		if (!isDeleted) {
	
			OutputStreamWriter f = null;
			try {
				Charset charSet = Toolbox.getDefaultCharset();
				CharsetEncoder encoder = charSet.newEncoder();
				
				FileOutputStream fo = new FileOutputStream(getTempFile());
				f = new OutputStreamWriter(fo, encoder);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("Modus", modus);
				map.put("IsDst", isDST);
				map.put("MonitorMeterCount", monitorMeterCount);
				map.put("Kennungstext", nvl(identifier));
				map.put("SerialNr", nvl(serialNr));
				map.put("VersionNr", versionNr);
				map.put("SaveRelaisState", saveRelaisState);
				for (int i = 0; i < 8; i++) {
					
					map.put("MeterName"+i, meterName[i]);
					map.put("MeterCountMin"+i, meterCountMin[i]);
					map.put("MeterCountMax"+i, meterCountMax[i]);
					
				}
				for (int i = 0; i < 8; i++) {
					
					map.put("MeterFactor"+i, meterFactor[i]);
					
				}
				map.put("UpdateFile", nvl(updateFile));
				map.put("maxTimeOut", maxTimeOut);
				map.put("dataTimeOut", dataTimeOut);
				map.put("startTimeOut", startTimeOut);
				map.put("updateTimeOut", updateTimeOut);
				map.put("SyncTime", syncTime);
				super.save(f, map);
				
			} catch (Exception e) {
				e.printStackTrace();
				// Returns before the rename, leaving the old settings file in place. The finally
				// block still closes the writer.
				return;
			} finally {
				if (f != null) {
					f.close();
				}
			}
			
			try {
				// Wenn die Datei geschrieben werden konnte ...
				if (getTempFile().exists() && getTempFile().length() > 0) {
					
					// Alte Datei, falls vorhanden, löschen und neue umbenennen
					if (getFile().exists()) {
						getFile().delete();
					}
					getTempFile().renameTo(getFile());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void ringReceived() {
	}

	/**
	 * Creates the data folder under the work path if needed, with a single directory level. The
	 * file name is the current time formatted as "yyyy_", followed by the device name and ".zip",
	 * which gives one archive per year and device.
	 */
	public File getRawDataFile() {
		
		File file = null;
		file = new File(Toolbox.getWorkPath()+File.separator+"data");
		if (!file.exists()) {
			file.mkdir();
		}
		file = new File(Toolbox.getWorkPath()+File.separator+"data"+File.separator+Toolbox.getCurrentTimeString("yyyy_")+getName()+".zip");
		return file;
		
	}

	public boolean[] getRelaisFlags() {
		return relaisFlags;
	}

	public void setRelaisFlags(boolean[] flags) {
		this.relaisFlags = flags;
	}

	/**
	 * Bit i of flag sets relay i, and only the low eight bits are read. For example, 5 (binary
	 * 101) sets relays 0 and 2 and clears the rest.
	 */
	public void setRelaisFlags(int flag) {
		for (int i = 0; i < 8; i++) {
			relaisFlags[i] = false;
			if ((flag >> i & 1) > 0) {
				relaisFlags[i] = true;
			}
		}
	}

	public boolean[] getInputFlags() {
		return inputFlags;
	}

	public void setInputFlags(boolean[] flags) {
		this.inputFlags = flags;
	}

	public boolean[] getSynchronFlags() {
		return synchronFlags;
	}

	public void setSynchronFlags(boolean[] flags) {
		this.synchronFlags = flags;
	}

	public int[] getMeterCount() {
		return meterCount;
	}

	public void setMeterCount(int[] meterCount) {
		this.meterCount = meterCount;
	}
	public int[] getMeterCountMin() {
		return meterCountMin;
	}

	public void setMeterCountMin(int[] meterCountMin) {
		this.meterCountMin = meterCountMin;
	}

	public int[] getMeterCountMax() {
		return meterCountMax;
	}

	public void setMeterCountMax(int[] meterCountMax) {
		this.meterCountMax = meterCountMax;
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

	public int[] getTemperature() {
		return temperature;
	}

	public void setTemperature(int[] temperature) {
		this.temperature = temperature;
	}
	
	@Override
	public void close(PortOwner portOwner) {
		if (eaBoxReader != null) {
			eaBoxReader.stopIt();
		}
		if (eaBoxPeriodReader != null) {
			eaBoxPeriodReader.stopIt();
		}
		super.close(portOwner);
	}

	public String[] meterNames() {
		return meterName;
	}
	
	public double[] meterFactors() {
		return meterFactor;
	}

	public boolean isMonitorMeterCount() {
		return monitorMeterCount;
	}

	public void setMonitorMeterCount(boolean monitorMeterCount) {
		this.monitorMeterCount = monitorMeterCount;
	}

	public boolean isSaveRelaisState() {
		return saveRelaisState;
	}

	public void setSaveRelaisState(boolean saveRelaisState) {
		this.saveRelaisState = saveRelaisState;
	}

	public long getMaxTimeOut() {
		return maxTimeOut;
	}

	public void setMaxTimeOut(long maxTimeOut) {
		// Values of zero or below are ignored, so the previous timeout stays. The other timeout
		// setters follow the same rule.
		if (maxTimeOut > 0) {
			this.maxTimeOut = maxTimeOut;
		}
	}

	public long getDataTimeOut() {
		return dataTimeOut;
	}

	public void setDataTimeOut(long dataTimeOut) {
		if (dataTimeOut > 0) {
			this.dataTimeOut = dataTimeOut;
		}
	}

	public long getStartTimeOut() {
		return startTimeOut;
	}

	public void setStartTimeOut(long startTimeOut) {
		if (startTimeOut > 0) {
			this.startTimeOut = startTimeOut;
		}
	}

	public long getUpdateTimeOut() {
		return updateTimeOut;
	}

	public void setUpdateTimeOut(long updateTimeOut) {
		if (updateTimeOut > 0) {
			this.updateTimeOut = updateTimeOut;
		}
	}

	public int[] getWatchdogTimeouts() {
		return watchdogTimeouts;
	}

	public void setWatchdogTimeouts(int[] watchdogTimeouts) {
		this.watchdogTimeouts = watchdogTimeouts;
	}

	public int[] getWatchdogFallBacks() {
		return watchdogFallBacks;
	}

	public void setWatchdogFallBacks(int[] watchdogFallBacks) {
		this.watchdogFallBacks = watchdogFallBacks;
	}

}
