package torronex.Device.GSM;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL2.ParaData;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Device type 11: the GSM alarm unit. It holds its clock, periods, identifier, flags, the four
 * telephone numbers and the 32 parameter texts, and saves the settings as parameters.
 */
public class GSMDevice extends BasicDevice
{
	public static final int CHANGE_TIME = 11;
	public static final int CHANGE_FIRSTPERIOD = 12;
	public static final int CHANGE_LASTPERIOD = 13;
	public static final int CHANGE_ADD_PARA = 31;
	public static final int CHANGE_TELEPHONE = 32;

	long time = 0L;
	long firstPeriod = 0L;
	long lastPeriod = 0L;
	int versionNr = 0;
	String identifier = null;
	String serialNr = null;
	boolean[] inputFlags = new boolean[8];
	boolean[] relaisFlags = new boolean[8];
	boolean[] synchronFlags = new boolean[8];
	String[] telephone = null;
	ArrayList<ParaData> paraDataList = new ArrayList<ParaData>();

	protected GSMDevice(Address address, BasicDevice parentDevice)
	{
		super(address, parentDevice);
		deviceType = 11;
		init();
		deviceType = 11;
	}

	public GSMDevice(File file, HashMap<String, String> paras) throws Exception
	{
		super(file, paras);
		deviceType = 11;
		init();
		deviceType = 11;
	}

	public static GSMDevice createDevice(Address address, BasicDevice parentDevice, String name)
	{
		GSMDevice d = null;
		try
		{
			d = new GSMDevice(address, parentDevice);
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
		return "GSM";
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

	public void initTime(GSMPara para)
	{
		time = readDate(para, -1);
		dataChanged(this, CHANGE_TIME);
	}

	public void initFirstPeriod(GSMPara para)
	{
		firstPeriod = readDate(para, 14);
		dataChanged(this, CHANGE_FIRSTPERIOD);
	}

	public void initLastPeriod(GSMPara para)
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

	public boolean[] getRelaisFlags()
	{
		return relaisFlags;
	}

	public void setRelaisFlags(boolean[] flags)
	{
		relaisFlags = flags;
	}

	public boolean[] getSynchronFlags()
	{
		return synchronFlags;
	}

	public void setSynchronFlags(boolean[] flags)
	{
		synchronFlags = flags;
	}

	public String[] telephone()
	{
		if(telephone == null) telephone = new String[4];
		return telephone;
	}

	public void initTelephone(String[] list)
	{
		telephone = new String[4];
		for(int i = 0; i < list.length && i < 4; i++)
		{
			telephone[i] = list[i];
		}
		dataChanged(this, CHANGE_TELEPHONE);
	}

	public ArrayList<ParaData> paraData()
	{
		return paraDataList;
	}

	public void addParaData(ParaData paraData)
	{
		paraDataList.add(paraData);
		dataChanged(this, CHANGE_ADD_PARA);
	}

	public void init()
	{
		super.init();
		identifier = getParaString("Kennungstext");
		serialNr = getParaString("SerialNr");
		versionNr = getParaInt("VersionNr");
		for(int i = 0; i < 4; i++)
		{
			telephone()[i] = getParaString("Telephone_" + i);
		}
		this.updateFile = getParaString("UpdateFile");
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
			map.put("UpdateFile", nvl(updateFile));
			for(int i = 0; i < telephone().length; i++)
			{
				map.put("Telephone_" + i, nvl(telephone[i]));
			}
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
