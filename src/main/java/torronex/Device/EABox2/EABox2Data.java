/*
 * Decodes one load-profile record. The time is read from the first four bytes, and then eight
 * floats are read for each value kind that the device's LPConfig enables. The position moves on
 * only past the kinds that are enabled, and kinds that are off stay all zero. The event bytes are
 * read on demand, and state bits are turned into fixed German texts.
 */
package torronex.Device.EABox2;

import torronex.Device.Common.BitTool;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One load-profile record of an EA-Box 2 (AD08, AD44): registers 0-1 the time (seconds since 1970, read like
 * ModbusPara.readTime), registers 2-9 16 event bytes (byte i = state bits of channel i for
 * i < 8, byte 8 the device event), then 8 floats (2 registers each, high byte first) per kind
 * enabled in the LPConfig, in the order max, min, mittel, momentan.
 */
public class EABox2Data
{
	/**
	 * Event bytes start after the four time bytes.
	 */
	public static final int EVENT_OFFSET = 4;
	/**
	 * Values start after the 4 time bytes and the 16 event bytes.
	 */
	public static final int VALUE_OFFSET = 20;

	EABox2BasicDevice device = null;
	byte[] data = null;
	long time = 0;
	double[] max = new double[8];
	double[] min = new double[8];
	double[] mittel = new double[8];
	double[] momentan = new double[8];

	public EABox2Data(EABox2BasicDevice device, byte[] block)
	{
		this.device = device;
		data = new byte[block.length];
		System.arraycopy(block, 0, data, 0, block.length);
		init();
	}

	void init()
	{
		long seconds = BitTool.readLong4(new byte[]{data[0], data[1], data[2], data[3]});
		Calendar c = null;
		// With a default raw offset of exactly one hour, 1970-01-01 00:00 is taken in the default
		// zone; in every other case it is taken in GMT+00:00.
		if (TimeZone.getDefault().getRawOffset() == 1000 * 60 * 60) {
			c = Calendar.getInstance();
		} else {
			c = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"), Locale.GERMANY);
		}
		c.clear();
		c.set(1970, 0, 1, 0, 0, 0);
		// 0 and FFFFFFFF both give time 0, which isValid treats as an empty record.
		time = seconds == 0 || seconds == 0xFFFFFFFFL ? 0 : c.getTimeInMillis() + seconds * 1000L;
		LPConfig config = device.getLPConfig();
		int pos = VALUE_OFFSET;
		// The kinds follow each other in a fixed order. With max and mittel on, max takes bytes
		// 20-51 and mittel takes bytes 52-83.
		if (config.isMax()) pos = readValues(max, pos);
		if (config.isMin()) pos = readValues(min, pos);
		if (config.isMittel()) pos = readValues(mittel, pos);
		if (config.isMomentan()) pos = readValues(momentan, pos);
	}

	int readValues(double[] values, int pos)
	{
		// Stops when fewer than four bytes remain, so the values of a short record stay 0.
		for (int i = 0; i < 8 && pos + 4 <= data.length; i++) {
			values[i] = BitTool.readFloat(new byte[]{data[pos], data[pos + 1], data[pos + 2], data[pos + 3]});
			pos += 4;
		}
		return pos;
	}

	public boolean isValid()
	{
		return time > 0;
	}

	public boolean check()
	{
		return isValid();
	}

	public long getTime()
	{
		return time;
	}

	public double getValueMin(int channel) { return min[channel]; }
	public double getValueMax(int channel) { return max[channel]; }
	public double getValueMittel(int channel) { return mittel[channel]; }
	public double getValueMomentan(int channel) { return momentan[channel]; }

	public int getEvent(int index)
	{
		return data[EVENT_OFFSET + index] & 0xFF;
	}

	public String getChannelEventText(int channel)
	{
		return stateText(getEvent(channel));
	}

	public String getDeviceEventText()
	{
		int e = getEvent(8);
		return e == 0 ? "OK" : "Ereignis " + e;
	}

	/** The text of the lowest set state bit, as AnalogValue.getStateText gives it. */
	static String stateText(int state)
	{
		if (state == 0) return "OK";
		// Isolates the lowest set bit. State 12 (4 + 8) gives 4, which is
		// "Grenzwertunterschreitung". A lowest bit above 32 gives "Status" with the whole value.
		int s = state & -state;
		switch (s) {
		case 1: return "Kein F\u00fchler angeschlossen";
		case 2: return "Messwert ung\u00fcltig";
		case 4: return "Grenzwertunterschreitung";
		case 8: return "Grenzwert\u00fcberschreitung";
		case 16: return "Grenzwertunterschreitung 2";
		case 32: return "Grenzwert\u00fcberschreitung 2";
		default: return "Status " + state;
		}
	}
}
