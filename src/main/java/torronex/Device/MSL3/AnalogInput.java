/*
 * Holds the configuration of each analog input channel as parallel arrays indexed by channel
 * number, sized once from the device's analog count. init pulls every field from the device's
 * parameters under keys of the form "AI_<field>_<index>", and writeMap puts those same keys back
 * into a map. Limits are kept as integers scaled by the channel's factor, and the Cal methods
 * convert them to and from the decimal value. Call init after construction: until then names,
 * units and texts are null and every number is zero except factor.
 */
package torronex.Device.MSL3;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;

public class AnalogInput {

	/**
	 * Codes kept per channel in the type array; they are stored and written back as plain ints,
	 * and nothing here checks that a channel's type is one of them.
	 */
	public static final int TYPE_NOT_ACTIVE = 0;
	public static final int TYPE_0_10_V = 1;
	public static final int TYPE_0_20_MA =2;
	public static final int TYPE_SENSOR_TEMPERATUR = 3;
	public static final int TYPE_FUELLSTAND = 4;
	public static final int TYPE_SENSOR_REL_FEUCHTE = 5;
	public static final int TYPE_WASSER = 6;
	public static final int TYPE_NTC_10_K = 30;

	MSL3Device device = null;
	String[] channelName = null;
	int[] type = null;
	String[] unit = null;
	int[] factor = null;
	int[] limesMin = null;
	int[] limesMax = null;
	int[] alertDelay = null;
	String[] alertText = null;
	boolean[] logData = null;

	public AnalogInput(MSL3Device device) {
		this.device = device;

		this.channelName = new String[device.getAnalogCount()];
		this.type = new int[device.getAnalogCount()];
		this.unit = new String[device.getAnalogCount()];
		this.factor = new int[device.getAnalogCount()];
		this.limesMin = new int[device.getAnalogCount()];
		this.limesMax = new int[device.getAnalogCount()];
		this.alertDelay = new int[device.getAnalogCount()];
		this.alertText = new String[device.getAnalogCount()];
		this.logData = new boolean[device.getAnalogCount()];
		// Factor starts at 1 rather than 0, so the Cal getters divide by 1 when they are called
		// before init.
		for (int i=0; i<this.factor.length; i++) {
			this.factor[i] = 1;
		}
	}

	/**
	 * Reads each channel's nine parameters from the device. A factor of 0 read from the parameters
	 * is replaced by 1, so the Cal getters do not divide by zero right after init.
	 */
	public void init() {
		for (int i=0; i<this.channelName.length; i++) {
			this.channelName[i] = this.device.getParaString("AI_ChannelName_"+i);
			this.type[i] = this.device.getParaInt("AI_Type_"+i);
			this.unit[i] = this.device.getParaString("AI_Unit_"+i);
			this.factor[i] = this.device.getParaInt("AI_Factor_"+i);
			this.limesMin[i] = this.device.getParaInt("AI_LimesMin_"+i);
			this.limesMax[i] = this.device.getParaInt("AI_LimesMax_"+i);
			this.alertDelay[i] = this.device.getParaInt("AI_AlertDelay_"+i);
			this.alertText[i] = this.device.getParaString("AI_AlertText_"+i);
			this.logData[i]= this.device.getParaBoolean("AI_LogData_"+i);
			if (this.factor[i] == 0) {
				this.factor[i] = 1;
			}
		}
	}

	/**
	 * Writes the values unchanged under the keys init reads. The loop bound is channelName's
	 * length, so every other array must be at least that long.
	 */
	public void writeMap(HashMap<String, Object> map) throws IOException {
		for (int i=0; i<this.channelName.length; i++) {
			map.put("AI_ChannelName_"+i, this.device.nvl(channelName[i]));
			map.put("AI_Type_"+i,  this.type[i]);
			map.put("AI_Unit_"+i,  this.device.nvl(unit[i]));
			map.put("AI_Factor_"+i,  this.factor[i]);
			map.put("AI_LimesMin_"+i,  this.limesMin[i]);
			map.put("AI_LimesMax_"+i,  this.limesMax[i]);
			map.put("AI_AlertDelay_"+i,  this.alertDelay[i]);
			map.put("AI_AlertText_"+i,  this.device.nvl(alertText[i]));
			map.put("AI_LogData_"+i,  this.logData[i]);
		}
	}


