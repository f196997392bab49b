/*
 * Models an EDL logger whose load profile is read in the background. readLP clears the row list
 * and starts an EDLPeriodReader. initPeriodData decodes one period reply, keeps the rows in range
 * and signals CHANGE_ADD_LP. init loads the three time-outs from the stored parameters and
 * putParas writes them back.
 */
package torronex.Device.EDL;

import torronex.Address;
import torronex.DataRow;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.EDL.Reader.EDLPeriodReader;
import torronex.Device.MSL.MSLBasicDevice;
import torronex.Device.MSL.MSLPeriodBlock;
import torronex.PortOwner;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Device type 31: the EDL data logger, which speaks a subset of the MSL commands. It holds its
 * settings and the 15-minute periods of its 8 channels read by range.
 */
public class EDLDevice extends MSLBasicDevice
{
	public static final int CHANGE_LP = 10;
	public static final int CHANGE_ADD_LP = 14;

	ArrayList<DataRow> mslDataList = new ArrayList<DataRow>();
	EDLPeriodReader periodReader = null;

	/**
	 * Defaults used until init() reads the stored parameters; init() passes the same numbers as
	 * its fallbacks.
	 */
	long maxTimeOut = 12000L;
	long dataTimeOut = 800L;
	long startTimeOut = 7000L;

	protected EDLDevice(Address address, BasicDevice parentDevice)
	{
		super(address, parentDevice);
		// deviceType is set both before and after init(), so init() runs with 31 and the field
		// ends as 31 whatever init() assigns.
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
		// If the constructor throws, null is returned after the stack trace is printed. A failure
		// after construction returns the device even though it may not be in list().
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
			// The lower bound is exclusive: with from 100 and till 200, a row at 100 is dropped
			// and a row at 200 is kept.
			if(r.getTime() > from && r.getTime() <= till) list.add(r);
		}
		return list;
	}

	public void readLP(WriteListener writeListener, ErrorListener errorListener, long from, long till)
	{
		// Cleared before the reader starts, so rows from an earlier range are not mixed with the
		// new ones.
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
		// Drops the first 7 and the last 2 bytes of the reply; a 50-byte reply gives a 41-byte
		// block. A reply shorter than 9 bytes throws NegativeArraySizeException.
		byte[] b = new byte[data.length - 9];
		System.arraycopy(data, 7, b, 0, b.length);
		// The block is parsed as 8 channels, rows in (from, till] are appended, and the change is
		// signalled even when no row matched.
		for(DataRow r : new MSLPeriodBlock(b, 8).rows())
		{
			if(r.getTime() > from && r.getTime() <= till) mslDataList.add(r);
		}
		dataChanged(this, CHANGE_ADD_LP);
	}

	public long getMaxTimeOut()
	{
		return maxTimeOut;
	}

	public void setMaxTimeOut(long maxTimeOut)
	{
		// Zero or negative values are ignored, so the time-out keeps its current value; the other
		// two setters follow the same rule.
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
		maxTimeOut = getParaLongDefaultOnZero("maxTimeOut", 12000L);
		dataTimeOut = getParaLongDefaultOnZero("dataTimeOut", 800L);
		startTimeOut = getParaLongDefaultOnZero("startTimeOut", 7000L);
	}

	@Override
	protected void putParas(HashMap<String, Object> map)
	{
		super.putParas(map);
		// Written under the same keys that init() reads, so the time-outs survive a save and
		// reload.
		map.put("maxTimeOut", maxTimeOut);
		map.put("dataTimeOut", dataTimeOut);
		map.put("startTimeOut", startTimeOut);
	}
}
