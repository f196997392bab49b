/*
 * Device class for a PWM box that can be reached directly or over TCP but not by modem. It stores
 * the last log line its reader delivered, with the local arrival time, and tells listeners through
 * dataChanged with CHANGE_LOG.
 */
package torronex.Device.PWMBox;

import torronex.Address;
import torronex.Device.Common.BasicDevice;

import java.io.File;
import java.util.HashMap;

/**
 * PWM-Box: gives one log line of its current values on request (PWMBoxLogReader); the PWM
 * logging job writes these lines into CSV files.
 */
public class PWMBoxDevice extends BasicDevice
{
	/** a new log line is in getLogData() */
	public static final int CHANGE_LOG = 3;

	String logData = null;
	long logTime = 0;

	protected PWMBoxDevice(Address address, BasicDevice parentDevice)
	{
		super(address, parentDevice);
		init();
		deviceType = 21;
	}

	public PWMBoxDevice(File file, HashMap<String, String> paraMap) throws Exception
	{
		super(file, paraMap);
		init();
		deviceType = 21;
	}

	public static PWMBoxDevice createDevice(Address address, BasicDevice parentDevice, String name)
	{
		PWMBoxDevice d = null;
		try
		{
			d = new PWMBoxDevice(address, parentDevice);
			d.setName(name);
			// The device is added to the list only if construction succeeded. On an exception the
			// trace is printed and null is returned.
			list().add(d);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return d;
	}

	public String getDeviceTypeName()
	{
		return "PWM-Box";
	}

	public int getMaxTimeOutErrors()
	{
		return 5;
	}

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

	public String getLogData()
	{
		// Never null: an empty string until the first line arrives.
		return logData == null ? "" : logData;
	}

	public long getLogTime()
	{
		return logTime;
	}

	public void initLogData(String logData)
	{
		this.logData = logData;
		// The time is taken when the line reaches this process, not from the box. It is already
		// set when listeners get CHANGE_LOG.
		logTime = System.currentTimeMillis();
		dataChanged(this, CHANGE_LOG);
	}
}
