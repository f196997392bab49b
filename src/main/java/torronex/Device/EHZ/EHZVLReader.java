/*
 * Reads a text block from an EHZ device: startReading sends an empty request with an EHZEndFinder,
 * and deviceReceive keeps the first block that arrives. The text from the first '!' onward goes to
 * device.initVL and is echoed with control characters spelled out. isError fails on missing data
 * or any text containing ERROR.
 */
package torronex.Device.EHZ;

import torronex.ControlChars;
import torronex.Device.Common.BasicReader;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

public class EHZVLReader extends BasicReader implements ControlChars
{
	EHZDevice device = null;

	public static final int MAX_WAIT = 10; // seconds

	protected byte[] lastData = null;

	RawData rawData = null;

	/**
	 * EHZVLReader constructor
	 *
	 * @param device
	 * @param rawData
	 */
	public EHZVLReader(EHZDevice device, RawData rawData)
	{
		super(device, "EHZVLReader");
		this.device = device;
		this.rawData = rawData;
	}

	/**
	 * EHZVLReader constructor
	 *
	 * @param device
	 */
	public EHZVLReader(EHZDevice device)
	{
		super(device, "EHZVLReader");
		this.device = device;
	}

	@Override
	public void startReading()
	{
		try
		{
			device.send("", new EHZEndFinder(this));
		}
		catch (TimeOutException e)
		{
			e.printStackTrace();
		}
		if (getLastData() != null && !isError())
		{
			// cut everything before the first '!'
			int p1 = -1;
			for(int i = 0; i < lastData.length; i++)
			{
				if(lastData[i] == '!')
				{
					p1 = i;
					break;
				}
			}
			// A p1 of 0 needs no copy, and -1 (no '!' found) keeps the whole buffer.
			if(p1 > 0)
			{
				byte[] b = new byte[lastData.length - p1];
				System.arraycopy(lastData, p1, b, 0, b.length);
				this.lastData = b;
			}
			device.initVL(lastData);
			write(device.replace(getLastData()) + "\r\n");
			write("OK");
		}
		else
		{
			write("no data");
		}
	}

	public boolean isError()
	{
		boolean ret = false;
		if (lastData != null)
		{
			String s = getLastData();
			if (s.indexOf("ERROR") >= 0)
			{
				writeError(this, 0, device.replace(s));
				ret = true;
			}
		}
		else
		{
			writeError(this, 0, "no data");
		}
		return ret;
	}

	/**
	 * Waits up to sec seconds, one second per step, for deviceReceive to fill lastData. Interrupts
	 * are swallowed and the count goes on.
	 */
	public void waitForReceive(int sec)
	{
		lastData = null;
		int i = 0;
		while (lastData == null && i++ < sec)
		{
			try
			{
				sleep(1000L);
			}
			catch (InterruptedException e)
			{}
		}

	}

	public String getLastData()
	{
		String ret = null;
		if (lastData != null)
		{
			ret = new String(lastData, Toolbox.getDefaultCharset());
		}
		return ret;
	}


	@Override
	public void deviceReceive(byte[] data)
	{
		// Only the first block is kept until waitForReceive resets lastData to null. The copy
		// detaches lastData from the caller's array.
		if (lastData == null)
		{
			lastData = new byte[data.length];
			System.arraycopy(data, 0, lastData, 0, data.length);
		} 
	}

}
