package torronex.Device.EDL;

import torronex.Address;
import torronex.DataRow;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.EDL.Reader.EDLPeriodReader;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLPeriodBlock;
import torronex.PortOwner;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Device type 31: the EDL data logger, which speaks a subset of the MSL commands. It holds its
 * settings and the 15-minute periods of its 8 channels read by range.
 */
public class EDLDevice extends BasicDevice
{
	public static final int CHANGE_LP = 10;
	public static final int CHANGE_TIME = 11;
	public static final int CHANGE_FIRSTPERIOD = 12;
	public static final int CHANGE_LASTPERIOD = 13;
	public static final int CHANGE_ADD_LP = 14;

	ArrayList<DataRow> mslDataList = new ArrayList<DataRow>();
	long time = 0L;
	long firstPeriod = 0L;
	long lastPeriod = 0L;
	int versionNr = 0;
	String identifier = null;
	String serialNr = null;
	boolean[] inputFlags = new boolean[8];
	boolean[] synchronFlags = new boolean[8];
	EDLPeriodReader periodReader = null;

	long maxTimeOut = 12000L;
	long dataTimeOut = 800L;
	long startTimeOut = 7000L;

	protected EDLDevice(Address address, BasicDevice parentDevice)
	{
		super(address, parentDevice);
		deviceType = 31;
		init();
		deviceType = 31;
	}

	public EDLDevice(File file, HashMap<String, String> paras) throws Exception
	{
		super(file, paras);
		deviceType = 31;
		init();
		deviceType = 31;
	}

	public static EDLDevice createDevice(Address address, BasicDevice parentDevice, String name)
	{
		EDLDevice d = null;
		try
		{
			d = new EDLDevice(address, parentDevice);
			d.setName(name);
			list().add(d);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return d;
	}

	public String getDeviceTypeName()
	{
		return "EDL";
	}

	public boolean isDirectable()
	{
		return true;
	}

	public boolean isModemable()
	{
		return true;
	}

	public boolean isTCPable()
	{
		return true;
	}

	@Override
	public boolean needDeviceAddress()
	{
		return true;
	}

	public ArrayList<DataRow> mslData()
	{
		return mslDataList;
	}

	/** The rows after from up to and including till; both zero gives the whole list. */
	public ArrayList<DataRow> mslData(long from, long till)
	{
		if(from == 0L && till == 0L) return mslData();
		ArrayList<DataRow> list = new ArrayList<DataRow>();
		for(DataRow r : mslDataList)
		{
			if(r.getTime() > from && r.getTime() <= till) list.add(r);
		}
		return list;
	}

	public void readLP(WriteListener writeListener, ErrorListener errorListener, long from, long till)
	{
		mslDataList.clear();
		periodReader = new EDLPeriodReader(this, from, till);
		BasicReader.startReader(writeListener, errorListener, periodReader);
	}

	@Override
	public void close(PortOwner portOwner)
	{
		if(periodReader != null) periodReader.stopIt();
		super.close(portOwner);
	}

	public void initPeriodData(long from, long till, EDLPara para)
	{
		byte[] data = para.getData();
		byte[] b = new byte[data.length - 9];
		System.arraycopy(data, 7, b, 0, b.length);
		for(DataRow r : new MSLPeriodBlock(b, 8).rows())
		{
			if(r.getTime() > from && r.getTime() <= till) mslDataList.add(r);
		}
		dataChanged(this, CHANGE_ADD_LP);
	}

	/** A date at bytes 7..13; GMT, or local time where byte gmtFlagPos is given and not 0. */
	static long readDate(MSLPara para, int gmtFlagPos)
	{
		Calendar c = gmtFlagPos < 0 || para.getByteAsChar(gmtFlagPos) == 0 ? Toolbox.getGMTCalendar()
				: Calendar.getInstance();
		c.set(Calendar.YEAR, para.getByteAsChar(9) * 100 + para.getByteAsChar(10));
		c.set(Calendar.MONTH, para.getByteAsChar(8) - 1);
		c.set(Calendar.DAY_OF_MONTH, para.getByteAsChar(7));
		c.set(Calendar.HOUR_OF_DAY, para.getByteAsChar(11));
		c.set(Calendar.MINUTE, para.getByteAsChar(12));
		c.set(Calendar.SECOND, para.getByteAsChar(13));
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public void initTime(EDLPara para)
	{
		time = readDate(para, -1);
		dataChanged(this, CHANGE_TIME);
	}

	public void initFirstPeriod(EDLPara para)
	{
		firstPeriod = readDate(para, 14);
		dataChanged(this, CHANGE_FIRSTPERIOD);
	}

	public void initLastPeriod(EDLPara para)
	{
		lastPeriod = readDate(para, 14);
		dataChanged(this, CHANGE_LASTPERIOD);
	}

	public long getTime()
	{
		return time;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public long getFirstPeriod()
	{
		return firstPeriod;
	}

	public long getLastPeriod()
	{
		return lastPeriod;
	}

	public int getVersionNr()
	{
		return versionNr;
	}

	public void setVersionNr(int versionNr)
	{
		this.versionNr = versionNr;
	}

	public String getIdentifier()
	{
		return identifier == null ? null : identifier.trim();
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public String getSerialNr()
	{
		return serialNr;
	}

	public void setSerialNr(String serialNr)
	{
		this.serialNr = serialNr;
	}

	public boolean[] getInputFlags()
	{
		return inputFlags;
	}

	public void setInputFlags(boolean[] flags)
	{
		inputFlags = flags;
	}

	public boolean[] getSynchronFlags()
	{
		return synchronFlags;
	}

	public void setSynchronFlags(boolean[] flags)
	{
		synchronFlags = flags;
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

	public void init()
	{
		super.init();
		identifier = getParaString("Kennungstext");
		serialNr = getParaString("SerialNr");
		versionNr = getParaInt("VersionNr");
		maxTimeOut = getParaLongDefaultOnZero("maxTimeOut", 12000L);
		dataTimeOut = getParaLongDefaultOnZero("dataTimeOut", 800L);
		startTimeOut = getParaLongDefaultOnZero("startTimeOut", 7000L);
	}

	@Override
	public synchronized void save() throws Exception
	{
		if(getName() == null || getName().trim().length() == 0) throw new Exception("Name is null");
		if(isDeleted) return;
		OutputStreamWriter f = null;
		try
		{
			f = new OutputStreamWriter(new FileOutputStream(getTempFile()), Toolbox.getDefaultCharset().newEncoder());
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Kennungstext", nvl(identifier));
			map.put("SerialNr", nvl(serialNr));
			map.put("VersionNr", versionNr);
			map.put("maxTimeOut", maxTimeOut);
			map.put("dataTimeOut", dataTimeOut);
			map.put("startTimeOut", startTimeOut);
			super.save(f, map);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(f != null) f.close();
		}
		if(getTempFile().exists() && getTempFile().length() > 0)
		{
			if(getFile().exists()) getFile().delete();
			getTempFile().renameTo(getFile());
		}
	}
}
