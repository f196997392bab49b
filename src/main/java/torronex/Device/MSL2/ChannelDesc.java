/*
 * Describes one channel of the logger. Apart from number, period and M-Bus flag, its fields are
 * set by the setters after construction.
 */
package torronex.Device.MSL2;

/**
 * Description of one logged channel of an MSL2: number, period in seconds, name, unit, medium
 * and, for an M-Bus channel, its slot.
 */
public class ChannelDesc
{
	int channelNr = 0;
	/**
	 * The default period is 900 seconds, one quarter hour.
	 */
	int period = 900;
	boolean mBus = false;
	/**
	 * Name and unit are null until they are set.
	 */
	String name = null;
	String unit = null;
	int mediumType = 0;
	int mBusIndex = -1;

	/**
	 * Name, unit, medium type and slot are not taken here. The slot index stays -1 and the medium
	 * type 0 until set, and the period given replaces the 900 default.
	 */
	public ChannelDesc(int channelNr, int period, boolean mBus)
	{
		this.channelNr = channelNr;
		this.period = period;
		this.mBus = mBus;
	}

	public int getChannelNr()
	{
		return channelNr;
	}

	public int getPeriod()
	{
		return period;
	}

	public void setPeriod(int period)
	{
		this.period = period;
	}

	public boolean isMBus()
	{
		return mBus;
	}

	public void setMBus(boolean mBus)
	{
		this.mBus = mBus;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUnit()
	{
		return unit;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	public int getMediumType()
	{
		return mediumType;
	}

	public void setMediumType(int mediumType)
	{
		this.mediumType = mediumType;
	}

	public int getMBusIndex()
	{
		return mBusIndex;
	}

	public void setMBusIndex(int mBusIndex)
	{
		this.mBusIndex = mBusIndex;
	}
}
