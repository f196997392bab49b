/*
 * Marks a digital input's SMS slot; all behaviour is in SMSData.
 */
package torronex.Device.MSL2;

/**
 * The SMS slot of a digital input (slots 0-3).
 */
public class SMSDataInput extends SMSData
{
	public SMSDataInput(int slot)
	{
		super(slot);
	}
}
