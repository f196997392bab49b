/*
 * Pairs a medium type code with a factor. Both fields default to 1, but the only constructor
 * always overwrites them.
 */
package torronex.job.SML;

/**
 * Medium type (1 electricity, 3 water/gas volume, 4 temperature, 13 hours, 14 pressure) and the
 * factor of a channel, derived from the unit of its value.
 */
public class MediumFactor {
	int mediumType = 1;
	double factor = 1;

	public MediumFactor(int mediumType, double factor) {
		this.mediumType = mediumType;
		this.factor = factor;
	}

	public int getMediumType() {
		return mediumType;
	}

	public double getFactor() {
		return factor;
	}
}