	public MSL3Device getDevice() {
		return device;
	}

	public void setDevice(MSL3Device device) {
		this.device = device;
	}

	/**
	 * Returns the internal array itself, so writes through it change this object's state; the
	 * other array getters behave the same way.
	 */
	public String[] getChannelName() {
		return channelName;
	}

	/**
	 * Replaces the array reference. Its length becomes the loop bound of init and writeMap, so an
	 * array longer than the others makes those loops index past their end.
	 */
	public void setChannelName(String[] channelName) {
		this.channelName = channelName;
	}

	public void setChannelName(int index, String channelName) {
		this.channelName[index] = channelName;
	}


	public int[] getFactor() {
		return factor;
	}

	public void setFactor(int[] factor) {
		this.factor = factor;
	}

	public void setFactor(int index, int factor) {
		this.factor[index] = factor;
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
		this.type= type;
	}

	public void setType(int index, int type) {
		this.type[index] = type;
	}

	public int[] getLimesMin() {
		return limesMin;
	}

	/**
	 * Divides the stored integer by the factor, e.g. limesMin 255 with factor 10 gives 25.5.
	 */
	public double getLimesMinCal(int index) {
		double ret = ((double) this.limesMin[index] / (double) this.factor[index]) ;
		return ret;
	}

	public void setLimesMin(int[] limesMin) {
		this.limesMin = limesMin;
	}

	public void setLimesMin(int index, int limesMin) {
		this.limesMin[index] = limesMin;
	}

	/**
	 * This is the inverse of getLimesMinCal. The product is truncated toward zero, so 25.57 with
	 * factor 10 gives 255.7, which is stored as 255.
	 */
	public void setLimesMinCal(int index, double limesMin) {
		this.limesMin[index] = BigDecimal.valueOf(limesMin).multiply(BigDecimal.valueOf(this.factor[index])).intValue();
	}

	public int[] getLimesMax() {
		return limesMax;
	}

	public double getLimesMaxCal(int index) {
		double ret = ((double) this.limesMax[index] / (double) this.factor[index]);
		return ret;
	}

	public void setLimesMax(int[] limesMax) {
		this.limesMax = limesMax;
	}

	public void setLimesMax(int index, int limesMax) {
		this.limesMax[index] = limesMax;
	}

	/**
	 * Same conversion as setLimesMinCal. BigDecimal.valueOf works from the double's decimal
	 * string, so 1.1 times factor 3 is exactly 3.3 before it is truncated to 3.
	 */
	public void setLimesMaxCal(int index, double limesMax) {
		this.limesMax[index] = BigDecimal.valueOf(limesMax).multiply(BigDecimal.valueOf(this.factor[index])).intValue();
	}

	public int[] getAlertDelay() {
		return alertDelay;
	}

	public void setAlertDelay(int[] alertDelay) {
		this.alertDelay = alertDelay;
	}

	public void setAlertDelay(int index, int alertDelay) {
		this.alertDelay[index] = alertDelay;
	}

	public String[] getAlertText() {
		return alertText;
	}

	public void setAlertText(String[] alertText) {
		this.alertText = alertText;
	}

	public void setAlertText(int index, String alertText) {
		this.alertText[index] = alertText;
	}


	public boolean[] getLogData() {
		return logData;
	}

	public void setLogData(boolean[] logData) {
		this.logData = logData;
	}

	public void setLogData(int index, boolean logData) {
		this.logData[index] = logData;
	}




}
