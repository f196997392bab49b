/*
 * Gives the unit of one analog input, looked up at its position in the input's unit array.
 */
package torronex.Device.MSL3;

/**
 * View of one analog input of an MSL 3 by its position.
 */
public class MSL3AnalogChannel {
	AnalogInput analogInput;
	int pos;

	public MSL3AnalogChannel(AnalogInput analogInput, int pos) {
		this.analogInput = analogInput;
		this.pos = pos;
	}

	public String getUnit() {
		return analogInput.getUnit()[pos];
	}
}
