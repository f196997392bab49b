/*
 * Models device type 7 by reusing all MSLDevice behaviour and adding a list of SMS texts. The list
 * starts empty until initDefaultSMSData() fills SMS_COUNT slots numbered 0..15, or until
 * addSMSData() appends texts one by one. Each append raises CHANGE_ADD_SMS for listeners.
 */
package torronex.Device.MSL;

import torronex.Address;
import torronex.Device.Common.BasicDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Device type 7: the E-Box, an MSL variant that also holds 16 SMS text slots.
 */
public class EBoxDevice extends MSLDevice
{
	public static final int SMS_COUNT = 16;

	ArrayList<SMSDataEBox> smsDataList = new ArrayList<SMSDataEBox>();

	protected EBoxDevice(Address address, BasicDevice parentDevice)
	{
		super(address, parentDevice);
	}

	public EBoxDevice(File file, HashMap<String, String> paras) throws Exception
	{
		super(file, paras);
	}

	@Override
	protected int getMSLType()
	{
		// The value is stored as deviceType by the MSLDevice constructors.
		return 7;
	}

	/**
	 * On success the device is registered in list(). If construction fails, the stack trace is
	 * printed and null is returned.
	 */
	public static EBoxDevice createDevice(Address address, BasicDevice parentDevice, String name)
	{
		EBoxDevice d = null;
		try
		{
			d = new EBoxDevice(address, parentDevice);
			d.setName(name);
			list().add(d);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return d;
	}

	@Override
	public String getDeviceTypeName()
	{
		return "E-Box";
	}

	public ArrayList<SMSDataEBox> smsData()
	{
		return smsDataList;
	}

	public void addSMSData(SMSDataEBox smsData)
	{
		smsDataList.add(smsData);
		dataChanged(this, CHANGE_ADD_SMS);
	}

	/** Fills the 16 slots with empty texts. */
	public void initDefaultSMSData()
	{
		// Replaces any existing entries and fires no change event.
		smsDataList.clear();
		for(int i = 0; i < SMS_COUNT; i++)
		{
			smsDataList.add(new SMSDataEBox(i, ""));
		}
	}
}
