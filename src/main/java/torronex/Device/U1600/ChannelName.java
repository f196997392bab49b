/*
 * Pairs a channel number with its name; toString joins them with a blank, so channel 3 named Pumpe
 * reads '3 Pumpe'.
 */
package torronex.Device.U1600;

/**
 * Number and name of one U1600 logger channel (the database device gets one channel for each).
 */
public class ChannelName
{
	int nr = 0;
	String name = null;

	public ChannelName(int nr, String name)
	{
		this.nr = nr;
		this.name = name;
	}

	public int getNr()
	{
		return nr;
	}

	public String getName()
	{
		return name;
	}

	public String toString()
	{
		return nr + " " + name;
	}
}
