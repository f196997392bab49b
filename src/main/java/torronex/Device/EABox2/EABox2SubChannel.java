/*
 * Combines a device, a channel index and one of the TYPE_ constants into one chart curve. The
 * label, unit, value and record list are looked up on the device at every call and nothing is
 * cached. The device must be an AD08Device or an EABox2Device, because every lookup casts to one
 * of those two.
 */
package torronex.Device.EABox2;

import torronex.Device.AD08.AD08Device;

import java.util.ArrayList;

/**
 * One curve of an EA-Box 2 or AD08 channel for the chart tree: a channel (0..7) and a kind of value of
 * the load profile (max, min, mittel, momentan).
 */
public class EABox2SubChannel
{
	public static final int TYPE_MAX = 0;
	public static final int TYPE_MIN = 1;
	public static final int TYPE_MITTEL = 2;
	public static final int TYPE_MOMENTAN = 3;
	/**
	 * Indexed by the TYPE_ constants, so the order must match them: TYPE_MITTEL is 2 and gives
	 * "Mittel".
	 */
	static final String[] TYPE_NAMES = {"Max", "Min", "Mittel", "Momentan"};

	EABox2BasicDevice device = null;
	int channel = 0;
	int type = 0;

	public EABox2SubChannel(EABox2BasicDevice device, int channel, int type)
	{
		this.device = device;
		this.channel = channel;
		this.type = type;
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
		return channelNames(device)[channel] + " " + getName();
	}

	public String getUnit()
	{
		String unit = device instanceof AD08Device ? ((AD08Device) device).getAnalogValue().getUnit()[channel]
				: ((EABox2Device) device).getAnalogValue().getUnit()[channel];
		// A null unit is returned as an empty string, so callers that join it into a label do not
		// print null.
		return unit == null ? "" : unit;
	}

	public double getValue(EABox2Data data)
	{
		switch (type) {
		case TYPE_MAX: return data.getValueMax(channel);
		case TYPE_MIN: return data.getValueMin(channel);
		case TYPE_MITTEL: return data.getValueMittel(channel);
		// Any type other than 0, 1 or 2 reads the momentan value here.
		default: return data.getValueMomentan(channel);
		}
	}

	/** The records of the device's load profile from from till till (both inclusive). */
	public ArrayList<EABox2Data> data(long from, long till)
	{
		ArrayList<EABox2Data> list = new ArrayList<EABox2Data>();
		ArrayList<? extends EABox2Data> all = device instanceof AD08Device ? ((AD08Device) device).ad08Data()
				: ((EABox2Device) device).eaBox2Data();
		// Walks a copy of the device's list, so later changes to that list do not affect this
		// loop. Both bounds are inclusive: with from 100 and till 200, records at 100 and at 200
		// are both kept.
		for (EABox2Data d : new ArrayList<EABox2Data>(all)) {
			if (d.getTime() >= from && d.getTime() <= till) {
				list.add(d);
			}
		}
		return list;
	}

	/** The names of the device's analog channels (an AD08 keeps its own analog values). */
	public static String[] channelNames(EABox2BasicDevice device)
	{
		return device instanceof AD08Device ? ((AD08Device) device).getAnalogValue().getChannelName()
				: ((EABox2Device) device).getAnalogValue().getChannelName();
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
