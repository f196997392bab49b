/*
 * Wraps an MSL reply frame from a GSM unit and keeps a reference to its device.
 */
package torronex.Device.GSM;

import torronex.Device.MSL.MSLPara;

/**
 * Reply of a GSM alarm unit: the MSL frame (see MSLPara).
 */
public class GSMPara extends MSLPara
{
	GSMDevice gsmDevice = null;

	public GSMPara(byte[] data, GSMDevice device)
	{
		super(data);
		this.gsmDevice = device;
	}
}
