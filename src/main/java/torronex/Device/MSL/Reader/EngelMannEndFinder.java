/*
 * Ends an Engelmann read with start, max and data timeouts of 7000, 12000 and 800, and accepts a
 * lone acknowledge.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.Common.BasicReader;

/**
 * Ends the wait for an Engelmann heat meter's answer in transparent mode: its acknowledge 0xE5
 * or a complete M-Bus long frame.
 */
public class EngelMannEndFinder extends MSLEndFinder
{
	public EngelMannEndFinder(BasicReader reader)
	{
		super(reader, 7000L, 12000L, 800L, true);
	}
}
