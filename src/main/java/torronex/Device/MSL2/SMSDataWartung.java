/*
 * Marks the maintenance SMS slot; all behaviour is in SMSData.
 */
package torronex.Device.MSL2;

/**
 * The SMS slot of the maintenance message (slot 13).
 */
public class SMSDataWartung extends SMSData
{
	public SMSDataWartung(int slot)
	{
		super(slot);
	}
}
