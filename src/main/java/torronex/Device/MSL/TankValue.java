/*
 * Adds no values or behaviour: the constructor passes the tank number and both limits to the MSL2
 * class.
 */
package torronex.Device.MSL;

/**
 * Limits and current fill value of one tank of an MSL: the same values as the MSL2's (see
 * torronex.Device.MSL2.TankValue), under the name the MSL classes use.
 */
public class TankValue extends torronex.Device.MSL2.TankValue
{
	public TankValue(int tankNr, double limes1, double limes2)
	{
		super(tankNr, limes1, limes2);
	}
}
