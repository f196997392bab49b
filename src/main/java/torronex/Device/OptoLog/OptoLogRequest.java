/*
 * Builds the request frames sent to an OptoLog.
 */
package torronex.Device.OptoLog;

import torronex.Device.MSL.MSLRequest;

/**
 * Request to an OptoLog: the long frame of the MSL family, 68 L L 68 'S' addr cmd data... CS 16
 * (as OptoLogUpdateWriter builds it by hand). The set methods take absolute positions, the first
 * data byte after a 3-byte seq being byte 7; CS is the sum of bytes 4..n-3.
 */
public class OptoLogRequest extends MSLRequest
{
	public OptoLogRequest(char[] seq)
	{
		super(seq);
	}

	/**
	 * Takes an explicit length; the meaning of length comes from MSLRequest.
	 */
	public OptoLogRequest(char[] seq, int length)
	{
		super(seq, length);
	}
}
