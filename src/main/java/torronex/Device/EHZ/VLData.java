/*
 * Holds one meter reading (OBIS code, raw text, parsed value, unit, time, channel number) and
 * derives display names from an OBISParser that it creates on first use.
 */
package torronex.Device.EHZ;

import java.io.Serializable;
import java.util.Date;

public class VLData implements Serializable{
	private static final long serialVersionUID = -8697253166207304706L;
	long time = 0;
	String obis = null;
	String text = null;
	double value = 0.0D;
	String unit = "";
	int channelNr = 0;
	OBISParser obisParser = null;
	
	public VLData () {
	}

	public VLData(long time, String obis, double value, String text, String unit, int channelNr) {
		this.time = time;
		this.obis = obis;
		this.value = value;
		this.unit = unit;
		this.text = text;
		this.channelNr = channelNr;
	}

	public long getTime() {
		return time;
	}

	public String getObis() {
		return obis;
	}

	public double getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
	
	public String toString()
	{
		// A time of 0 or less counts as no timestamp, so no date is appended.
		if (time > 0)
			return "1-1:" + obis + "(" + text + ") " + new Date(time);
		else
			return "1-1:" + obis + "(" + text + ")";
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getChannelNr() {
		return channelNr;
	}

	public OBISParser getOBISParser() {
		// The parser is created on first use and cached; a null or empty code leaves it null, and
		// the callers below then fall back.
		if (obisParser == null && obis != null && obis.length() > 0)
			obisParser = new OBISParser(obis);
		return obisParser;
	}
	
	public String getChannelName()
	{
		String ret = obis;
		obisParser = getOBISParser();
		if (obisParser != null)
		{
			ret = obisParser.getMessGroesseText();
			// An empty message group text falls back to the raw OBIS code.
			if (ret.length() == 0)
				ret = obis;
		}
		return ret;
	}

	public String getChannelDescription()
	{
		String ret = "";
		obisParser = getOBISParser();
		if (obisParser != null)
		{
			String medium = obisParser.getMediumText();
			String art = obisParser.getMessArtText();
			if (medium.length() > 0)
			{
				ret = medium;
			}
			if (art.length() > 0) 
				ret = ret + "\r\n" + art;
		}
		return ret.trim();
	}
	
	public boolean isMeterCount()
	{
		if (getOBISParser() != null)
			return getOBISParser().isMeterCount();
		return false;
	}
	
}
