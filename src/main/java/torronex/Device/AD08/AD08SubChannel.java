package torronex.Device.AD08;

import java.util.ArrayList;

/**
 * One curve of an AD08 channel for the chart tree: a channel (0..7) and a kind of value of
 * the load profile (max, min, mittel, momentan).
 */
public class AD08SubChannel
{
	public static final int TYPE_MAX = 0;
	public static final int TYPE_MIN = 1;
	public static final int TYPE_MITTEL = 2;
	public static final int TYPE_MOMENTAN = 3;
	static final String[] TYPE_NAMES = {"Max", "Min", "Mittel", "Momentan"};

	AD08Device device = null;
	int channel = 0;
	int type = 0;

	public AD08SubChannel(AD08Device device, int channel, int type)
	{
		this.device = device;
		this.channel = channel;
		this.type = type;
	}

	public AD08Device getDevice()
	{
		return device;
	}

	public int getChannel()
	{
		return channel;
	}

	public int getType()
	{
		return type;
	}

	public String getName()
	{
		return TYPE_NAMES[type];
	}

	public String getFullName()
	{
		return device.getAnalogValue().getChannelName()[channel] + " " + getName();
	}

	public String getUnit()
	{
		String unit = device.getAnalogValue().getUnit()[channel];
		return unit == null ? "" : unit;
	}

	public double getValue(AD08Data data)
	{
		switch (type) {
		case TYPE_MAX: return data.getValueMax(channel);
		case TYPE_MIN: return data.getValueMin(channel);
		case TYPE_MITTEL: return data.getValueMittel(channel);
		default: return data.getValueMomentan(channel);
		}
	}

	/** The records of the device's load profile from from till till (both inclusive). */
	public ArrayList<AD08Data> data(long from, long till)
	{
		ArrayList<AD08Data> list = new ArrayList<AD08Data>();
		for (AD08Data d : new ArrayList<AD08Data>(device.ad08Data())) {
			if (d.getTime() >= from && d.getTime() <= till) {
				list.add(d);
			}
		}
		return list;
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
