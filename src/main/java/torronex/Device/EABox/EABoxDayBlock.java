/*
 * Wraps one day block of the flash dump. The same bytes go both to the inherited block parsing and
 * to an EABoxPeriodBlock, which supplies the time and the records.
 */
package torronex.Device.EABox;

import torronex.Device.MSL.MSLPeriodBlock;

import java.util.ArrayList;

/**
 * One day block of the EA-Box flash dump (command 252): the header and 17-byte records of an
 * EABoxPeriodBlock, read the same way as the blocks of command 5.
 */
public class EABoxDayBlock extends MSLPeriodBlock
{
	EABoxPeriodBlock block = null;

	public EABoxDayBlock(byte[] data)
	{
		super(data, 8);
		block = new EABoxPeriodBlock(data);
	}

	@Override
	public long getTime()
	{
		// The time comes from the period block, not from the inherited parsing.
		return block.getTime();
	}

	public ArrayList<EABoxData> eaBoxData()
	{
		return block.eaBoxData();
	}
}
