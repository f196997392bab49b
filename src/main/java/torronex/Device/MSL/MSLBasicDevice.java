/*
 * Holds the clock, period bounds and identity data that all MSL-family devices share, and decodes
 * the date fields of MSLPara replies into epoch milliseconds. The initTime, initFirstPeriod and
 * initLastPeriod methods each store one decoded date and notify listeners with a distinct change
 * code. init() loads identifier, serial and version from the saved parameters, and putParas()
 * writes the same keys back. save() writes all parameters to a temporary file, then swaps that
 * file in for the real one.
 */
package torronex.Device.MSL;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;

/**
 * What the devices that speak the MSL commands (MSL and E-Box, EDL, GSM) hold alike: clock, first
 * and last period, version, identifier, serial number, input and synchron flags, and the saving
 * of their settings as parameters. Each subclass sets its type and calls init() in its constructors.
 */
public abstract class MSLBasicDevice extends BasicDevice
{
	/**
	 * These change codes sit among MSLDevice's codes (10, 14..40), so they must stay distinct from
	 * those.
	 */
	public static final int CHANGE_TIME = 11;
	public static final int CHANGE_FIRSTPERIOD = 12;
	public static final int CHANGE_LASTPERIOD = 13;

	protected long time = 0L;
	protected long firstPeriod = 0L;
	protected long lastPeriod = 0L;
	protected int versionNr = 0;
	protected String identifier = null;
	protected String serialNr = null;
	/**
	 * There is one flag per channel, for 8 channels.
	 */
	protected boolean[] inputFlags = new boolean[8];
	protected boolean[] synchronFlags = new boolean[8];

	protected MSLBasicDevice(Address address, BasicDevice parentDevice)
	{
		super(address, parentDevice);
	}

	public MSLBasicDevice(File file, HashMap<String, String> paras) throws Exception
	{
		super(file, paras);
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

	/**
	 * Reads a date from bytes 7..13 (day, month, century, year, hour, minute, second); in GMT, or
	 * in local time where gmtFlagPos is given and that byte is not 0.
	 */
	protected long readDate(MSLPara para, int gmtFlagPos)
	{
		// Every field from year down to millisecond is set below, so the current time left in the
		// calendar does not leak into the result.
		Calendar c = null;
		// initTime passes -1, so the clock is always read as GMT. Period dates pass 14 and use the
		// default local zone whenever byte 14 is non-zero.
		if(gmtFlagPos < 0 || para.getByteAsChar(gmtFlagPos) == 0) c = Toolbox.getGMTCalendar();
		else c = Calendar.getInstance();
		// For example, a century byte of 20 and a year byte of 5 give the year 2005.
		c.set(Calendar.YEAR, para.getByteAsChar(9) * 100 + para.getByteAsChar(10));
		// Calendar months count from 0, so a month byte of 12 becomes 11.
		c.set(Calendar.MONTH, para.getByteAsChar(8) - 1);
		c.set(Calendar.DAY_OF_MONTH, para.getByteAsChar(7));
		c.set(Calendar.HOUR_OF_DAY, para.getByteAsChar(11));
		c.set(Calendar.MINUTE, para.getByteAsChar(12));
		c.set(Calendar.SECOND, para.getByteAsChar(13));
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public void initTime(MSLPara para)
	{
		time = readDate(para, -1);
		dataChanged(this, CHANGE_TIME);
	}

	public void initFirstPeriod(MSLPara para)
	{
		firstPeriod = readDate(para, 14);
		dataChanged(this, CHANGE_FIRSTPERIOD);
	}

	public void initLastPeriod(MSLPara para)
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
		// Trims the stored field in place, so every later read also sees the trimmed value.
		if(identifier != null) identifier = identifier.trim();
		return identifier;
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

	/**
	 * Subclasses call this from their constructors after super() has run. It reads the same keys
	 * that putParas writes.
	 */
	public void init()
	{
		super.init();
		identifier = getParaString("Kennungstext");
		serialNr = getParaString("SerialNr");
		versionNr = getParaInt("VersionNr");
	}

	/** The parameters this device saves besides the common ones; subclasses add theirs. */
	protected void putParas(HashMap<String, Object> map)
	{
		// nvl is applied to the two strings, which may still be null if they were never set or
		// loaded.
		map.put("Kennungstext", nvl(identifier));
		map.put("SerialNr", nvl(serialNr));
		map.put("VersionNr", versionNr);
	}

	@Override
	public synchronized void save() throws Exception
	{
		// A device without a name is refused before anything else is checked, even when the device
		// is deleted.
		if(getName() == null || getName().trim().length() == 0)
		{
			throw new Exception("Name is null");
		}
		// A deleted device writes nothing and keeps its file as it is.
		if(isDeleted) return;
		OutputStreamWriter f = null;
		try
		{
			Charset charSet = Toolbox.getDefaultCharset();
			// Writing goes to the temporary file first, so a failure part-way leaves the previous
			// parameter file untouched.
			f = new OutputStreamWriter(new FileOutputStream(getTempFile()), charSet.newEncoder());
			HashMap<String, Object> map = new HashMap<String, Object>();
			putParas(map);
			// putParas fills the map through the subclass chain before the common writer stores
			// it.
			super.save(f, map);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if(f != null) f.close();
		}
		// The real file is replaced only once the writer has been closed in finally and the
		// temporary file holds data.
		if(getTempFile().exists() && getTempFile().length() > 0)
		{
			if(getFile().exists()) getFile().delete();
			getTempFile().renameTo(getFile());
		}
	}
}
