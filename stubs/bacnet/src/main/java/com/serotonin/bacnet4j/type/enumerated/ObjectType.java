/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.type.enumerated): the object types.
 */
package com.serotonin.bacnet4j.type.enumerated;

import java.util.ArrayList;

import com.serotonin.bacnet4j.type.Encodable;

public class ObjectType implements Encodable {

	private static final ArrayList<ObjectType> all = new ArrayList<ObjectType>();

	/**
	 * Only these types exist in this stub, so forName gives null for any other name; bacnet4j
	 * defines every standard BACnet object type.
	 */
	public static final ObjectType analogInput = new ObjectType(0, "analogInput", "Analog Input");
	public static final ObjectType analogOutput = new ObjectType(1, "analogOutput", "Analog Output");
	public static final ObjectType analogValue = new ObjectType(2, "analogValue", "Analog Value");
	public static final ObjectType binaryInput = new ObjectType(3, "binaryInput", "Binary Input");
	public static final ObjectType binaryOutput = new ObjectType(4, "binaryOutput", "Binary Output");
	public static final ObjectType binaryValue = new ObjectType(5, "binaryValue", "Binary Value");
	public static final ObjectType device = new ObjectType(8, "device", "Device");
	public static final ObjectType loop = new ObjectType(12, "loop", "Loop");
	public static final ObjectType multiStateInput = new ObjectType(13, "multiStateInput", "Multi-state Input");
	public static final ObjectType multiStateOutput = new ObjectType(14, "multiStateOutput", "Multi-state Output");
	public static final ObjectType multiStateValue = new ObjectType(19, "multiStateValue", "Multi-state Value");
	public static final ObjectType accumulator = new ObjectType(23, "accumulator", "Accumulator");
	public static final ObjectType pulseConverter = new ObjectType(24, "pulseConverter", "Pulse Converter");
	public static final ObjectType lifeSafetyPoint = new ObjectType(21, "lifeSafetyPoint", "Life Safety Point");

	private final int id;
	private final String key;
	private final String text;

	private ObjectType(int id, String key, String text) {
		this.id = id;
		this.key = key;
		this.text = text;
		all.add(this);
	}

	/** The type of this name (as in the network file, e.g. analogInput), or null. */
	public static ObjectType forName(String key) {
		for (ObjectType t : all) {
			if (t.key.equalsIgnoreCase(key)) return t;
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ObjectType && ((ObjectType) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return text;
	}
}
