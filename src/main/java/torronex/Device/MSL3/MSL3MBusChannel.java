/*
 * Represents one M-Bus data channel of a device, identified by DIF/DIFE/VIF/VIFE, with its latest
 * value, time, unit, factor and log flag. It can be built from a '#'-separated parameter string
 * through init, or from a DataRow. getChannelPara writes the fields back in init's order. The name
 * and unique ID are filled lazily on their first read.
 */
package torronex.Device.MSL3;

import torronex.DataRow;
import torronex.Tools.MyTokenizer;
import torronex.Tools.Toolbox;

public class MSL3MBusChannel {

	String						name				= null;

	long						time				= 0;
	double						value;
	int							index				= 0;
	int							dif					= 0;
	int							dife				= 0;
	int							vif					= 0;
	int							vife				= 0;
	boolean						logData				= false;
	String						channelPara			= null;

	/**
	 * Back-reference that supplies the address, device index, offset mode and new unique IDs.
	 */
	MSL3MBusDevice				device				= null;
	String						unit				= null;
	double						factor				= 0;

	int							mBusRowType			= 0;

	/**
	 * MSL3ChannelConfig's fallback lookups reject channels with this flag set.
	 */
	boolean						isDummy				= false;

	String						textValue			= "";

	int uniqueID = 0;


	public MSL3MBusChannel(MSL3MBusDevice device) {
		this.device = device;
	}

	public MSL3MBusChannel(MSL3MBusDevice device, String channelPara) {
		this.device = device;
		this.channelPara = channelPara;
		init();
	}

	public MSL3MBusChannel(MSL3MBusDevice device, String name, DataRow dataRow, int index) {
		this.device = device;

		this.name = name;
		this.index = index;
		this.value = dataRow.getValue();
		this.time = dataRow.getTime();
		this.dif = dataRow.getDIF();
		this.dife = dataRow.getDIFE();
		this.vif = dataRow.getVIF();
		this.vife = dataRow.getVIFE();
		this.factor = dataRow.getFactor();
		this.unit = dataRow.getUnit();
		this.textValue = dataRow.getText();
	}

	/**
	 * In offset mode the ID is device index*100 + channel index, so device 2, channel 7 gives 207.
	 * Otherwise the four bytes are packed with long arithmetic: dif 4, dife 0, vif 0x13, vife 0
	 * give 67113728.
	 */
	public long getID() {
		if (device.isUseOffset()) {
			return device.getIndex()*100+index;
		}
		return ((dif * 256L * 256L * 256L) + (dife * 256L * 256L) + (vif * 256L) + vife);
	}

	/**
	 * Refreshes the same fields as the DataRow constructor; the name, index, log flag and unique
	 * ID are left as they are.
	 */
	public void setDataRow(DataRow dataRow) {
		this.value = dataRow.getValue();
		this.time = dataRow.getTime();
		this.dif = dataRow.getDIF();
		this.dife = dataRow.getDIFE();
		this.vif = dataRow.getVIF();
		this.vife = dataRow.getVIFE();
		this.factor = dataRow.getFactor();
		this.unit = dataRow.getUnit();
		this.textValue = dataRow.getText();
	}

	public MSL3MBusDevice getMSL3MBusDevice() {
		return device;
	}

	public void init() {
		// Token order: name, index, dif, dife, vif, vife, logData, factor, unit, uniqueID. The
		// literal text "null" in the unit slot becomes an empty unit.
		MyTokenizer t = new MyTokenizer(channelPara, "#");
		name = t.get(0);
		index = t.getInt(1);
		dif = t.getInt(2);
		dife = t.getInt(3);
		vif = t.getInt(4);
		vife = t.getInt(5);
		logData = t.getBoolean(6);
		factor = t.getDouble(7);
		unit = t.get(8);
		if (unit.equals("null")) {
			unit = "";
		}
		if (t.values().size()>8) {
			uniqueID = t.getInt(9);
		}
	}

	public String getChannelPara() {
		// Uses init's field order so that init can parse the string back. getName() may generate a
		// name here, while uniqueID is written raw, so an unassigned 0 stays 0.
		String ret = getName()+"#"+index+"#"+dif+"#"+dife+"#"+vif+"#"+vife+"#"+logData+"#"+factor+"#"+Toolbox.nvl(unit)+"#"+uniqueID;
		return ret;
	}

	public String getName() {
		if (name == null) {
			// Generates and keeps a default name such as "M5_1" for address 5, index 0.
			name = "M" + device.getAddress() + "_" + (index + 1);
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getDif() {
		return dif;
	}

	public void setDif(int dif) {
		this.dif = dif;
	}

	public int getDife() {
		return dife;
	}

	public void setDife(int dife) {
		this.dife = dife;
	}

	public int getVif() {
		return vif;
	}

	public void setVif(int vif) {
		this.vif = vif;
	}

	public int getVife() {
		return vife;
	}

	public void setVife(int vife) {
		this.vife = vife;
	}

	public boolean isLogData() {
		return logData;
	}

	public void setLogData(boolean logData) {
		this.logData = logData;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getFactor() {
		return factor;
	}

	public void setFactor(double factor) {
		this.factor = factor;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getMBusRowType() {
		return mBusRowType;
	}

	public void setMBusRowType(int busRowType) {
		mBusRowType = busRowType;
	}

	public boolean isDummy() {
		return isDummy;
	}

	public void setDummy(boolean isDummy) {
		this.isDummy = isDummy;
	}

	/**
	 * Channel number is 100 + delta*device index + channel index, with delta 20 when the software
	 * version is 0 and 50 otherwise. For example, device 1, channel 3, version 2 gives 153.
	 */
	public int getChannelNr() {
		int delta = 50;
		if (device.getMSL3Device().getSoftwareVersion()==0) {
			delta = 20;
		}
		int ret = 100 + (delta*getMSL3MBusDevice().getIndex()) + getIndex();
		return ret;
	}

	/**
	 * Compares only the four identifier fields, not the device or index; null gives false.
	 */
	public boolean isEqual(MSL3MBusChannel c) {
		boolean ret = false;
		if (c!=null) {
			if (c.getDif()==getDif()) {
				if (c.getDife()==getDife()) {
					if (c.getVif()==getVif()) {
						if (c.getVife()==getVife()) {
							ret = true;
						}
					}
				}
			}
		}
		return ret;
	}

	public String getTextValue() {
		return textValue;
	}

	public void setTextValue(String textValue) {
		this.textValue = textValue;
	}

	public int getUniqueID() {
		// Zero means unassigned: the first read draws the device's next ID and keeps it.
		if (uniqueID==0) {
			uniqueID = device.getMSL3Device().getNextUniqueID();
		}
		return uniqueID;
	}

	public void setUniqueID(int uniqueID) {
		this.uniqueID = uniqueID;
	}
}
