/*
 * Passes the device, channel and curve type straight to EABox2SubChannel, adding nothing for the
 * AD08.
 */
package torronex.Device.AD08;

import torronex.Device.EABox2.EABox2SubChannel;

/**
 * One curve of an AD08 channel for the chart tree: the EA-Box 2 sub-channel (see EABox2SubChannel).
 */
public class AD08SubChannel extends EABox2SubChannel
{
	public AD08SubChannel(AD08Device device, int channel, int type)
	{
		super(device, channel, type);
	}
}
