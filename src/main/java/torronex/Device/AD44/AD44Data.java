/*
 * Hands the raw block unchanged to EABox2Data. The type only ties the record to an AD44Device.
 */
package torronex.Device.AD44;

import torronex.Device.EABox2.EABox2Data;

/**
 * One load-profile record of an AD44: the layout of the EA-Box 2 family (see EABox2Data).
 */
public class AD44Data extends EABox2Data
{
	public AD44Data(AD44Device device, byte[] block)
	{
		super(device, block);
	}
}
