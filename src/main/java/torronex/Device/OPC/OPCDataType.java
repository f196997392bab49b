/*
 * Maps OPC variant types between their numeric code and their "VT_" name. Every constant registers
 * itself in a shared list when the class loads, and both get methods search that list linearly.
 */
package torronex.Device.OPC;

import java.util.ArrayList;

/**
 * Data type of an OPC item: the variant type code kept in the channel parameters and the type
 * name the OPC gateway sends ("VT_R8", "VT_I4", ...).
 */
public class OPCDataType {

	/**
	 * The list must be declared before the constants, because static initializers run in text
	 * order and the constructor adds to it. If it were moved below them, the first constant would
	 * hit a null list.
	 */
	static ArrayList<OPCDataType> list = new ArrayList<OPCDataType>();

	public static final OPCDataType VT_I2 = new OPCDataType(2, "VT_I2");
	public static final OPCDataType VT_I4 = new OPCDataType(3, "VT_I4");
	public static final OPCDataType VT_R4 = new OPCDataType(4, "VT_R4");
	public static final OPCDataType VT_R8 = new OPCDataType(5, "VT_R8");
	public static final OPCDataType VT_BSTR = new OPCDataType(8, "VT_BSTR");
	public static final OPCDataType VT_BOOL = new OPCDataType(11, "VT_BOOL");
	public static final OPCDataType VT_I1 = new OPCDataType(16, "VT_I1");
	public static final OPCDataType VT_UI1 = new OPCDataType(17, "VT_UI1");
	public static final OPCDataType VT_UI2 = new OPCDataType(18, "VT_UI2");
	public static final OPCDataType VT_UI4 = new OPCDataType(19, "VT_UI4");
	public static final OPCDataType VT_I8 = new OPCDataType(20, "VT_I8");
	public static final OPCDataType VT_UI8 = new OPCDataType(21, "VT_UI8");

	int type = 0;
	String name = null;

	/**
	 * Each instance joins the list, so a second instance with an existing code is a duplicate that
	 * get(int) never returns, since it finds the first one.
	 */
	OPCDataType(int type, String name) {
		this.type = type;
		this.name = name;
		list.add(this);
	}

	/**
	 * The data type of a type code; null for an unknown code.
	 */
	public static OPCDataType get(int type) {
		for (OPCDataType t : list) {
			if (t.type == type) return t;
		}
		return null;
	}

	/**
	 * The data type of a type name, with or without the "VT_" prefix, in any case; null for an
	 * unknown name.
	 */
	public static OPCDataType get(String name) {
		if (name == null) return null;
		// Trimming, upper-casing and adding the prefix make " r8 " and "vt_r8" both resolve to
		// VT_R8.
		String n = name.trim().toUpperCase();
		if (!n.startsWith("VT_")) n = "VT_" + n;
		for (OPCDataType t : list) {
			if (t.name.equals(n)) return t;
		}
		return null;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
