/*
 * Holds the settings and last raw reading of eight analog channels: name, type, unit, scaling
 * factor, additive offset (kept in sumant) and integer min/max limits. init() loads each channel
 * from device parameters under keys such as AV_Factor_3, and writeMap() and write() emit the same
 * keys, so saved values load back the same way. The readers fill single entries through the
 * indexed setters and then mark the object as read. getValueCalc() and the limit getters turn
 * stored numbers into scaled values using the factor.
 */
package torronex.Device.AD08Frako;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;

/**
 * Analog Daten werden hier gespeichert
 */
public class AnalogValue {
	public static final int TYPE_SPANNUG = 1;
	public static final int TYPE_STROM   = 2;
	public static final int TYPE_TEMPERATUR = 3;
	
	AD08FrakoDevice device = null;
	/**
	 * Every per-channel array has eight slots indexed 0 to 7; the array setters replace a whole
	 * array, so a shorter array makes later indexed access in init() or the readers fail.
	 */
	String[] channelName = new String[8]; 
	int [] type = new int[8];
	String[] unit = new String[8];
	double[] value = new double[8];		// Rohwert vom Sensor
	double[] factor = new double[8];	// Factor der INI Datei
	double[] sumant = new double[8];	// Summant der INI Datei
	
	int[] limesMin = new int[8];
	int[] limesMax = new int[8];
	
	int systemOffset = 0;
	int systemSteigung = 0;
	
	int deviceAddress = 0;
	boolean readed = false;

	/**
	 * constructor
	 * @param device
	 */
	public AnalogValue(AD08FrakoDevice device) {
		super();
		this.device = device;
		
		// Until init() runs, every factor is 1 and every offset 0, so getValueCalc() returns the
		// raw value and the limit getters do not divide by zero.
		for(int i=0;i<factor.length; i++) {
			factor[i] = 1;
			sumant[i] = 0;
		}
	}
	public void init() {
		for(int i = 0;i<channelName.length;i++) {
			// The default name counts from one, so channel index 0 gets "Kanal 1".
			channelName[i] = device.getParaString("AV_ChannelName_"+i, "Kanal "+(i+1));
			type[i] = device.getParaInt("AV_Type_"+i);
			unit[i] = device.getParaString("AV_Unit_"+i, "");
			factor[i] = device.getParaDouble("AV_Factor_"+i);
			limesMin[i] = device.getParaInt("AV_LimesMin_"+i);
			limesMax[i] = device.getParaInt("AV_LimesMax_"+i);
			sumant[i] = device.getParaDouble("AV_Offset_"+i);
			// A factor of 0 is replaced by 1.0 because getLimesMinCal() and getLimesMaxCal()
			// divide by it.
			if (factor[i]==0)
				factor[i]=1.0;
		}
	}
	
	/**
	 * Puts the same keys into the map that init() reads, with null names and units passed through
	 * device.nvl(); sumant is stored under the AV_Offset_ key.
	 */
	public void writeMap(HashMap<String, Object> map) throws IOException {
		for(int i = 0;i<channelName.length;i++) {
			map.put("AV_ChannelName_"+i,device.nvl(channelName[i]));
			map.put("AV_Type_"+i, type[i]);
			map.put("AV_Unit_"+i,device.nvl(unit[i]));
			map.put("AV_Factor_"+i, factor[i]);
			map.put("AV_LimesMin_"+i, limesMin[i]);
			map.put("AV_LimesMax_"+i, limesMax[i]);
			map.put("AV_Offset_"+i,sumant[i]);
		}
	}

	/**
	 * Writes one key=value line per field, ending each with CRLF, using the keys init() reads
	 * back.
	 */
	public void write(OutputStreamWriter f) throws IOException {
		for(int i = 0;i<channelName.length;i++) {
			f.write("AV_ChannelName_"+i+"="+ device.nvl(channelName[i])+"\r\n");
			f.write("AV_Type_"+i+"="+ type[i]+"\r\n");
			f.write("AV_Unit_"+i+"="+ device.nvl(unit[i])+"\r\n");
			f.write("AV_Factor_"+i+"="+ factor[i]+"\r\n");
			f.write("AV_LimesMin_"+i+"="+ limesMin[i]+"\r\n");
			f.write("AV_LimesMax_"+i+"="+ limesMax[i]+"\r\n");
			f.write("AV_Offset_"+i+"="+ sumant[i]+"\r\n");
		}
	}

