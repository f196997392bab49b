/*
 * Marks the mains supply SMS slot; all behaviour is in SMSData.
 */
package torronex.Device.MSL2;

/**
 * The SMS slot of the mains supply (slot 12).
 */
public class SMSDataNet extends SMSData
{
	public SMSDataNet(int slot)
	{
		super(slot);
	}
}
