/*
 * Holds a fixed table of Modbus register encodings. Each entry pairs a type code with the number
 * of 16-bit registers it spans and a display name. Lookups go through the lazily built shared
 * list.
 */
package torronex.Device.ModBus;

import java.util.ArrayList;

/**
 * The register encodings a Modbus channel can have: type code, number of registers and name.
 */
public class ModbusDataType {

	int type = 0;
	int length = 0;
	String name = null;
	/**
	 * Built on the first list() call and shared by every caller; all entries are created together
	 * under the class lock.
	 */
	static ArrayList<ModbusDataType> list = null;

	public ModbusDataType(int type, int length, String name) {
		this.type = type;
		this.length = length;
		this.name = name;
	}

	public static synchronized ArrayList<ModbusDataType> list() {
		if (list == null) {
			list = new ArrayList<ModbusDataType>();
			list.add(new ModbusDataType(4, 1, "Int16"));
			list.add(new ModbusDataType(1, 1, "UInt16"));
			list.add(new ModbusDataType(8, 2, "Int32"));
			list.add(new ModbusDataType(2, 2, "UInt32"));
			list.add(new ModbusDataType(64, 2, "UInt32 (CDAB)"));
			list.add(new ModbusDataType(32, 2, "Float"));
			list.add(new ModbusDataType(16, 2, "Float (Intel)"));
			list.add(new ModbusDataType(128, 4, "Double"));
		}
		return list;
	}

	/**
	 * The data type with this code and register count, or null.
	 */
	public static ModbusDataType get(int type, int length) {
		// Both the code and the register count must match: get(2, 2) gives UInt32, while get(2, 1)
		// gives null.
		for (ModbusDataType t : list()) {
			if (t.getType() == type && t.getLength() == length) return t;
		}
		return null;
	}

	public int getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
