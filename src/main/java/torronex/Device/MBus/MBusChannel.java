/*
 * Holds one meter record as a channel, either rebuilt from its saved parameter string by init or
 * filled from a parsed DataRow. getChannelPara writes the fields in the same order init reads
 * them, so the two must change together. isEqual compares only the four coding bytes, which lets a
 * device recognize the same record across telegrams.
 */
package torronex.Device.MBus;

import torronex.DataRow;
import torronex.Tools.MyTokenizer;
import torronex.Tools.Toolbox;

/**
 * One data record of an M-Bus meter, identified by dif, dife, vif and vife, stored as a
 * "#"-separated parameter string Channel_n.
 */
public class MBusChannel {

	String name = null;
	long time = 0;
	double value = 0;
	int index = 0;
	int dif = 0;
	int dife = 0;
	int vif = 0;
	int vife = 0;
	boolean logData = false;
	double factor = 0;
	String unit = null;
	/**
	 * Saved "#"-separated form, read by init.
	 */
	String channelPara = null;

	public MBusChannel() {
	}

	public MBusChannel(String channelPara) {
		this.channelPara = channelPara;
		init();
	}

	/**
	 * A channel built from a row starts with logData false and takes the row's name.
	 */
	public MBusChannel(DataRow dataRow, int index) {
		this.index = index;
		this.name = dataRow.getName();
		setDataRow(dataRow);
	}

	/**
	 * Refreshes the value, time, coding and scaling, while name, index and logData stay as they
	 * are.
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
	}

	/**
	 * Field order: name, index, dif, dife, vif, vife, logData, factor, unit.
	 */
	public void init() {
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
		// The text "null" in the saved string is read as an empty unit.
		if (unit == null || unit.equals("null")) {
			unit = "";
		}
	}

	public String getChannelPara() {
		// getName is used rather than name, so a blank name is saved as its default, for example
		// "K3".
		return getName() + "#" + index + "#" + dif + "#" + dife + "#" + vif + "#" + vife + "#" + logData + "#" + factor + "#" + Toolbox.nvl(unit);
	}

	/**
	 * Same record: dif, dife, vif and vife are equal.
	 */
	public boolean isEqual(MBusChannel c) {
		return c != null && c.dif == dif && c.dife == dife && c.vif == vif && c.vife == vife;
	}

	/**
	 * Channel number in the database: the position in the meter's record list, from 1.
	 */
	public int getChannelNr() {
		// Index 0 is channel 1.
		return index + 1;
	}

	public String getName() {
		// A blank name is replaced once and then kept, so index 2 gives "K3".
		if (name == null || name.trim().length() == 0) {
			name = "K" + getChannelNr();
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

	public int getDife() {
		return dife;
	}

	public int getVif() {
		return vif;
	}

	public int getVife() {
		return vife;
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

	public double getValue() {
		return value;
	}

	public double getFactor() {
		return factor;
	}

	public String getUnit() {
		return unit;
	}

	public String toString() {
		return getChannelNr() + " " + getName() + " [" + Toolbox.nvl(unit) + "]";
	}
}
