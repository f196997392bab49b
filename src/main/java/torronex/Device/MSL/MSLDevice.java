/*
 * Holds everything read from one MSL: logged 15-minute rows, M-Bus values, events, tanks, SMS,
 * telephone and parameter data. Its init methods turn MSLPara replies into these lists and tell
 * DataChangeListeners through dataChanged with the codes below. readLP starts an MSLReader for a
 * full memory dump, or an MSLPeriodReader for a time range. stopReading and close stop whichever
 * of them was started. init() and putParas() map the settings, timeouts, meter factors and M-Bus
 * definitions to and from saved parameters under the same keys.
 */
package torronex.Device.MSL;

import torronex.Address;
import torronex.DataRow;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.Common.MBus.CMBusDefinition;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusParser;
import torronex.Device.MSL.Reader.MSLPeriodReader;
import torronex.Device.MSL.Reader.MSLReader;
import torronex.Device.MSL2.ParaData;
import torronex.Device.MSL2.MSL2EventData;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Device type 5 (also created for type 13). It holds the settings, the logged 15-minute periods
 * of its 8 channels, events, tanks, SMS, telephone, parameter and M-Bus data of one MSL, and saves
 * the settings as parameters. Subtype 1 uses the event memory, subtype 2 is the tank/heat variant.
 */
public class MSLDevice extends MSLBasicDevice implements DataChangeListener
{
	/**
	 * Change codes passed to dataChanged, telling listeners which part of the device data changed.
	 */
	public static final int CHANGE_LP = 10;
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
	public static final int CHANGE_ADD_SMS = 26;
	public static final int CHANGE_SMS = 27;
	public static final int CHANGE_ADD_EVENT = 28;
	public static final int CHANGE_EVENT = 29;
	public static final int CHANGE_PARA = 30;
	public static final int CHANGE_ADD_PARA = 31;
	public static final int CHANGE_TELEPHONE = 32;
	public static final int CHANGE_TANK = 33;
	public static final int CHANGE_SET_PRIMARY = 34;
	public static final int CHANGE_MBUS = 35;
	public static final int CHANGE_SMSPARA = 36;
	public static final int CHANGE_SMS19Z = 38;
	public static final int CHANGE_MONTHVALUES = 40;

	/**
	 * Created lazily by mslData(). initData replaces the list, readLP clears it, and
	 * initPeriodData appends to it.
	 */
	ArrayList<DataRow> mslDataList = null;
	/**
	 * Holds only the rows of the most recent initPeriodData call. It is null before the first such
	 * call and again after clearDataLists, so callers of lastMslData must handle null.
	 */
	ArrayList<DataRow> mslLastDataList = null;
	ArrayList<MBusData> mBusList = null;
	ArrayList<CMBusDefinition> mBusDefinitionList = null;
	ArrayList<MSL2EventData> mslEventDataList = new ArrayList<MSL2EventData>();
	ArrayList<ParaData> paraDataList = null;
	ArrayList<SMSDataMSL> smsDataMSLList = null;
	ArrayList<TankValue> tankValueList = null;
	String[] telephone = null;
	SMSPara smsPara = null;

	boolean[] relaisFlags = new boolean[8];
	int[] meterCount = new int[8];
	int[] temperature = new int[8];
	/**
	 * A factor stays 1 unless a non-empty MeterFactor parameter overrides it in init().
	 */
	double[] meterFactor = {1d, 1d, 1d, 1d, 1d, 1d, 1d, 1d};
	int firmWare = 0;
	String serial = null;
	int primaryAddress = 0;
	boolean useEventMemory = false;
	boolean syncTime = true;

	/**
	 * The readers are kept so that stopReading can reach them. They are never reset to null, so
	 * stopIt may be called again on a reader that has already finished.
	 */
	MSLReader mslReader = null;
	MSLPeriodReader mslPeriodReader = null;

