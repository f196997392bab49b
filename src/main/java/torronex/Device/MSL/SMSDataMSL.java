/*
 * Parses one list entry from the device's bytes and packs it back into a record.
 */
package torronex.Device.MSL;

/**
 * One entry of the MSL SMS list: a text of at most 10 characters ended by ';' and four setting
 * bytes, sent as a 15-byte record.
 */
public class SMSDataMSL
{
	public static final int RECORD_LENGTH = 15;

	int index = 0;
	String text = "";
	byte[] settings = new byte[4];

	public SMSDataMSL(int index, byte[] raw)
	{
		this.index = index;
		int end = 0;
		while(end < raw.length && raw[end] != ';') end++;
		text = new String(raw, 0, end, java.nio.charset.StandardCharsets.ISO_8859_1);
		for(int i = 0; i < 4 && end + 1 + i < raw.length; i++)
		{
			settings[i] = raw[end + 1 + i];
		}
	}

	public int getIndex()
	{
		return index;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text == null ? "" : text;
	}

	public byte[] getSettings()
	{
		// The array itself is returned, so changes to it go into the next toBytes.
		return settings;
	}

	public byte[] toBytes()
	{
		byte[] b = new byte[RECORD_LENGTH];
		// Example: "Pumpe" fills bytes 0-4, ';' goes to byte 5, the settings to 6-9, and bytes
		// 10-14 stay zero. A text over 10 characters is cut.
		String t = text.length() > RECORD_LENGTH - 5 ? text.substring(0, RECORD_LENGTH - 5) : text;
		for(int i = 0; i < t.length(); i++) b[i] = (byte)t.charAt(i);
		b[t.length()] = ';';
		System.arraycopy(settings, 0, b, t.length() + 1, 4);
		return b;
	}

	public String toString()
	{
		return text;
	}
}
