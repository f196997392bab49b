/*
 * Holds names, units, weights and current values for four pulse inputs. init loads name, unit and
 * weight from the device parameters "II_Name_<index>", "II_Unit_<index>" and "II_Weight_<index>"
 * and zeroes each value. write sends the same three keys to a writer as "key=value" lines ended by
 * CR LF, rather than into a map, and values are not written. Both methods need a non-null device.
 */
package torronex.Device.AD44;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Diese Klasse repräsentiert die Impulseingänge
 * des Automatikgerätes.
 */
public class ImpulsInput {
	/** Grenzwertüberschreitung */
	public static final int STATE_MAX_VALUE=8;
	
	
	/** Device */
	AD44Device device=null;
	
	/**
	 * Bezeichnungen
	 */
	String impulsName[]=new String[4];

	/** Ausgabewert */
	double value[]=new double[4];

	/** Gewicht */
	double weight[]=new double[4];
	
	
	/** Geräteadresse */
	int deviceAddress=0;

	/** Daten gelesen */
	boolean readed=false;

	/**
	 * Einheit
	 */
	String unit[]=new String[4];
	

	public ImpulsInput(AD44Device device) {
		super();
		this.device=device;
	}
	
	protected void init() {
		for (int i=0;i<impulsName.length;i++) {
			impulsName[i]=device.getParaString("II_Name_"+String.valueOf(i),"Kanal "+(i+1));
			unit[i]=device.getParaString("II_Unit_"+String.valueOf(i),"");
			weight[i]=device.getParaDouble("II_Weight_"+String.valueOf(i));
			// Only the name is trimmed, and only when non-null; the unit is kept as the device
			// returned it.
			if (impulsName[i]!=null) {
				impulsName[i]=impulsName[i].trim();
			}
			value[i]=0;
		}
	}
	
	/**
	 * Writes three lines per channel in channel order, such as "II_Weight_0=1.5". Weights use
	 * Java's default double text, so a weight of 1 appears as "1.0".
	 */
	public void write(OutputStreamWriter f) throws IOException {
		for (int i=0;i<impulsName.length;i++) {
			f.write("II_Name_"+i+"="+device.nvl(impulsName[i])+"\r\n");
			f.write("II_Unit_"+i+"="+device.nvl(unit[i])+"\r\n");
			f.write("II_Weight_"+i+"="+weight[i]+"\r\n");
		}
	}


	public AD44Device getDevice() {
		return device;
	}


	public void setDevice(AD44Device device) {
		this.device = device;
	}
	
	public String[] getImpulsName() {
		return impulsName;
	}

	public void setImpulsName(String[] impulsName) {
		this.impulsName = impulsName;
	}

	/**
	 * Trims a non-null name as init does; null is stored unchanged.
	 */
	public void setImpulsName(int index,String impulsName) {
		if (impulsName!=null) {
			this.impulsName[index] = impulsName.trim();
		} else {
			this.impulsName[index] = impulsName;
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

	public double[] getWeight() {
		return weight;
	}

	public void setWeight(double[] weight) {
		this.weight = weight;
	}
	
	public void setWeight(int index,double weight) {
		this.weight[index] = weight;
	}
	

	public String[] getUnit() {
		return unit;
	}

	public void setUnit(String[] unit) {
		this.unit = unit;
	}

	public void setUnit(int index,String unit) {
		this.unit[index] = unit;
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
