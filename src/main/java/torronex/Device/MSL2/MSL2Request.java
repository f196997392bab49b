/*
 * Builds an MSL2 request. Every constructor gives the same frame as MSLRequest, with the sequence
 * and the data length given.
 */
package torronex.Device.MSL2;

import torronex.Device.MSL.MSLRequest;

/**
 * Request to an MSL2, framed as MSLRequest.
 */
public class MSL2Request extends MSLRequest
{
	public MSL2Request(char[] seq)
	{
		super(seq);
	}

	public MSL2Request(char[] seq, int length)
	{
		super(seq, length);
	}

	/**
	 * A request whose whole sequence is given; with the flag the sequence holds its parameters
	 * already, as the analog channel configuration does.
	 */
	public MSL2Request(boolean complete, char[] seq)
	{
		super(seq, 0);
	}
}
