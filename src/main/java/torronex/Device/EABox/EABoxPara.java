/*
 * Parses EA-Box replies with the inherited MSL parsing, but collects the day blocks of a flash
 * dump as EABoxDayBlock objects.
 */
package torronex.Device.EABox;

import torronex.Device.MSL.MSLPara;

import java.util.ArrayList;

/**
 * Reply of an EA-Box: the long frame of the MSL family (68 L L 68 C A CI payload CS 16, payload
 * from byte 7, CI 0xFF = error); the flash dump (command 252) has the MSL dump layout with
 * EA-Box day blocks.
 */
public class EABoxPara extends MSLPara
{
	EABoxDevice eaBoxDevice = null;
	ArrayList<EABoxDayBlock> eaBoxDayBlocks = null;

	public EABoxPara(byte[] data)
	{
		super(data);
	}

	public EABoxPara(byte[] data, EABoxDevice device)
	{
		super(data);
		eaBoxDevice = device;
	}

	@Override
	protected void addDayBlock(byte[] b)
	{
		// The list is created on the first block, so it stays null until a block arrives.
		if (eaBoxDayBlocks == null) {
			eaBoxDayBlocks = new ArrayList<EABoxDayBlock>();
		}
		eaBoxDayBlocks.add(new EABoxDayBlock(b));
	}

	@Override
	public ArrayList<EABoxDayBlock> dayBlocks()
	{
		// The dump is parsed before the list is read; the result is never null, and it is empty
		// when there are no blocks.
		parseDump();
		if (eaBoxDayBlocks == null) {
			eaBoxDayBlocks = new ArrayList<EABoxDayBlock>();
		}
		return eaBoxDayBlocks;
	}
}
