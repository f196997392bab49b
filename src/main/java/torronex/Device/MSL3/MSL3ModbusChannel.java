/*
 * Describes one Modbus register channel of an MSL3ModbusDevice. It is parsed from and written back
 * to a '#'-separated parameter string, and it carries the latest value and time. The name, the
 * unique ID and the data type are filled in lazily on first access.
 */
package torronex.Device.MSL3;

import torronex.Device.ModBus.ModbusDataType;
import torronex.Tools.MyTokenizer;

public class MSL3ModbusChannel {
	
	/*******************************************************************************
	 Variablen
	 *******************************************************************************/	

	String name = null;
	long time = 0;
	double value;
	int index = 0;
	int address = 0;
	int length = 0;
	int type = 0;
	ModbusDataType modbusDataType = null;
	boolean logData = false;
	String channelPara = null;
	MSL3ModbusDevice device = null;
	String unit = null;
	int uniqueID = 0;
	double factor = 0.0;
	boolean isInput = false;
	
	/*******************************************************************************
	 Konstruktor
	 *******************************************************************************/	

	public MSL3ModbusChannel(MSL3ModbusDevice device) {
		this.device = device;
	}

	public MSL3ModbusChannel(MSL3ModbusDevice device, String channelPara) {
		this.device = device;
		this.channelPara = channelPara;
		init();
	}

	public MSL3ModbusDevice getMSL3ModbusDevice() {
		return device;
	}

	/**
	 * Tokens 0 to 7 are required. uniqueID and isInput are read only when present, so shorter
	 * strings keep 0 and false.
	 */
	public void init() {
		MyTokenizer t = new MyTokenizer(channelPara, "#");
		name = t.get(0);
		index = t.getInt(1);
		address = t.getInt(2);
		length = t.getInt(3);
		logData = t.getBoolean(4);
		factor = t.getDouble(5);
		unit = t.get(6);
		type = t.getInt(7);
		if (t.values().size() > 8) { 
			uniqueID = t.getInt(8);
		}
		if (t.values().size() > 9) {
			isInput = t.getBoolean(9);
		}
	}

	/**
	 * Uses getName, so an unnamed channel is saved with its generated default name, and the token
	 * order matches init.
	 */
	public String getChannelPara() {
		String ret = getName()+"#"+index+"#"+address+"#"+length+"#"+logData+"#"+
				factor+"#"+unit+"#"+type+"#"+uniqueID+"#"+isInput;
		return ret;
	}

	public String getName() {
		if (name == null) {
			// For example, device address 3 and index 0 give Modbus3_1.
			name = "Modbus"+device.getAddress()+"_"+(index+1);
		}
		return name;
	}

	public int getChannelNr() {
		// Each device owns a block of 50 numbers above 1000, so device index 2 and channel index 4
		// give 1000+2*50+4 = 1104.
		return 1000+(getMSL3ModbusDevice().getIndex()*50+getIndex());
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

	public int getAddress() {
		return address;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		// Length is also set from the data type that getModbusDataType resolves.
		this.type = type;
		getModbusDataType();
		if (modbusDataType != null) {
			length = modbusDataType.getLength();
		}
	}

	public ModbusDataType getModbusDataType() {
		// ModbusDataType.list is rescanned only when nothing is cached or the cached type differs
		// from type, and the first match wins.
		if (modbusDataType == null || type != modbusDataType.getType()) {
			for (ModbusDataType t:ModbusDataType.list()) {
				if (t.getType() == type) {
					modbusDataType = t;
					break;
				}
			}
		}
		return modbusDataType;
	}

	public int getUniqueID() {
		// An ID is drawn from the owning MSL3Device only while the field is 0, and it is kept
		// after that.
		if (uniqueID == 0) {
			uniqueID = device.getMSL3Device().getNextUniqueID();
		}
		return uniqueID;
	}

	public void setUniqueID(int uniqueID) {
		this.uniqueID = uniqueID;
	}

	public boolean isInput() {
		return isInput;
	}

	public void setInput(boolean isInput) {
		this.isInput = isInput;
	}

}
