/*
 * Decodes each record of the block, together with its time, into MSL2Data using the device's
 * configuration.
 */
package torronex.Device.MSL2;

import torronex.Device.MSL.MSLPeriodBlock;

import java.util.ArrayList;

/**
 * One block of 15-minute periods of an MSL2 (layout in MSLPeriodBlock), its records decoded
 * per channel as the logger configuration says (MSL2Data).
 */
public class MSL2PeriodBlock extends MSLPeriodBlock
{
	ArrayList<MSL2Data> mslData = new ArrayList<MSL2Data>();

	public MSL2PeriodBlock(byte[] data, MSL2Device device, int channelCount)
	{
		super(data, channelCount);
		// The device must not be null; its configuration is read once for all records.
		MSL2Config config = device.getMSL2Config();
		for(int i = 0; i < records.size(); i++)
		{
			mslData.add(new MSL2Data(config, recordTimes.get(i), records.get(i), channelCount));
		}
	}

	public ArrayList<MSL2Data> mslData()
	{
		return mslData;
	}
}
