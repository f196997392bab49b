/*
 * Keeps names, output values and initial values for four analog outputs. init loads each name from
 * the parameter "AV_AnalogOutName_<index>" with "Kanal n" as the default and zeroes each output
 * value. writeMap stores only the names back, so value and initValue exist in memory alone. init
 * needs a non-null device.
 */
package torronex.Device.AD44;

import java.io.IOException;
import java.util.HashMap;

/**
 * Diese Klasse repräsentiert die Analogausgänge
 * des Automatikgerätes.
 */
public class AnalogOutput {
	
	/** Device */
	AD44Device device=null;
	
	/**
	 * Bezeichnungen
	 */
	String analogOutName[]=new String[4];

	/** Ausgabewert */
	double value[]=new double[4];

	/** Initialisierungswert */
	int initValue[]=new int[4];
	
	/** Geräteadresse */
	int deviceAddress=0;

	/** Daten gelesen */
	boolean readed=false;


	public AnalogOutput(AD44Device device) {
		super();
		this.device=device;
	}
	
	protected void init() {
		for (int i=0;i<analogOutName.length;i++) {
			analogOutName[i]=device.getParaString("AV_AnalogOutName_"+String.valueOf(i),"Kanal "+(i+1));
			// Trim would throw on null, so only non-null names are trimmed.
			if (analogOutName[i]!=null) {
				analogOutName[i]=analogOutName[i].trim();
			}
			// Every init call resets each output value to 0, whatever it held before.
			value[i]=0;
		}
	}
	
	public void writeMap(HashMap<String,Object> map) throws IOException {
		//Konstanten speichern
		for (int i=0;i<analogOutName.length;i++) {
			map.put("AV_AnalogOutName_"+String.valueOf(i),device.nvl(analogOutName[i]));
		}
	}



	public AD44Device getDevice() {
		return device;
	}

	public void setDevice(AD44Device device) {
		this.device = device;
	}

	/**
	 * Returns the internal array, so changes made through it affect this object.
	 */
	public String[] getAnalogOutName() {
		return analogOutName;
	}

	public void setAnalogOutName(String[] analogOutName) {
		this.analogOutName = analogOutName;
	}

	/**
	 * Trims a non-null name as init does; null is stored unchanged.
	 */
	public void setAnalogOutName(int index,String analogOutName) {
		if (analogOutName!=null) {
			this.analogOutName[index] = analogOutName.trim();
		} else {
			this.analogOutName[index] = analogOutName;
		}
	}

	public double[] getValue() {
		return value;
	}

	public void setValue(double[] value) {
		this.value = value;
	}

	public void setValue(int index,double value) {
		this.value[index] = value;
	}

	public int[] getInitValue() {
		return initValue;
	}

	public void setInitValue(int[] initValue) {
		this.initValue = initValue;
	}

	public void setInitValue(int index,int initValue) {
		this.initValue[index] = initValue;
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
	
}
