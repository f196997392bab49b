/*
 * Holds configuration and readings for four analog input channels as parallel arrays, where index
 * 0 to 3 is the same channel in every array. init pulls each setting from the device parameters
 * under keys of the form "AV_<Name>_<index>", and writeMap puts the same settings back under the
 * same keys, so the two key lists must stay in step. The measured, calculated, average, minimum
 * and maximum values change only through the setters, and writeMap does not write them. The sensor
 * type selects a raw display range, which getCalcStartValue and getCalcEndValue scale with the
 * channel's multiplier and summand. init needs a non-null device.
 */
package torronex.Device.AD44;

import torronex.Tools.Toolbox;

import java.io.IOException;
import java.util.HashMap;

/**
 * Diese Klasse repräsentiert die Analogeingänge
 * des Automatikgerätes.
 */
public class AnalogInput {
	/** Kein Fehler */
	public static final int STATE_OK=0;

	/** Kein Fühler angeschlossen */
	public static final int STATE_NO_SENSOR=1;
	
	/** ungültiger Wert */
	public static final int STATE_INVALID_VALUE=2;

	/** Grenzwertunterschreitung */
	public static final int STATE_MIN_VALUE=4;
	
	/** Grenzwertüberschreitung */
	public static final int STATE_MAX_VALUE=8;
	
	
	/** Device */
	AD44Device device=null;
	
	/**
	 * Bezeichnungen
	 */
	String channelName[]=new String[4];

	/**
	 * Fühlertyp
	 */
	int type[]=new int[4];

	/**
	 * Status
	 */
	int state[]=new int[4];
	
	/**
	 * Einschaltverzögerung in Sekunden
	 */
	int delaySec[]=new int[4];

	/** Einheit */
	String unit[]=new String[4];

	/** Messewerte */
	int value[]=new int[4];

	/** Multiplikator */
	double multiplikator[]=new double[4];

	/** Summand */
	double summand[]=new double[4];

	/** Grenzwert Minimum*/
	double limesMin[]=new double[4];

	/** Grenzwert Maximum*/
	double limesMax[]=new double[4];
	

	/** berechnete Werte */
	double calcValue[]=new double[4];

	/** Durchschnittswerte */
	double avgValue[]=new double[4];

	/** Minimalwert */
	double minValue[]=new double[4];
	
	/** Maximalwert */
	double maxValue[]=new double[4];

	/**
	 * Systemwert Offset
	 */
	int systemOffset=0;

	/**
	 * Systemwert Steigung
	 */
	int systemSteigung=0;
	
	/** Geräteadresse */
	int deviceAddress=0;

	/** Daten gelesen */
	boolean readed=false;


	/**
	 * Starts every multiplier at 1 and summand at 0, so before init the scaled range is simply the
	 * raw range times 1000.
	 */
	public AnalogInput(AD44Device device) {
		super();
		this.device=device;
		for (int i=0;i<multiplikator.length;i++) {
			multiplikator[i]=1;
			summand[i]=0;
			delaySec[i]=0;
		}
	}
	
	/**
	 * Reads all four channels from the device parameters, passing "Kanal 1" to "Kanal 4" as the
	 * default name. The loop count comes from the length of channelName, while every other array
	 * is indexed with the same counter.
	 */
	protected void init() {
		for (int i=0;i<channelName.length;i++) {
			channelName[i]=device.getParaString("AV_AnalogInputName_"+String.valueOf(i),"Kanal "+(i+1));
			// Trim would throw on a null name, so only non-null names are trimmed.
			if (channelName[i]!=null) {
				channelName[i]=channelName[i].trim();
			}
			type[i]=device.getParaInt("AV_Type_"+String.valueOf(i));
			state[i]=device.getParaInt("AV_State_"+String.valueOf(i));
			delaySec[i]=device.getParaInt("AV_DelaySec_"+String.valueOf(i));
			unit[i]=device.getParaString("AV_Unit_"+String.valueOf(i),"");
			multiplikator[i]=device.getParaDouble("AV_Multiplikator_"+String.valueOf(i));
			limesMin[i]=device.getParaDouble("AV_LimesMin_"+String.valueOf(i));
			limesMax[i]=device.getParaDouble("AV_LimesMax_"+String.valueOf(i));
			summand[i]=device.getParaDouble("AV_Summand_"+String.valueOf(i));
			// A stored multiplier of 0 is replaced by 1, because otherwise both calculated range
			// ends would collapse to the summand; with summand 5, start and end would both be 5.
			if (multiplikator[i]==0) {
				multiplikator[i]=1;
			}
		}
	}