	public AD08FrakoDevice getDevice() {
		return device;
	}

	public void setDevice(AD08FrakoDevice device) {
		this.device = device;
	}

	public String[] getChannelName() {
		return channelName;
	}

	public void setChannelName(String[] channelName) {
		this.channelName = channelName;
	}
	
	/**
	 * A null name is stored as an empty string; any other name is trimmed first.
	 */
	public void setChannelName(int idx, String channelName) {
		if (channelName!= null)
			this.channelName[idx] = channelName.trim();
		else 
			this.channelName[idx] = "";
	}

	public double[] getFactor() {
		return factor;
	}

	public void setFactor(double[] factor) {
		this.factor = factor;
	}

	public void setFactor(int idx, double factor) {
		// Rounds to five decimal places, e.g. 0.1234567 becomes 12345.67, rounds to 12346 and ends
		// as 0.12346.
		this.factor[idx] = Math.round(factor*100000.0)/100000.0;
	}

	public String[] getUnit() {
		return unit;
	}

	public void setUnit(String[] unit) {
		this.unit = unit;
	}

	public void setUnit(int idx, String unit) {
		this.unit[idx] = unit;
	}

	public int[] getType() {
		return type;
	}

	public void setType(int[] type) {
		this.type = type;
	}
	
	public void setType(int idx, int type) {
		this.type[idx] = type;
	}

	public int[] getLimesMin() {
		return limesMin;
	}
	
	public double getLimesMinCal(int idx) {
		// Divides the stored integer limit by the factor, e.g. limesMin 500 with factor 2.5 gives
		// 200.0.
		double ret = (double)limesMin[idx] / factor[idx];
		return ret;
	}

	public void setLimesMin(int[] limesMin) {
		this.limesMin = limesMin;
	}
	
	public void setLimesMin(int idx, int limesMin) {
		this.limesMin[idx] = limesMin;
	}
	
	public void setLimesMinCal(int idx, double limesMin) {
		// Inverse of getLimesMinCal(); the int cast truncates, so 200.3 with factor 2.5 gives
		// 500.75 and stores 500.
		this.limesMin[idx] = (int)(limesMin * factor[idx]);
	}


	public int[] getLimesMax() {
		return limesMax;
	}
	
	public double getLimesMaxCal(int idx) {
		double ret = (double)limesMax[idx] / factor[idx];
		return ret;
	}

	public void setLimesMax(int[] limesMax) {
		this.limesMax = limesMax;
	}
	
	public void setLimesMax(int idx, int limesMax) {
		this.limesMax[idx] = limesMax;
	}
	
	public void setLimesMaxCal(int idx, double limesMax) {
		// Same truncating conversion as setLimesMinCal(), applied to the upper limit.
		this.limesMax[idx] = (int)(limesMax * factor[idx]);
	}

	public double[] getSumant() {
		return sumant;
	}

	public void setSumant(double[] offset) {
		this.sumant = offset;
	}

	public void setSumant(int idx, double offset) {
		this.sumant[idx] = offset;
	}

	public double[] getValue() {
		return value;
	}
	
	public double getValueCalc(int idx) {
		double f = factor[idx];
		// Any factor below 1e-8, including zero and negatives, counts as 1. With value 100, factor
		// 0.5 and sumant 3 the result is 53.
		if (f<1e-8)
			f=1;
		return value[idx] *f + sumant[idx];
	}

	public void setValue(double[] offset) {
		this.value = offset;
	}
	
	public void setValue(int idx, double value) {
		this.value[idx] = value;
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

	/**
	 * Set to true by the analog input reader after every successful answer, whichever field it
	 * read.
	 */
	public void setReaded(boolean readed) {
		this.readed = readed;
	}
	
	

}
