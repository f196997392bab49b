/*
 * Computes a scaling factor from a DIF and VIF pair by picking a power of ten from the factor
 * table, with extra multipliers for time-based units. main only runs a CRC calculation over part
 * of a fixed byte sequence, prints it and exits.
 */
package torronex;

import torronex.Device.Common.CRCCalculator;

public class TestMain {

	/**
	 * Index 9 holds 1, so index 9 + k is 10 to the power k, covering 10^-9 up to 10^8.
	 */
	final static double[] factor = { 0.000000001, 0.00000001, 0.0000001, 0.000001, 0.00001, 0.0001, 0.001, 0.01, 0.1, 1,
			10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };

	public double getFactor(int dif, int vif) {
		double ret = 1;

		// Example vif 0x13: b1Bits 4, b0Bits 3, x7 2, x0 3, so the inner switch picks getF(3, 6),
		// which is 0.001.
		int b1Bits = (vif & 252) >> 2;
		int b0Bits = (vif & 3);
		int x7 = (vif & 248) >> 3;
		int x0 = (vif & 7);

		switch (b1Bits) {
		case 8:
		case 9:
			// Zeiteinheit: Minuten, Stunden, Tage
			if (b0Bits == 1) {
				ret = 60;
			} else if (b0Bits == 2) {
				ret = 3600;
			} else if (b0Bits == 3) {
				ret = 86400;
			}

			break;
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			ret = getF(b0Bits, 3);
			break;
		case 32:
			// Any other DIF falls through to the default branch, where x7 16 has no case and the
			// result stays 1.
			if (x7 == 16 && dif == 0xFF) {
				ret = 0.001;
				break;
			}
			// sonst weiter wie default
		default:
			// Faktor aus den oberen 5 Bits des VIF
			switch (x7) {

			case 0:
				ret = getF(x0, 3) / 1000;
				break;
			case 1:
				ret = getF(x0, 0) / 1000;
				break;
			case 2:
				ret = getF(x0, 6);
				break;
			case 3:
				ret = getF(x0, 3);
				break;
			case 5:
				ret = getF(x0, 3) / 1000;
				break;
			case 6:
				ret = getF(x0, 0) / 1000;
				break;
			case 7:
				ret = getF(x0, 6);
				break;
			case 8:
				ret = getF(x0, 7) * 60;
				break;
			case 9:
				ret = getF(x0, 9) * 3600;
				break;
			case 10:
				ret = getF(x0, 3);
				break;
			case 31:
				if (b1Bits == 63) {
					ret = getF(b0Bits, 2);
				}
				break;
			default:
				break;
			}
			break;
		}

		return ret;
	}

	/**
	 * Returns 10 to the power n minus o; an index outside 0 to 17 is caught, printed and yields 1.
	 */
	protected double getF(int n, int o) {
		double ret = 0;

		try {
			ret = factor[9 + n - o];
		} catch (Exception e) {
			ret = 1;
			e.printStackTrace();
			Debug.printerr("n:" + n + " o:" + o);
		}

		return ret;

	}

	public static void main(String[] args) {
		try {
			Debug.init();
			byte[] readSequence = { 0x02, 0, 0, 0, 0x03 };
			int startIndex = 0;
			int stopIndex = 2;
			short crcStart = 0x1021;
			short cs = CRCCalculator.calcCRC(readSequence, startIndex, stopIndex, crcStart, 0);

			Debug.p("CRC: " + cs);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		System.exit(0);
	}
}
