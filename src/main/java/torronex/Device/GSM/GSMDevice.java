/*
 * Keeps the unit's relay flags, four telephone numbers and a list of parameter records in memory.
 * initTelephone and addParaData replace or extend that state and signal a change. init and
 * putParas load and store the telephone numbers and the update file name under fixed parameter
 * keys.
 */
package torronex.Device.GSM;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Device.MSL.MSLBasicDevice;
import torronex.Device.MSL2.ParaData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Device type 11: the GSM alarm unit. It holds its clock, periods, identifier, flags, the four
 * telephone numbers and the 32 parameter texts, and saves the settings as parameters.
 */
public class GSMDevice extends MSLBasicDevice
{
	public static final int CHANGE_ADD_PARA = 31;
	public static final int CHANGE_TELEPHONE = 32;

	boolean[] relaisFlags = new boolean[8];
	String[] telephone = null;
	ArrayList<ParaData> paraDataList = new ArrayList<ParaData>();

	protected GSMDevice(Address address, BasicDevice parentDevice)
	{
		super(address, parentDevice);
		deviceType = 11;
		init();
		// Set before and after init(), so init() sees 11 and the field ends as 11 whatever init()
		// assigns.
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
			// Returns null if the constructor throws, and only then.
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

	public boolean[] getRelaisFlags()
	{
		return relaisFlags;
	}

	public void setRelaisFlags(boolean[] flags)
	{
		// Stores the caller's array itself, so later changes the caller makes to it show up here.
		relaisFlags = flags;
	}

	public String[] telephone()
	{
		// Created on first use, so telephone() never returns null, even before init() has filled
		// it.
		if(telephone == null) telephone = new String[4];
		return telephone;
	}

	public void initTelephone(String[] list)
	{
		// Always a fresh four-slot array: entries beyond four are ignored and missing ones stay
		// null, so a two-entry list leaves slots 2 and 3 null.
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
		for(int i = 0; i < 4; i++)
		{
			// The keys Telephone_0 to Telephone_3 match the ones putParas writes.
			telephone()[i] = getParaString("Telephone_" + i);
		}
		this.updateFile = getParaString("UpdateFile");
	}

	@Override
	protected void putParas(HashMap<String, Object> map)
	{
		super.putParas(map);
		map.put("UpdateFile", nvl(updateFile));
		// Goes through telephone() first so the array exists before each entry is indexed and
		// passed through nvl.
		for(int i = 0; i < telephone().length; i++)
		{
			map.put("Telephone_" + i, nvl(telephone[i]));
		}
	}
}
