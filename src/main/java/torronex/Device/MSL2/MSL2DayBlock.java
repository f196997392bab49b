/*
 * Decodes a day block exactly as a period block, passing the device and the channel count on.
 */
package torronex.Device.MSL2;

/**
 * One day block of the MSL2 memory dump; the same layout as a period block.
 */
public class MSL2DayBlock extends MSL2PeriodBlock
{
	public MSL2DayBlock(byte[] data, MSL2Device device, int channelCount)
	{
		super(data, device, channelCount);
	}
}
