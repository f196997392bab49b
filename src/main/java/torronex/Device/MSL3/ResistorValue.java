/*
 * Pairs a temperature with the resistance at it. Both are set in the constructor and can be
 * replaced through setters, with no checks on range or ordering.
 */
package torronex.Device.MSL3;

/**
 * One entry of the resistor table of an MSL 3 (MRE): temperature and the resistance at it.
 */
public class ResistorValue {
	int temperature;
	int resistance;

	public ResistorValue(int temperature, int resistance) {
		this.temperature = temperature;
		this.resistance = resistance;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getResistance() {
		return resistance;
	}

	public void setResistance(int resistance) {
		this.resistance = resistance;
	}
}
