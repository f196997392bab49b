/*
 * Extends the long-frame check so that the one-byte acknowledge of a write also ends the reply.
 */
package torronex.Device.NTCModul;

/**
 * End of the module's answer to a write: a single acknowledge 0xE5 or a whole long frame.
 */
public class NTCModulWriteEndFinder extends NTCModulEndFinder
{
	public NTCModulWriteEndFinder(Object owner)
	{
		super(owner);
	}

	public boolean isEnd(byte[] data)
	{
		// Only a reply of exactly one byte counts; a longer one starting with 0xE5 still goes
		// through the long-frame check.
		if (data != null && data.length == 1 && (data[0] & 0xFF) == 0xE5)
		{
			return true;
		}
		return super.isEnd(data);
	}
}
