/*
 * Holds a modem box's settings, loads them in init, saves them in save, and packs them into the
 * frame sent to the box. getData turns the five numbers and three AT strings into one GSMModemPara
 * frame. sendEcho sends text with its own line-feed end finder. The setters only store values;
 * nothing reaches the box until a caller sends getData's frame or uses sendEcho.
 */
package torronex.Device.GSMModem;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.EndFinder;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

/**
 * Device type 19: a GSM modem box that is configured over its serial line with three AT
 * command strings, its bit rate and its on/off waiting times (see GSMModemPara, DeviceWriter).
 */
public class GSMModemDevice extends BasicDevice
{
	/**
	 * These start values are handed to init() as the defaults of the parameter lookups.
	 */
	String atBefehle1 = "";
	String atBefehle2 = "";
	String atBefehle3 = "";
	int bitRate = 0;
	int wait_ON_SEC = 0;
	int wait_ON_MIN = 0;
	int wait_OFF_MIN = 0;
	int wait_OFF_STD = 0;

	protected GSMModemDevice(Address address, BasicDevice parentDevice)
	{
		super(address, parentDevice);
		// Set before and after init(), so init() sees 19 and the field ends as 19.
		deviceType = 19;
		init();
		deviceType = 19;
	}

	public GSMModemDevice(File file, HashMap<String, String> paras) throws Exception
	{
		super(file, paras);
		deviceType = 19;
		init();
		deviceType = 19;
	}

	public static GSMModemDevice createDevice(Address address, BasicDevice parentDevice, String name)
	{
		GSMModemDevice d = null;
		try
		{
			// Returns null if the constructor throws.
			d = new GSMModemDevice(address, parentDevice);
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
		return "GSM-Modem";
	}

	/**
	 * Fixed capability flags: directable and TCP-able are true, modem-able is false.
	 */
	public boolean isDirectable()
	{
		return true;
	}

	public boolean isModemable()
	{
		return false;
	}

	public boolean isTCPable()
	{
		return true;
	}

	/** Sends a text and waits for the box's short answer. */
	public void sendEcho(String text) throws TimeOutException
	{
		EndFinder endFinder = new EndFinder()
		{
			public boolean isEnd(byte[] data)
			{
				// Ends as soon as the last byte received is a line feed; an empty buffer never
				// ends the wait, so the time-outs decide.
				return data != null && data.length > 0 && data[data.length - 1] == '\n';
			}
		};
		// 3 s to the first byte, 0.3 s between bytes and 4 s in total; a TimeOutException from
		// send reaches the caller.
		endFinder.setStartTimeOut(3000L);
		endFinder.setDataTimeOut(300L);
		endFinder.setMaxTimeOut(4000L);
		send(text, endFinder);
	}

	/** The parameter frame: bit rate, waiting times and the three AT command strings. */
	public byte[] getData()
	{
		GSMModemPara p = new GSMModemPara();
		// Each number fills one byte slot, 0 to 4, by position, so reordering these calls changes
		// the frame.
		p.setByte(0, bitRate);
		p.setByte(1, wait_ON_SEC);
		p.setByte(2, wait_ON_MIN);
		p.setByte(3, wait_OFF_MIN);
		p.setByte(4, wait_OFF_STD);
		// The three strings follow the five bytes in the order 1, 2, 3, each passed through nvl
		// first.
		p.addString(nvl(atBefehle1));
		p.addString(nvl(atBefehle2));
		p.addString(nvl(atBefehle3));
		return p.getData();
	}

	public String getAtBefehle1()
	{
		return atBefehle1;
	}

	public void setAtBefehle1(String atBefehle1)
	{
		this.atBefehle1 = atBefehle1;
	}

	public String getAtBefehle2()
	{
		return atBefehle2;
	}

	public void setAtBefehle2(String atBefehle2)
	{
		this.atBefehle2 = atBefehle2;
	}

	public String getAtBefehle3()
	{
		return atBefehle3;
	}

	public void setAtBefehle3(String atBefehle3)
	{
		this.atBefehle3 = atBefehle3;
	}

	public int getBitRate()
	{
		return bitRate;
	}

	public void setBitRate(int bitRate)
	{
		this.bitRate = bitRate;
	}

	public int getWait_ON_SEC()
	{
		return wait_ON_SEC;
	}

	public void setWait_ON_SEC(int wait_ON_SEC)
	{
		this.wait_ON_SEC = wait_ON_SEC;
	}

	public int getWait_ON_MIN()
	{
		return wait_ON_MIN;
	}

	public void setWait_ON_MIN(int wait_ON_MIN)
	{
		this.wait_ON_MIN = wait_ON_MIN;
	}

	public int getWait_OFF_MIN()
	{
		return wait_OFF_MIN;
	}

	public void setWait_OFF_MIN(int wait_OFF_MIN)
	{
		this.wait_OFF_MIN = wait_OFF_MIN;
	}

	public int getWait_OFF_STD()
	{
		return wait_OFF_STD;
	}

	public void setWait_OFF_STD(int wait_OFF_STD)
	{
		this.wait_OFF_STD = wait_OFF_STD;
	}

	public void init()
	{
		super.init();
		atBefehle1 = getParaString("AtBefehle1", atBefehle1);
		atBefehle2 = getParaString("AtBefehle2", atBefehle2);
		atBefehle3 = getParaString("AtBefehle3", atBefehle3);
		bitRate = getParaInt("BitRate", bitRate);
		wait_ON_SEC = getParaInt("Wait_ON_SEC", wait_ON_SEC);
		wait_ON_MIN = getParaInt("Wait_ON_MIN", wait_ON_MIN);
		wait_OFF_MIN = getParaInt("Wait_OFF_MIN", wait_OFF_MIN);
		wait_OFF_STD = getParaInt("Wait_OFF_STD", wait_OFF_STD);
	}

	@Override
	public synchronized void save() throws Exception
	{
		// A missing or blank name aborts before any file is touched, and a deleted device returns
		// without writing.
		if(getName() == null || getName().trim().length() == 0) throw new Exception("Name is null");
		if(isDeleted) return;
		OutputStreamWriter f = null;
		try
		{
			// Writes to the temporary file, so the device file stays untouched until the write has
			// finished.
			f = new OutputStreamWriter(new FileOutputStream(getTempFile()), Toolbox.getDefaultCharset().newEncoder());
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("AtBefehle1", nvl(atBefehle1));
			map.put("AtBefehle2", nvl(atBefehle2));
			map.put("AtBefehle3", nvl(atBefehle3));
			map.put("BitRate", bitRate);
			map.put("Wait_ON_SEC", wait_ON_SEC);
			map.put("Wait_ON_MIN", wait_ON_MIN);
			map.put("Wait_OFF_MIN", wait_OFF_MIN);
			map.put("Wait_OFF_STD", wait_OFF_STD);
			super.save(f, map);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Rethrows after printing, so a failed write skips the file swap below.
			throw e;
		}
		finally
		{
			// Closed in finally, so the temporary file is flushed and released before its length
			// is checked.
			if(f != null) f.close();
		}
		// The device file is replaced only by a temporary file that exists and is not empty. It is
		// deleted first because File.renameTo may fail onto an existing file on some platforms.
		if(getTempFile().exists() && getTempFile().length() > 0)
		{
			if(getFile().exists()) getFile().delete();
			getTempFile().renameTo(getFile());
		}
	}
}