	/**
	 * Writes the nine configuration settings per channel under the keys init reads. Names and
	 * units pass through device.nvl, and the numeric values go in boxed.
	 */
	public void writeMap(HashMap<String,Object> map) throws IOException {
		//Konstanten speichern
		for (int i=0;i<channelName.length;i++) {
			map.put("AV_AnalogInputName_"+String.valueOf(i),device.nvl(channelName[i]));
			map.put("AV_Type_"+String.valueOf(i),type[i]);
			map.put("AV_State_"+String.valueOf(i),state[i]);
			map.put("AV_DelaySec_"+String.valueOf(i),delaySec[i]);
			map.put("AV_Unit_"+String.valueOf(i),device.nvl(unit[i]));
			map.put("AV_Multiplikator_"+String.valueOf(i),multiplikator[i]);
			map.put("AV_LimesMin_"+String.valueOf(i),limesMin[i]);
			map.put("AV_LimesMax_"+String.valueOf(i),limesMax[i]);
			map.put("AV_Summand_"+String.valueOf(i),summand[i]);
		}
	}




	public AD44Device getDevice() {
		return device;
	}


	public void setDevice(AD44Device device) {
		this.device = device;
	}


	/**
	 * Returns the internal array itself, so writing into it changes this object; every array
	 * getter in this class works the same way.
	 */
	public String[] getChannelName() {
		return channelName;
	}



	/**
	 * Replaces the array reference without copying. The loops in init and writeMap take their
	 * channel count from this array's length.
	 */
	public void setChannelName(String[] channelName) {
		this.channelName = channelName;
	}



	/**
	 * Trims a non-null name the same way init does; null is stored as is.
	 */
	public void setChannelName(int index,String channelName) {
		if (channelName!=null) {
			this.channelName[index] = channelName.trim();
		} else {
			this.channelName[index] = channelName;
		}
	}



	public double[] getMultiplikator() {
		return multiplikator;
	}



	public void setMultiplikator(double[] multiplikator) {
		this.multiplikator = multiplikator;
	}



	public void setMultiplikator(int index,double multiplikator) {
		this.multiplikator[index] = multiplikator;
	}



	public String[] getUnit() {
		return unit;
	}



	public void setUnit(String[] unit) {
		this.unit = unit;
	}



