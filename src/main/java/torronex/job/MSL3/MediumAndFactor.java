/*
 * Holds the medium, factor and meter type of one channel together. The constructor sets all three
 * values, and the getters read them back.
 */
package torronex.job.MSL3;

import frontoffice.Database.Measure.Medium;

/**
 * Medium, factor and meter type chosen for one MSL 3 channel in the database.
 */
public class MediumAndFactor {
	Medium medium;
	double factor;
	int meterType;

	public MediumAndFactor(Medium medium, double factor, int meterType) {
		this.medium = medium;
		this.factor = factor;
		this.meterType = meterType;
	}

	public Medium getMedium() {
		return medium;
	}

	public double getFactor() {
		return factor;
	}

	public int getMeterType() {
		return meterType;
	}
}
