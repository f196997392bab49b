/*
 * Reuses the EA-Box 2 load-profile configuration unchanged, but typed to take an AD08Device as its
 * owner.
 */
package torronex.Device.AD08;

/**
 * Load-profile memory configuration of an AD08: the one of the EA-Box 2 family.
 */
public class LPConfig extends torronex.Device.EABox2.LPConfig
{
	public LPConfig(AD08Device device)
	{
		super(device);
	}

	public LPConfig(AD08Device device, int config, long memory)
	{
		super(device, config, memory);
	}
}
