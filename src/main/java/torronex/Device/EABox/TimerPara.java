/*
 * Keeps two eight-entry arrays, indexed by channel 0-7, for the state after power-on and the input
 * state. A channel outside 0-7 throws ArrayIndexOutOfBoundsException.
 */
package torronex.Device.EABox;

/**
 * Timer parameters of an EA-Box: per channel (8) the state after power-on and the input state.
 */
public class TimerPara
{
	int[] powerOn = new int[8];
	int[] inputState = new int[8];

	public TimerPara()
	{
	}

	public void setPowerOn(int channel, int value)
	{
		powerOn[channel] = value;
	}

	public void setInputState(int channel, int value)
	{
		inputState[channel] = value;
	}

	/**
	 * Returns the array itself, so changes made by the caller go straight into this object.
	 */
	public int[] getPowerOn()
	{
		return powerOn;
	}

	public int[] getInputState()
	{
		return inputState;
	}
}
