/*
 * Holds one tank's two limits and its current value; the tank number is fixed, and the other
 * values can be set.
 */
package torronex.Device.MSL2;

/**
 * Limits and current fill value of one tank (in the units the device gives, tenths converted).
 */
public class TankValue
{
	int tankNr = 0;
	double limes1 = 0d;
	double limes2 = 0d;
	/**
	 * This is 0 until setCurrentValue is called, because the constructor sets only the limits.
	 */
	double currentValue = 0d;

	public TankValue(int tankNr, double limes1, double limes2)
	{
		this.tankNr = tankNr;
		this.limes1 = limes1;
		this.limes2 = limes2;
	}

	public int getTankNr()
	{
		return tankNr;
	}

	public double getLimes1()
	{
		return limes1;
	}

	public void setLimes1(double limes1)
	{
		this.limes1 = limes1;
	}

	public double getLimes2()
	{
		return limes2;
	}

	public void setLimes2(double limes2)
	{
		this.limes2 = limes2;
	}

	public double getCurrentValue()
	{
		return currentValue;
	}

	public void setCurrentValue(double currentValue)
	{
		this.currentValue = currentValue;
	}
}
