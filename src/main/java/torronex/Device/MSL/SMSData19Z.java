/*
 * Keeps one SMS entry and packs it into the 36-byte record the device takes.
 */
package torronex.Device.MSL;

/**
 * One SMS entry of the 19-inch MSL variant: number, a 30-character text and the settings
 * hysteresis in/out, mode and lock. Record: nr, text (30), 0, hystIn, hystOut, mode, lock.
 */
public class SMSData19Z
{
	public static final int TEXT_LENGTH = 30;

	int smsNr = 0;
	String smsText = "";
	char hystereseIn = 0;
	char hystereseOut = 0;
	char mode = 0;
	char lock = 0;
	/**
	 * The setters leave dirty alone, so the caller marks the entry after a change and clears it
	 * after writing.
	 */
	boolean dirty = false;

	public SMSData19Z(int smsNr)
	{
		this.smsNr = smsNr;
	}

	public int getSmsNr()
	{
		return smsNr;
	}

	public String getSmsText()
	{
		return smsText;
	}

	public void setSmsText(String smsText)
	{
		// Null becomes empty, and blanks at both ends are dropped before the text is stored.
		this.smsText = smsText == null ? "" : smsText.trim();
	}

	public char getHystereseIn()
	{
		return hystereseIn;
	}

	public void setHystereseIn(char hystereseIn)
	{
		this.hystereseIn = hystereseIn;
	}

	public char getHystereseOut()
	{
		return hystereseOut;
	}

	public void setHystereseOut(char hystereseOut)
	{
		this.hystereseOut = hystereseOut;
	}

	public char getMode()
	{
		return mode;
	}

	public void setMode(char mode)
	{
		this.mode = mode;
	}

	public char getLock()
	{
		return lock;
	}

	public void setLock(char lock)
	{
		this.lock = lock;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public byte[] toBytes()
	{
		byte[] b = new byte[TEXT_LENGTH + 6];
		b[0] = (byte)smsNr;
		// Text beyond 30 characters is cut, and a shorter text is padded with zero bytes. Each
		// char keeps only its low byte.
		for(int i = 0; i < smsText.length() && i < TEXT_LENGTH; i++) b[1 + i] = (byte)smsText.charAt(i);
		// Byte 31 stays zero between the text and the settings.
		b[TEXT_LENGTH + 2] = (byte)hystereseIn;
		b[TEXT_LENGTH + 3] = (byte)hystereseOut;
		b[TEXT_LENGTH + 4] = (byte)mode;
		b[TEXT_LENGTH + 5] = (byte)lock;
		return b;
	}
}
