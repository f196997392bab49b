/*
 * Holds per-channel settings of the digital inputs in parallel arrays sized from the device's
 * digital count: name, factor, unit, logging flag and a channel info code. init reads them from
 * "DI_<field>_<index>" parameters and writeMap writes the same keys back. Until init runs, names
 * and units are null and every number is zero.
 */
package torronex.Device.MSL3;

import java.io.IOException;
import java.util.HashMap;

public class DigitalImpuls {

	MSL3Device device = null;

	String[] channelName = null;
	int[] factor = null;
	String[] unit = null;
	boolean[] logData = null;
	int[] channelInfo = null;


	public DigitalImpuls(MSL3Device device) {
		this.device = device;
		this.channelName = new String[device.getDigitalCount()];
		this.factor = new int[device.getDigitalCount()];
		this.unit = new String[device.getDigitalCount()];
		this.logData = new boolean[device.getDigitalCount()];
		this.channelInfo = new int[device.getDigitalCount()];
	}

	public void init() {
		for (int i=0; i<this.channelName.length; i++) {
			this.channelName[i] = this.device.getParaString("DI_ChannelName_"+i);
			this.factor[i] = this.device.getParaInt("DI_Factor_"+i);
			this.unit[i] = this.device.getParaString("DI_Unit_"+i);
			this.logData[i]= this.device.getParaBoolean("DI_LogData_"+i);
			this.channelInfo[i] = this.device.getParaInt("DI_ChannelInfo_"+i);
		}
	}

	public void writeMap(HashMap<String, Object> map) throws IOException {
		// The loop bound is channelName's length, so replacing that array through
		// setChannelName(String[]) changes how many channels are written.
		for (int i=0; i<this.channelName.length; i++) {
			map.put("DI_ChannelName_"+i, this.device.nvl(channelName[i]));
			map.put("DI_Factor_"+i,  this.factor[i]);
			// A unit containing "?" anywhere is written as an empty string, e.g. "m?" becomes "";
			// any other unit is written as device.nvl returns it.
			if (this.device.nvl(this.unit[i]).indexOf("?") >= 0) {
				map.put("DI_Unit_"+i,  "");
			}
			else {
			    map.put("DI_Unit_"+i,  this.device.nvl(unit[i]));
			}
			map.put("DI_LogData_"+i,  this.logData[i]);
			map.put("DI_ChannelInfo_"+i,  this.channelInfo[i]);
		}
	}


	public MSL3Device getDevice() {
		return this.device;
	}

	public void setDevice(MSL3Device device) {
		this.device = device;
	}

	public String[] getChannelName() {
		return this.channelName;
	}

	public void setChannelName(String[] channelName) {
		this.channelName = channelName;
	}

	public void setChannelName(int index, String channelName) {
		this.channelName[index] = channelName;
	}


	public int[] getFactor() {
		return this.factor;
	}

	public void setFactor(int[] factor) {
		this.factor = factor;
	}

	public void setFactor(int index, int factor) {
		this.factor[index] = factor;
	}

	/**
	 * Returns the internal array itself, so changes made through it reach writeMap directly.
	 */
	public int[] getChannelInfo() {
		return this.channelInfo;
	}

	public void setChannelInfo(int[] channelInfo) {
		this.channelInfo = channelInfo;
	}

	public void setChannelInfo(int index, int channelInfo) {
		this.channelInfo[index] = channelInfo;
	}

	public String[] getUnit() {
		return this.unit;
	}

	public void setUnit(String[] unit) {
		this.unit = unit;
	}

	public void setUnit(int index, String unit) {
		this.unit[index] = unit;
	}

	public boolean[] getLogData() {
		return this.logData;
	}

	public void setLogData(boolean[] logData) {
		this.logData = logData;
	}

	public void setLogData(int index, boolean logData) {
		this.logData[index] = logData;
	}

}
