/*
 * Builds a GSM request by passing the character sequence, and an optional length, unchanged to
 * MSLRequest.
 */
package torronex.Device.GSM;

import torronex.Device.MSL.MSLRequest;

/**
 * Request to a GSM alarm unit, framed as MSLRequest.
 */
public class GSMRequest extends MSLRequest
{
	public GSMRequest(char[] seq)
	{
		super(seq);
	}

	public GSMRequest(char[] seq, int length)
	{
		super(seq, length);
	}
}
