/*
 * Holds the settings of four analog channels. init() loads them from device parameters named
 * "AI_<Field>_<index>", and writeMap() stores them back under the same keys, so the two
 * round-trip. Limits are kept as scaled integers, and the *Cal methods convert them using the
 * channel's factor.
 */
package torronex.Device.Sequencer;

import java.io.IOException;
import java.util.HashMap;

public class AnalogInput {
	public static final int TYPE_NOT_ACTIVE = 0;
	public static final int TYPE_SENSOR_TEMPERATUR = 20;
	public static final int TYPE_SENSOR_REL_FEUCHTE = 21;

	SequencerDevice device = null;

	/**
	 * Parallel arrays indexed by channel 0..3, each entry describing the same channel.
	 */
	String[] channelName = new String[4];
	int[] type = new int[4];
	String[] unit = new String[4];
	int[] factor = new int[4];
	int[] limesMin = new int[4];
	int[] limesMax = new int[4];
	int[] alertDelay = new int[4];
	String[] alertText = new String[4];

	public AnalogInput(SequencerDevice device) {
		this.device = device;
		// Defaults every factor to 1, so the *Cal methods do not divide by zero before init runs.
		for (int i = 0; i < factor.length; i++) {
			factor[i] = 1;
		}
	}

	public void init() {
		for (int i = 0; i < channelName.length; i++) {
			channelName[i] = device.getParaString("AI_ChannelName_" + i);
			type[i] = device.getParaInt("AI_Type_" + i);
			unit[i] = device.getParaString("AI_Unit_" + i);
			factor[i] = device.getParaInt("AI_Factor_" + i);
			limesMin[i] = device.getParaInt("AI_LimesMin_" + i);
			limesMax[i] = device.getParaInt("AI_LimesMax_" + i);
			alertDelay[i] = device.getParaInt("AI_AlertDelay_" + i);
			alertText[i] = device.getParaString("AI_AlertText_" + i);
			// A factor of 0 from the parameters is replaced by 1 for the same reason.
			if (factor[i] == 0)
				factor[i] = 1;
		}
	}

	public void writeMap(HashMap<String, Object> map) throws IOException {
		for (int i = 0; i < channelName.length; i++) {
			map.put("AI_ChannelName_" + i, device.nvl(channelName[i]));
			map.put("AI_Type_" + i, type[i]);
			map.put("AI_Unit_" + i, device.nvl(unit[i]));
			map.put("AI_Factor_" + i, factor[i]);
			map.put("AI_LimesMin_" + i, limesMin[i]);
			map.put("AI_LimesMax_" + i, limesMax[i]);
			map.put("AI_AlertDelay_" + i, alertDelay[i]);
			map.put("AI_AlertText_" + i, device.nvl(alertText[i]));
		}
	}

	public SequencerDevice getDevice() {
		return device;
	}

	public void setDevice(SequencerDevice device) {
		this.device = device;
	}

	public String[] getChannelName() {
		return channelName;
	}

	public void setChannelName(String[] channelName) {
		// Keeps the caller's array itself, not a copy, so later changes on either side are shared.
		// The getters return the internal arrays in the same way.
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
		this.type = type;
	}

	public void setType(int index, int type) {
		this.type[index] = type;
	}

	public int[] getLimesMin() {
		return limesMin;
	}

	public double getLimesMinCal(int index) {
		// Example: limesMin 255 with factor 10 gives 25.5.
		double ret = limesMin[index] / (double) factor[index];
		return ret;
	}

	public void setLimesMin(int[] limesMin) {
		this.limesMin = limesMin;
	}

	public void setLimesMin(int index, int limesMin) {
		this.limesMin[index] = limesMin;
	}

	public void setLimesMinCal(int index, double limesMin) {
		// Uses the current factor, so set the factor first. The product is truncated toward zero:
		// 25.57 with factor 10 gives 255.7, stored as 255.
		this.limesMin[index] = (int) (limesMin * factor[index]);
	}

	public int[] getLimesMax() {
		return limesMax;
	}

	public double getLimesMaxCal(int index) {
		double ret = limesMax[index] / (double) factor[index];
		return ret;
	}

	public void setLimesMax(int[] limesMax) {
		this.limesMax = limesMax;
	}

	public void setLimesMax(int index, int limesMax) {
		this.limesMax[index] = limesMax;
	}

	public void setLimesMaxCal(int index, double limesMax) {
		this.limesMax[index] = (int) (limesMax * factor[index]);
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

}
