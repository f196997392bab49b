/*
 * Holds one load's daily switch count and duration as SwitchData decodes them, with -1 for a value
 * the device reports as not switched.
 */
package torronex.Device.OptoLog;

/**
 * How often one load was switched off on a day and for how long (minutes); -1 = not switched.
 */
public class SwitchState
{
	int switchCount = -1;
	int switchTime = -1;

	public SwitchState(int switchCount, int switchTime)
	{
		this.switchCount = switchCount;
		this.switchTime = switchTime;
	}

	public int getSwitchCount()
	{
		return switchCount;
	}

	public int getSwitchTime()
	{
		return switchTime;
	}
}
