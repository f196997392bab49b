/*
 * Holds the raw settings record of one MSL2 SMS slot. The record is filled from a read reply,
 * edited through the text, and packed with the slot number for a write.
 */
package torronex.Device.MSL2;

/**
 * One of the 15 SMS slots of an MSL2 (command 'P'): the slot number and the slot's settings as
 * the device stores them (text up to ';' and the parameters of its kind).
 */
public abstract class SMSData
{
	int slot = 0;
	byte[] record = new byte[0];

	public SMSData(int slot)
	{
		this.slot = slot;
	}

	public int getSlot()
	{
		return slot;
	}

	/** Takes the slot's settings from a read reply: the payload after the slot number. */
	public void setPara(MSL2Para para)
	{
		byte[] d = para.getData();
		// The record length is the data length less 4, and frame bytes before 8 are skipped. A
		// length under 4 gives an empty record.
		int len = para.getDataLength() - 4;
		record = new byte[Math.max(len, 0)];
		System.arraycopy(d, 8, record, 0, record.length);
	}

	public String getText()
	{
		int end = 0;
		while(end < record.length && record[end] != ';') end++;
		return new String(record, 0, end, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	/** Replaces the text before ';' and keeps the settings after it. */
	public void setText(String text)
	{
		int end = 0;
		while(end < record.length && record[end] != ';') end++;
		byte[] t = (text + ";").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		// Example: "Alarm;ABC" with "Pumpe" gives "Pumpe;ABC". If the record holds no ';', the old
		// bytes are dropped and only the text and ';' remain.
		int rest = Math.max(record.length - end - 1, 0);
		byte[] b = new byte[t.length + rest];
		System.arraycopy(t, 0, b, 0, t.length);
		System.arraycopy(record, record.length - rest, b, t.length, rest);
		record = b;
	}

	/** The payload of a write: slot number and settings. */
	public byte[] getData()
	{
		byte[] b = new byte[record.length + 1];
		b[0] = (byte)slot;
		System.arraycopy(record, 0, b, 1, record.length);
		return b;
	}
}
