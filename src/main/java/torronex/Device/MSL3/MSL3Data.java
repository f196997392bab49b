/*
 * Holds one logged record: a timestamp plus count slots, each with a raw value, DIF/VIF bytes and
 * a type code. getCalcValue turns a slot into a scaled value by type. M-Bus slots multiply the raw
 * meter count by a factor that getFactor derives from the VIF through getF and its power-of-ten
 * table.
 */
package torronex.Device.MSL3;

import torronex.Debug;

public class MSL3Data {

	long	time		= 0;
	int		count		= 0;

	double meterCount[]	= null;
	double analogValue[]	= null;

	int dif[]	= null;
	int difE[]	= null;
	int vif[]	= null;
	int vifE[]	= null;

	int type[]	= null;


	/**
	 * factor[k] is 10 to the power k-9 for k from 0 to 17, so index 9 holds 1.
	 */
	static final double[] factor = {
		1.0E-9, 1.0E-8, 1.0E-7, 1.0E-6, 1.0E-5,
		1.0E-4, 1.0E-3, 1.0E-2, 1.0E-1, 1.0E0,
		1.0E1, 1.0E2, 1.0E3, 1.0E4, 1.0E5,
		1.0E6, 1.0E7, 1.0E8
	};

	/**
	 * The constructor replaces this array with one of length count.
	 */
	double[] factorAnalog = new double[12];

	/**
	 * All per-slot arrays have length count, so valid indices run from 0 to count-1.
	 */
	public MSL3Data(long time, int count) {
		this.time = time;
		this.count = count;
		meterCount = new double[count];
		analogValue = new double[count];
		factorAnalog = new double[count];

		dif = new int[count];
		difE = new int[count];
		vif = new int[count];
		vifE = new int[count];

		type = new int[count];
	}

	public void setFactorAnalog(int index, double value) {
		factorAnalog[index] = value;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double[] getMeterCount() {
		return meterCount;
	}

	public void setMeterCount(double[] meterCount) {
		this.meterCount = meterCount;
	}

	public void setMeterCount(int index, double meterCount) {
		this.meterCount[index] = meterCount;
	}

	public double[] getAnalogValue() {
		return analogValue;
	}

	public void setAnalogValue(double[] analogValue) {
		this.analogValue = analogValue;
	}

	public void setAnalogValue(int index, double analogValue) {
		this.analogValue[index] = analogValue;
	}

	public int[] getDif() {
		return dif;
	}

	public void setDif(int[] dif) {
		this.dif = dif;
	}

	public void setDif(int index, int dif) {
		this.dif[index] = dif;
	}

	public int[] getDifE() {
		return difE;
	}

	public void setDifE(int[] difE) {
		this.difE = difE;
	}

	public void setDifE(int index, int difE) {
		this.difE[index] = difE;
	}

	public int[] getVif() {
		return vif;
	}

	public void setVif(int[] vif) {
		this.vif = vif;
	}

	public void setVif(int index, int vif) {
		this.vif[index] = vif;
	}

	public int[] getVivE() {
		return vifE;
	}

	public void setVifE(int[] vifE) {
		this.vifE = vifE;
	}

	public void setVifE(int index, int vifE) {
		this.vifE[index] = vifE;
	}

	public int[] getType() {
		return type;
	}

	public void setType(int[] type) {
		this.type = type;
	}

	public void setType(int index, int type) {
		this.type[index] = type;
	}

	/**
	 * Type 65 multiplies by the analog factor, which is 0 until setFactorAnalog sets it. Types 69
	 * and 66 return the raw count, 77 is VIF-scaled, and any other type gives 0.
	 */
	public double getCalcValue(int index) {
		double ret = 0d;
		if (type[index]==65) {
			ret = analogValue[index] * factorAnalog[index];
		} else if (type[index]==69) {
			ret = meterCount[index];
		} else if (type[index]==77) {
			ret = getMBusValue(index);
		} else if (type[index]==66) {
			ret = meterCount[index];
		}
		return ret;
	}

	public int getCount() {
		return count;
	}

	public double getMBusValue(int index) {
		return meterCount[index] * getFactor(index);
	}

	/**
	 * dif 4 with vif 0x21 returns 1 at once. Otherwise the VIF is split as high 6 / low 2 bits and
	 * as high 5 / low 3 bits. For example, vif 0x13 gives high6 4, which goes to default; high5 2,
	 * low3 3 then give getF(3,6) = 1e-3, so a raw 1234 yields 1.234.
	 */
	public double getFactor(int index) {
		double ret = 1d;
		if ((dif[index] == 4) && (vif[index] == 0x21)) {
			return ret;
		}
		int vifHigh6 = (vif[index]&0xFC)>>2;
		int vifLow2 = vif[index]&0x03;
		int vifHigh5 = (vif[index]&0xF8)>>3;
		int vifLow3 = vif[index]&0x07;
		switch (vifHigh6) {
		// For vif 0x20 to 0x27, low bits 1, 2 and 3 give 60, 3600 and 86400; low bits 0 leave 1.
		case 8: // 00 1000 00 - Zeitdauer
		case 9: // 00 1001 00 - Zeitdauer
			if (vifLow2==1) ret = 60d; // Min
			else if (vifLow2==2) ret = 3600d; // Std
			else if (vifLow2==3) ret = 86400d; // Tage
			break;
		// vif 0x58 to 0x6B gives 10 to the power (low2-3).
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			ret = getF(vifLow2,3);
			break;
		// There is no break, so control enters default. vif 0x80 to 0x83 has high5 16, which no
		// inner case handles, so ret keeps 1e-3 (dif 0xFF) or 1.
		case 32: // 00 100 000 Mit Erweiterung
			if (vifHigh5==0x10) {
				if (dif[index] == 0xFF) {
					ret = 1e-3;
				}
			}
		default:
			switch (vifHigh5) {
			case 0: // 000 xxx Energie
				ret = getF(vifLow3,3) / 1e3;
				break;
			case 1: // 001 xxx Energie
				ret = getF(vifLow3,0) / 1e3;
				break;
			case 2: // 010 xxx Volumen
				ret = getF(vifLow3,6);
				break;
			case 3: // 011 xxx Masse
				ret = getF(vifLow3,3);
				break;
			case 5: // 101 xxx Leistung
				ret = getF(vifLow3,3) / 1e3;
				break;
			case 6: // 110 xxx Leistung
				ret = getF(vifLow3,0) / 1e3;
				break;
			case 7: // 111 xxx Volumenfluss
				ret = getF(vifLow3,6);
				break;
			case 8: // 1000 xxx Volumenfluss
				// vif 0x40 to 0x47: 10^(low3-7) times 60.
				ret = getF(vifLow3,7)*60d;
				break;
			case 9: // 1001 xxx Volumenfluss
				ret = getF(vifLow3,9)*3600d;
				break;
			case 10: // 1010 xxx Massenfluss
				ret = getF(vifLow3,3);
				break;
			case 31:
				// Of vif 0xF8 to 0xFF, only 0xFC to 0xFF change ret.
				if (vifHigh6 == 63) {
					ret = getF(vifLow2,2);
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns 10^(n-o) through the table. An index outside 0 to 17 is caught, logged, and answered
	 * with 1. For example, n=0 and o=9 read factor[0] = 1e-9.
	 */
	protected double getF(int n, int o) {
		double ret = 0.0d;
		try {
			ret = factor[9+n-o];
		} catch (Exception e) {
			ret = 1;
			e.printStackTrace();
			Debug.printerr("n:"+n+" o:"+o);
		}
		return ret;
	}

}
