/*
 * Reuses the EA-Box 2 load-profile configuration unchanged, but typed to take an AD44Device as its
 * owner.
 */
package torronex.Device.AD44;

/**
 * Load-profile memory configuration of an AD44: the one of the EA-Box 2 family.
 */
public class LPConfig extends torronex.Device.EABox2.LPConfig
{
	public LPConfig(AD44Device device)
	{
		super(device);
	}

	public LPConfig(AD44Device device, int config, long memory)
	{
		super(device, config, memory);
	}
}
