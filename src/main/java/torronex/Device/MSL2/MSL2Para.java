/*
 * Wraps one MSL2 reply and decodes its dump into day blocks and event records, using the record
 * length of the device's current configuration.
 */
package torronex.Device.MSL2;

import torronex.Device.MSL.MSLPara;

import java.util.ArrayList;

/**
 * Reply of an MSL2: the MSL frame (see MSLPara). In the memory dump a record holds the
 * configured channels (MSL2Config.getChannelCount()) of 2 bytes each and a status byte.
 */
public class MSL2Para extends MSLPara
{
	MSL2Device msl2Device = null;
	ArrayList<MSL2DayBlock> msl2DayBlocks = new ArrayList<MSL2DayBlock>();

	public MSL2Para(byte[] data, MSL2Device device)
	{
		super(data);
		this.msl2Device = device;
	}

	public MSL2Device getMSL2Device()
	{
		return msl2Device;
	}

	protected int channelCount()
	{
		return msl2Device == null ? 0 : msl2Device.getMSL2Config().getChannelCount();
	}

	@Override
	protected int recordLength()
	{
		// Two bytes per channel plus a status byte: six channels give 13, and without a device the
		// length is 1.
		return channelCount() * 2 + 1;
	}

	@Override
	protected void addDayBlock(byte[] b)
	{
		msl2DayBlocks.add(new MSL2DayBlock(b, msl2Device, channelCount()));
	}

	@Override
	public ArrayList<MSL2DayBlock> dayBlocks()
	{
		// The dump is parsed on each call, before the collected blocks are returned.
		parseDump();
		return msl2DayBlocks;
	}

	/** The part of the dump that holds the event records. */
	public MSL2Para getMslParser()
	{
		return this;
	}

	public ArrayList<MSL2EventData> mslEventData()
	{
		ArrayList<MSL2EventData> list = new ArrayList<MSL2EventData>();
		for(byte[] b : eventRecords())
		{
			MSL2EventData e = new MSL2EventData(b);
			// Records that MSL2EventData does not accept as OK are dropped.
			if(e.isOK()) list.add(e);
		}
		return list;
	}
}
