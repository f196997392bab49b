/*
 * Reads the load names out of the raw reply block, 16 bytes to a name.
 */
package torronex.Device.OptoLog;

/**
 * The names of the eight loads as the device keeps them (command ','): 128 bytes, 16 characters
 * a name.
 */
public class LoadName
{
	static final int NAME_LENGTH = 16;

	OptoLogDevice device = null;
	byte[] data = null;

	public LoadName(OptoLogDevice device, byte[] data)
	{
		this.device = device;
		this.data = data;
	}

	/** The name of load idx + 1 (idx 0-7). */
	public String getName(int idx)
	{
		StringBuilder b = new StringBuilder();
		// Stops at 16 characters, at the end of data, or at the first zero byte; index 2 reads
		// bytes 32-47, each byte taken as one character.
		for (int i = idx * NAME_LENGTH; i < (idx + 1) * NAME_LENGTH && i < data.length && data[i] != 0; i++) {
			b.append((char)(data[i] & 0xFF));
		}
		return b.toString().trim();
	}
}
