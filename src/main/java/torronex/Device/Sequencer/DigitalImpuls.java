/*
 * Holds the name, factor and unit of four pulse channels. These are loaded from and written back
 * to device parameters under "DI_<Field>_<index>" keys. Unlike the analog settings, factor is not
 * defaulted and stays 0 until init loads it.
 */
package torronex.Device.Sequencer;

import java.io.IOException;
import java.util.HashMap;

public class DigitalImpuls {

	SequencerDevice device = null;
	
	/**
	 * Parallel arrays indexed by channel 0..3.
	 */
	String[] channelName=new String[4];
	int[] factor=new int[4];
	String[] unit=new String[4];
	
	
	public DigitalImpuls(SequencerDevice device) {
		this.device = device;
	}

	public void init() {
		for (int i = 0; i < channelName.length; i++) {
			channelName[i] = device.getParaString("DI_ChannelName_" + i);
			factor[i] = device.getParaInt("DI_Factor_" + i);
			unit[i] = device.getParaString("DI_Unit_" + i);
		}
	}
	public void writeMap(HashMap<String, Object> map) throws IOException {
		for (int i = 0; i < channelName.length; i++) {
			map.put("DI_ChannelName_" + i, device.nvl(channelName[i]));
			map.put("DI_Factor_" + i, factor[i]);
			map.put("DI_Unit_" + i, device.nvl(unit[i]));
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
		// Stores the caller's array itself, so later changes on either side are shared.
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

}
