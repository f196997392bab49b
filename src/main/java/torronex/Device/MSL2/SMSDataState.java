/*
 * Marks the state message SMS slot; all behaviour is in SMSData.
 */
package torronex.Device.MSL2;

/**
 * The SMS slot of the state message (slot 14).
 */
public class SMSDataState extends SMSData
{
	public SMSDataState(int slot)
	{
		super(slot);
	}
}
