/*
 * Hands the raw block unchanged to EABox2Data. The type only ties the record to an AD08Device.
 */
package torronex.Device.AD08;

import torronex.Device.EABox2.EABox2Data;

/**
 * One load-profile record of an AD08: the layout of the EA-Box 2 family (see EABox2Data).
 */
public class AD08Data extends EABox2Data
{
	public AD08Data(AD08Device device, byte[] block)
	{
		super(device, block);
	}
}
