/*
 * Wraps an MSL reply frame from an EDL logger and keeps a reference to the device it belongs to.
 */
package torronex.Device.EDL;

import torronex.Device.MSL.MSLPara;

/**
 * Reply of an EDL data logger: the MSL frame (see MSLPara).
 */
public class EDLPara extends MSLPara
{
	EDLDevice edlDevice = null;

	public EDLPara(byte[] data, EDLDevice device)
	{
		super(data);
		this.edlDevice = device;
	}
}