	public void setUnit(int index, String unit) {
		this.unit[index] = unit;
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
	 * Returns the text for the lowest set bit of the channel's state mask, checking as many bits
	 * as the state array has entries (four unless it was replaced). For state 6, bits 1 and 2 are
	 * set; the loop stops at bit 1, s becomes 2, and the result is "Messwert ungültig". A mask of
	 * 0, or one with only higher bits set, leaves s at 0 and gives "OK".
	 */
	public String getStateText(int index) {
		String ret="";
		int s=0;
		boolean b=false;
		for (int i=0;i<state.length;i++) {
			b=(state[index]&(1<<i))>0;
			if (b) {
				s=1<<i;
				break;
			}
		}
		if (s==STATE_OK) {
			ret = "OK";
		} else if (s==STATE_NO_SENSOR) {
			ret = "Kein Fühler angeschlossen";
		} else if (s==STATE_INVALID_VALUE) {
			ret = "Messwert ungültig";
		} else if (s==STATE_MIN_VALUE) {
			ret = "Grenzwertunterschreitung";
		} else if (s==STATE_MAX_VALUE) {
			ret = "Grenzwertüberschreitung";
		}
		return ret;
	}

	public int[] getState() {
		return state;
	}



	public void setState(int[] state) {
		this.state = state;
	}



	public void setState(int index, int state) {
		this.state[index] = state;
	}



	public int[] getDelaySec() {
		return delaySec;
	}



	public void setDelaySec(int[] delaySec) {
		this.delaySec = delaySec;
	}



	public void setDelaySec(int index, int delaySec) {
		this.delaySec[index] = delaySec;
	}



	public double[] getLimesMin() {
		return limesMin;
	}



	public void setLimesMin(double[] limesMin) {
		this.limesMin = limesMin;
	}



	public void setLimesMin(int index,double limesMin) {
		this.limesMin[index] = limesMin;
	}



	public double[] getLimesMax() {
		return limesMax;
	}



	public void setLimesMax(double[] limesMax) {
		this.limesMax = limesMax;
	}



	public void setLimesMax(int index,double limesMax) {
		this.limesMax[index] = limesMax;
	}



	public double[] getSummand() {
		return summand;
	}



	public void setSummand(double[] summand) {
		this.summand = summand;
	}



	public void setSummand(int index, double summand) {
		this.summand[index] = summand;
	}



	public int[] getValue() {
		return value;
	}



	public void setValue(int[] value) {
		this.value = value;
	}



	public void setValue(int index, int value) {
		this.value[index] = value;
	}



	public int getSystemOffset() {
		return systemOffset;
	}



	public void setSystemOffset(int systemOffset) {
		this.systemOffset = systemOffset;
	}



	public int getSystemSteigung() {
		return systemSteigung;
	}



	public void setSystemSteigung(int systemSteigung) {
		this.systemSteigung = systemSteigung;
	}



	public int getDeviceAddress() {
		return deviceAddress;
	}



	public void setDeviceAddress(int deviceAddress) {
		this.deviceAddress = deviceAddress;
	}



	public boolean isReaded() {
		return readed;
	}



	public void setReaded(boolean readed) {
		this.readed = readed;
	}


	public double[] getCalcValue() {
		return calcValue;
	}



	public void setCalcValue(double[] calcValue) {
		this.calcValue = calcValue;
	}



	public void setCalcValue(int index, double calcValue) {
		this.calcValue[index] = calcValue;
	}



	public double[] getAvgValue() {
		return avgValue;
	}



	public void setAvgValue(double[] avgValue) {
		this.avgValue = avgValue;
	}



	public void setAvgValue(int index,double avgValue) {
		this.avgValue[index] = avgValue;
	}



	public double[] getMinValue() {
		return minValue;
	}



	public void setMinValue(double[] minValue) {
		this.minValue = minValue;
	}



	public void setMinValue(int index,double minValue) {
		this.minValue[index] = minValue;
	}



	public double[] getMaxValue() {
		return maxValue;
	}



	public void setMaxValue(double[] maxValue) {
		this.maxValue = maxValue;
	}



	public void setMaxValue(int index,double maxValue) {
		this.maxValue[index] = maxValue;
	}



	/**
	 * Liefert den Darstellungsstartwert des Fühlers (vor Multiplikation)
	 * @param index Kanalindex
	 * @return Darstellungsstartwert des Fühlers (vor Multiplikation)
	 */
	public double getStartValue(int index) {
		// Gives the raw lower bound per sensor type: types 3 and 6 give -55, type 4 gives 4, and
		// any other type gives 0.
		double ret=0;
		if (type[index]==3) {
			ret=-55;
		} else if (type[index]==4) {
			ret=4;
		} else if (type[index]==6) {
			ret=-55;
		}
		return ret;
	}
	
	/**
	 * Liefert den Darstellungsendwert des Fühlers (vor Multiplikation)
	 * @param index Kanalindex
	 * @return Darstellungsendwert des Fühlers (vor Multiplikation)
	 */
	public double getEndValue(int index) {
		double ret=0;
		// Gives the raw upper bound per sensor type: type 1 gives 10, types 2 and 4 give 20, types
		// 3 and 6 give 150, and any other type gives 0. The first two tests are separate ifs, but
		// a type matches at most one branch, so the result is the same as a single chain.
		if (type[index]==1) {
			ret=10;
		}
		if (type[index]==2) {
			ret=20;
		}
		if (type[index]==3) {
			ret=150;
		} else if (type[index]==4) {
			ret=20;
		} else if (type[index]==6) {
			ret=150;
		}
		return ret;
	}

	
	/**
	 * Liefert den Darstellungsstartwert des Fühlers (nach Multiplikation)
	 * @param index Kanalindex
	 * @return Darstellungsstartwert des Fühlers (nach Multiplikation)
	 */
	public double getCalcStartValue(int index) {
		double ret=0;
		// Multiplies the raw bound by the multiplier times 1000, adds the summand, and passes the
		// result through Toolbox.round. For type 4 with multiplier 0.001 and summand 0, the start
		// is 4 × 0.001 × 1000 = 4. For type 3 with multiplier 1 and summand 2, the start is 2 −
		// 55000 = −54998.
		ret=summand[index]+getStartValue(index)*multiplikator[index]*1000;
		return Toolbox.round(ret); 
	}
	
	/**
	 * Liefert den Darstellungsendwert des Fühlers (nach Multiplikation)
	 * @param index Kanalindex
	 * @return Darstellungsendwert des Fühlers (nach Multiplikation)
	 */
	public double getCalcEndValue(int index) {
		double ret=0;
		// Uses the same formula on the upper bound, so type 3 with multiplier 0.001 and summand 0
		// gives 150.
		ret=summand[index]+getEndValue(index)*multiplikator[index]*1000;
		return Toolbox.round(ret); 
	}
}
