/*
 * Pairs an index with a resistance. Both are set in the constructor and can be changed through
 * setters, with no range checks, so any int is kept.
 */
package torronex.Device.MSL3;

/**
 * One constant of the resistor calibration of an MSL 3 (MRE): index and resistance.
 */
public class ResistorConstValue {
	int index;
	int resistance;

	public ResistorConstValue(int index, int resistance) {
		this.index = index;
		this.resistance = resistance;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getResistance() {
		return resistance;
	}

	public void setResistance(int resistance) {
		this.resistance = resistance;
	}
}
