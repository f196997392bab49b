/*
 * Marks an analog input's SMS slot; all behaviour is in SMSData.
 */
package torronex.Device.MSL2;

/**
 * The SMS slot of an analog input (slots 4-11).
 */
public class SMSDataAnalog extends SMSData
{
	public SMSDataAnalog(int slot)
	{
		super(slot);
	}
}