	/**
	 * Timeouts in milliseconds. The setters ignore values of zero or less, so these stay positive.
	 */
	long maxTimeOut = 12000L;
	long dataTimeOut = 800L;
	long startTimeOut = 7000L;
	long updateTimeOut = 500L;

	/**
	 * deviceType is set before init() and again after it, so the type of this class wins over
	 * anything init() assigns.
	 */
	protected MSLDevice(Address address, BasicDevice parentDevice)
	{
		super(address, parentDevice);
		deviceType = getMSLType();
		init();
		deviceType = getMSLType();
	}

	public MSLDevice(File file, HashMap<String, String> paras) throws Exception
	{
		super(file, paras);
		deviceType = getMSLType();
		init();
		deviceType = getMSLType();
		paras.clear();
	}

	/** The device type number this class stands for: 5 (type 13 is saved as 5). */
	protected int getMSLType()
	{
		return 5;
	}

	public static MSLDevice createDevice(Address address, BasicDevice parentDevice, String name)
	{
		MSLDevice d = null;
		try
		{
			d = new MSLDevice(address, parentDevice);
			d.setName(name);
			list().add(d);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return d;
	}

	public int getMaxTimeOutErrors()
	{
		return 5;
	}

	public String getDeviceTypeName()
	{
		return "MSL";
	}

	/**
	 * An incoming ring triggers no action for this device.
	 */
	@Override
	public void ringReceived()
	{
	}

	public boolean useEvents()
	{
		return useEventMemory;
	}

	public void setUseEventMemory(boolean flag)
	{
		useEventMemory = flag;
	}

	public int getFirmeWare()
	{
		return firmWare;
	}

	public String getSerial()
	{
		return serial;
	}

	public boolean isSyncTime()
	{
		return syncTime;
	}

	public void setSyncTime(boolean syncTime)
	{
		this.syncTime = syncTime;
	}

	public int getPrimaryAddress()
	{
		return primaryAddress;
	}

	public void setPrimaryAddress(int primaryAddress)
	{
		this.primaryAddress = primaryAddress;
	}

	public ArrayList<DataRow> mslData()
	{
		if(mslDataList == null) mslDataList = new ArrayList<DataRow>();
		return mslDataList;
	}

	/** The rows after from up to and including till; both zero gives the whole list. */
	public ArrayList<DataRow> mslData(long from, long till)
	{
		// Any other pair scans the whole list. If from >= till, the result is empty; for example,
		// from = till = 5000 matches nothing, because a row would have to be both above 5000 and
		// at most 5000.
		if(from == 0L && till == 0L) return mslData();
		ArrayList<DataRow> list = new ArrayList<DataRow>();
		for(DataRow r : mslData())
		{
			if(r.getTime() > from && r.getTime() <= till) list.add(r);
		}
		return list;
	}

	public ArrayList<DataRow> lastMslData()
	{
		return mslLastDataList;
	}

	public ArrayList<MBusData> mBusData()
	{
		if(mBusList == null) mBusList = new ArrayList<MBusData>();
		return mBusList;
	}

	public ArrayList<CMBusDefinition> mBusDefinitions()
	{
		if(mBusDefinitionList == null) mBusDefinitionList = new ArrayList<CMBusDefinition>();
		return mBusDefinitionList;
	}

	public ArrayList<MSL2EventData> mslEventData()
	{
		return mslEventDataList;
	}

	/** Empties the read data after a job has stored it. */
	public void clearDataLists()
	{
		mslData().clear();
		mBusData().clear();
		mslEventDataList.clear();
		mslLastDataList = null;
	}

	public void initData(MSLPara para)
	{
		// These read the firmware and serial from fixed dump offsets, so para must hold a full
		// memory dump.
		firmWare = para.getFirmeWare();
		serial = para.getSerial();
		mslDataList = new ArrayList<DataRow>();
		// only periods older than 15 minutes are taken
		long t = System.currentTimeMillis() - 900000L;
		// Rows come block by block from the dump's day blocks, so they are sorted afterwards.
		for(MSLPeriodBlock b : para.dayBlocks())
		{
			for(DataRow r : b.rows())
			{
				if(r.getTime() < t) mslDataList.add(r);
			}
		}
		sortDataRowsByTime(mslDataList);
		mBusList = new ArrayList<MBusData>();
		MBusParser parser = null;
		int i = 0;
		// getMBusParser returns null past the last frame, which ends the loop. A dump without
		// frames leaves mBusList empty.
		while((parser = para.getMBusParser(i++)) != null)
		{
			mBusList.add(new MBusData(parser.getMBusHeader(), parser.values(), parser.getData()));
		}
		// Listeners get a single CHANGE_LP once the lists have been rebuilt.
		dataChanged(this, CHANGE_LP);
	}

	/**
	 * Collections.sort is stable, so rows with equal times keep their order. The lock is on the
	 * class, shared by every caller.
	 */
	public static synchronized void sortDataRowsByTime(ArrayList<DataRow> list)
	{
		Collections.sort(list, new Comparator<DataRow>()
		{
			public int compare(DataRow o1, DataRow o2)
			{
				return Long.compare(o1.getTime(), o2.getTime());
			}
		});
	}

	public void initPeriodData(long from, long till, MSLPara para)
	{
		mslLastDataList = new ArrayList<DataRow>();
		byte[] data = para.getData();
		// This drops the 7 header bytes and the trailing checksum and end byte: a 50-byte reply
		// yields a 41-byte block that starts with its period count and time. A reply shorter than
		// 9 bytes fails here.
		byte[] b = new byte[data.length - 9];
		System.arraycopy(data, 7, b, 0, data.length - 9);
		MSLPeriodBlock block = new MSLPeriodBlock(b, 8);
		for(DataRow r : block.rows())
		{
			// from is exclusive and till inclusive, as in mslData(from, till). Matching rows go to
			// both the full list and the last-reply list.
			if(r.getTime() > from && r.getTime() <= till)
			{
				mslData().add(r);
				mslLastDataList.add(r);
			}
		}
		dataChanged(this, CHANGE_ADD_LP);
	}

	public void readLP(WriteListener writeListener, ErrorListener errorListener)
	{
		// Old rows are dropped before the reader starts, so the list only holds data from this
		// read.
		mslData().clear();
		mslReader = new MSLReader(this);
		BasicReader.startReader(writeListener, errorListener, mslReader);
	}

	public void readLP(WriteListener writeListener, ErrorListener errorListener, long from, long till)
	{
		mslData().clear();
		mslPeriodReader = new MSLPeriodReader(this, from, till);
		BasicReader.startReader(writeListener, errorListener, mslPeriodReader);
	}

	public void stopReading()
	{
		if(mslPeriodReader != null) mslPeriodReader.stopIt();
		if(mslReader != null) mslReader.stopIt();
	}

	@Override
	public void close(PortOwner portOwner)
	{
		// Readers are stopped before the port is released, so no reader is still using it once
		// super.close has run.
		stopReading();
		super.close(portOwner);
	}

	/**
	 * Adds the 10-byte event records of one reply; true once four invalid records show that the
	 * memory holds no more events.
	 */
	public boolean initEventData(MSLPara para)
	{
		boolean ready = false;
		byte[] data = para.getData();
		int failedCount = 0;
		byte[] d = new byte[10];
		// Records must end before the checksum and end byte. For a 49-byte reply, i runs 7, 17,
		// 27, 37, giving 4 records.
		for(int i = 7; i + 10 <= data.length - 2; i += 10)
		{
			System.arraycopy(data, i, d, 0, 10);
			MSL2EventData row = new MSL2EventData(d);
			// Valid records that follow invalid ones are still kept until the fourth invalid
			// record. failedCount is per reply, so the counting restarts with each call.
			if(row.isOK())
			{
				mslEventDataList.add(row);
			}
			else if(++failedCount > 3)
			{
				ready = true;
				break;
			}
		}
		dataChanged(this, CHANGE_ADD_EVENT);
		return ready;
	}

	public void initTank(MSLPara para)
	{
		// The byte is 0-based, while tank numbers are 1-based.
		int tankNr = para.getByteAsChar(7) + 1;
		// Unsigned 4-byte values in tenths: 1234 becomes 123.4.
		double l1 = para.getLong(8) / 10d;
		double l2 = para.getLong(12) / 10d;
		double c = para.getLong(16) / 10d;
		TankValue tv = getTankValue(tankNr);
		// A tank already known by its number is updated in place, so each number appears at most
		// once in the list.
		if(tv == null)
		{
			tv = new TankValue(tankNr, l1, l2);
			tankValues().add(tv);
		}
		else
		{
			tv.setLimes1(l1);
			tv.setLimes2(l2);
		}
		tv.setCurrentValue(c);
		dataChanged(this, CHANGE_TANK);
	}

	public ArrayList<TankValue> tankValues()
	{
		if(tankValueList == null) tankValueList = new ArrayList<TankValue>();
		return tankValueList;
	}

	/**
	 * Returns null if no tank with that number has been read yet.
	 */
	public TankValue getTankValue(int tankNr)
	{
		for(TankValue t : tankValues())
		{
			if(t.getTankNr() == tankNr) return t;
		}
		return null;
	}

	public boolean[] getRelaisFlags()
	{
		return relaisFlags;
	}

	public void setRelaisFlags(boolean[] flags)
	{
		relaisFlags = flags;
	}

	public int[] getMeterCount()
	{
		return meterCount;
	}

	public void setMeterCount(int[] meterCount)
	{
		this.meterCount = meterCount;
	}

	public int[] getTemperature()
	{
		return temperature;
	}

	public void setTemperature(int[] temperature)
	{
		this.temperature = temperature;
	}

	public double[] meterFactors()
	{
		return meterFactor;
	}

	public ArrayList<ParaData> paraData()
	{
		if(paraDataList == null) paraDataList = new ArrayList<ParaData>();
		return paraDataList;
	}

	public void addParaData(ParaData paraData)
	{
		paraData().add(paraData);
		dataChanged(this, CHANGE_ADD_PARA);
	}

	public ArrayList<SMSDataMSL> smsDataMSL()
	{
		if(smsDataMSLList == null) smsDataMSLList = new ArrayList<SMSDataMSL>();
		return smsDataMSLList;
	}

	public void initSMSDataMSL(ArrayList<SMSDataMSL> list)
	{
		// Replaces the list reference and, unlike the other init methods, fires no dataChanged.
		smsDataMSLList = list;
	}

	public SMSPara getSmsPara()
	{
		// A default SMSPara(0, 0) is created on first access, so this never returns null.
		if(smsPara == null) smsPara = new SMSPara(0, 0);
		return smsPara;
	}

	public void setSmsPara(SMSPara smsPara)
	{
		this.smsPara = smsPara;
	}

	public String[] telephone()
	{
		if(telephone == null) telephone = new String[4];
		return telephone;
	}

	public void initTelephone(String[] list)
	{
		telephone = new String[4];
		// At most 4 numbers are copied. With a shorter list, the remaining slots are null.
		for(int i = 0; i < list.length && i < 4; i++)
		{
			telephone[i] = list[i];
		}
		dataChanged(this, CHANGE_TELEPHONE);
	}

	public File getRawDataFile()
	{
		File file = new File(Toolbox.getWorkPath() + File.separator + "data");
		// mkdir creates only this last directory, so the work path must already exist.
		if(!file.exists()) file.mkdir();
		// One archive per device and year: the current time formatted as yyyy_, then the device
		// name and .zip.
		return new File(Toolbox.getWorkPath() + File.separator + "data" + File.separator
				+ Toolbox.getCurrentTimeString("yyyy_") + getName() + ".zip");
	}

	public long getMaxTimeOut()
	{
		return maxTimeOut;
	}

	public void setMaxTimeOut(long maxTimeOut)
	{
		if(maxTimeOut > 0) this.maxTimeOut = maxTimeOut;
	}

	public long getDataTimeOut()
	{
		return dataTimeOut;
	}

	public void setDataTimeOut(long dataTimeOut)
	{
		if(dataTimeOut > 0) this.dataTimeOut = dataTimeOut;
	}

	public long getStartTimeOut()
	{
		return startTimeOut;
	}

	public void setStartTimeOut(long startTimeOut)
	{
		if(startTimeOut > 0) this.startTimeOut = startTimeOut;
	}

	public long getUpdateTimeOut()
	{
		return updateTimeOut;
	}

	public void setUpdateTimeOut(long updateTimeOut)
	{
		if(updateTimeOut > 0) this.updateTimeOut = updateTimeOut;
	}

	public void init()
	{
		super.init();
		primaryAddress = getParaInt("PrimaryAddress");
		useEventMemory = getParaBoolean("UseEventMemory");
		syncTime = getParaBoolean("SyncTime", true);
		maxTimeOut = getParaLongDefaultOnZero("maxTimeOut", 12000L);
		dataTimeOut = getParaLongDefaultOnZero("dataTimeOut", 800L);
		startTimeOut = getParaLongDefaultOnZero("startTimeOut", 7000L);
		updateTimeOut = getParaLongDefaultOnZero("updateTimeOut", 500L);
		// Telephone_0..3 fill the four slots that telephone() creates.
		for(int i = 0; i < 4; i++)
		{
			telephone()[i] = getParaString("Telephone_" + i);
		}
		for(int i = 0; i < 8; i++)
		{
			String f = getParaString("MeterFactor" + i);
			// Checking the raw string first keeps factor 1 for a missing or empty parameter
			// instead of reading a number from it.
			if(f != null && f.trim().length() > 0) meterFactor[i] = getParaDouble("MeterFactor" + i);
		}
		this.updateFile = getParaString("UpdateFile");
		// Only indexes 0..9 are read, and only those with a saved type. Entries are appended, so a
		// second init() call would add duplicates.
		for(int i = 0; i < 10; i++)
		{
			Integer type = getParaInteger("MBus_" + i + "_Type");
			if(type != null)
			{
				mBusDefinitions().add(new CMBusDefinition(i, type, getParaString("MBus_" + i + "_MBusRow")));
			}
		}
	}

	@Override
	protected void putParas(HashMap<String, Object> map)
	{
		super.putParas(map);
		map.put("UseEventMemory", useEventMemory);
		map.put("UpdateFile", nvl(updateFile));
		map.put("PrimaryAddress", primaryAddress);
		map.put("maxTimeOut", maxTimeOut);
		map.put("dataTimeOut", dataTimeOut);
		map.put("startTimeOut", startTimeOut);
		map.put("updateTimeOut", updateTimeOut);
		map.put("SyncTime", syncTime);
		// The keys match those read in init(), so saving and reloading returns the same settings.
		// Null numbers are saved through nvl.
		for(int i = 0; i < telephone().length; i++)
		{
			map.put("Telephone_" + i, nvl(telephone[i]));
		}
		for(int i = 0; i < 8; i++)
		{
			map.put("MeterFactor" + i, meterFactor[i]);
		}
		for(CMBusDefinition mbd : mBusDefinitions())
		{
			// The type is stored as its number, which init() reads back with getParaInteger.
			map.put("MBus_" + mbd.getIndex() + "_Type", mbd.getMBusType().getType());
			map.put("MBus_" + mbd.getIndex() + "_MBusRow", mbd.getMBusRowText());
		}
	}
}
