/*
 * Builds a channel from its "#" parameter string, or from defaults, and writes it back through
 * getChannelPara in the same token order, so the string round-trips. Type and length are changed
 * only together, through ModbusDataType. setValue records the reading time alongside the value.
 * Each channel keeps a reference to its owning device.
 */
package torronex.Device.ModBus;

import torronex.Device.OPC.MyMedium;
import torronex.Tools.MyTokenizer;

/**
 * One register value of a Modbus meter, stored as a "#"-separated parameter string Channel_n:
 * name#address#type#length#factor#mediumType#logData#channelNr.
 */
public class ModBusChannel {

	String name = null;
	int address = 0;
	/**
	 * These defaults apply only to the one-argument constructor; the string constructor overwrites
	 * them from tokens 2 and 3.
	 */
	int type = 4;
	int length = 1;
	double factor = 1.0;
	MyMedium myMedium = null;
	boolean logData = true;
	int channelNr = 0;
	long time = 0;
	double value = 0;
	ModBusDevice device = null;

	public ModBusChannel(ModBusDevice device) {
		this.device = device;
		// Medium code 1 is the fallback that both constructors and getChannelPara use.
		myMedium = MyMedium.get(1);
	}

	public ModBusChannel(ModBusDevice device, String channelPara) {
		this.device = device;
		// The token positions must match the order written by getChannelPara, so changing one
		// means changing the other.
		MyTokenizer t = new MyTokenizer(channelPara, "#");
		name = t.get(0);
		address = t.getInt(1);
		type = t.getInt(2);
		length = t.getInt(3);
		factor = t.getDouble(4);
		myMedium = MyMedium.get(t.getInt(5));
		// When MyMedium.get yields null for the stored code, medium 1 is used instead, so myMedium
		// is not null after construction.
		if (myMedium == null) myMedium = MyMedium.get(1);
		logData = t.getBoolean(6);
		channelNr = t.getInt(7);
	}

	public String getChannelPara() {
		// The name comes through getName, so a blank name is saved as "K" + channelNr. A null
		// medium is written as 1.
		return getName() + "#" + address + "#" + type + "#" + length + "#" + factor + "#"
				+ (myMedium != null ? myMedium.getType() : 1) + "#" + logData + "#" + channelNr;
	}

	public ModBusDevice getModBusDevice() {
		return device;
	}

	public String getName() {
		// A null or blank name is replaced and stored, so with channelNr 3 it becomes "K3". It
		// keeps that value even if setChannelNr is called later.
		if (name == null || name.trim().length() == 0) name = "K" + channelNr;
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAddress() {
		return address;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public int getType() {
		return type;
	}

	/**
	 * Sets the type code and the register count that belongs to it.
	 */
	public void setModbusDataType(ModbusDataType dataType) {
		// A null argument is ignored, so both type and length stay as they were.
		if (dataType != null) {
			type = dataType.getType();
			length = dataType.getLength();
		}
	}

	public ModbusDataType getModbusDataType() {
		// The lookup uses both type and length, so a pair parsed from the string that no
		// ModbusDataType matches gives whatever ModbusDataType.get returns for it.
		return ModbusDataType.get(type, length);
	}

	public int getLength() {
		return length;
	}

	public double getFactor() {
		return factor;
	}

	public void setFactor(double factor) {
		this.factor = factor;
	}

	public MyMedium getMyMedium() {
		return myMedium;
	}

	public void setMyMedium(MyMedium myMedium) {
		this.myMedium = myMedium;
	}

	public boolean isLogData() {
		return logData;
	}

	public void setLogData(boolean logData) {
		this.logData = logData;
	}

	public int getChannelNr() {
		return channelNr;
	}

	public void setChannelNr(int channelNr) {
		this.channelNr = channelNr;
	}

	public long getTime() {
		return time;
	}

	public double getValue() {
		return value;
	}

	/**
	 * The decoded register value; the time of the reading is taken with it.
	 */
	public void setValue(double value) {
		this.value = value;
		// The time is taken in milliseconds when the value is set, not when the registers were
		// read.
		this.time = System.currentTimeMillis();
	}
}
