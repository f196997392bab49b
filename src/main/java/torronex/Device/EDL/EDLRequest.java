/*
 * Passes the character sequence, and an optional length, unchanged to MSLRequest.
 */
package torronex.Device.EDL;

import torronex.Device.MSL.MSLRequest;

/**
 * Request to an EDL data logger, framed as MSLRequest.
 */
public class EDLRequest extends MSLRequest
{
	public EDLRequest(char[] seq)
	{
		super(seq);
	}

	public EDLRequest(char[] seq, int length)
	{
		super(seq, length);
	}
}
