/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.type.enumerated): the properties of an object.
 */
package com.serotonin.bacnet4j.type.enumerated;

import com.serotonin.bacnet4j.type.Encodable;

public class PropertyIdentifier implements Encodable {

	/**
	 * Only these eight identifiers exist here; bacnet4j defines all standard BACnet properties.
	 */
	public static final PropertyIdentifier activeText = new PropertyIdentifier("activeText");
	public static final PropertyIdentifier inactiveText = new PropertyIdentifier("inactiveText");
	public static final PropertyIdentifier objectList = new PropertyIdentifier("objectList");
	public static final PropertyIdentifier objectName = new PropertyIdentifier("objectName");
	public static final PropertyIdentifier outputUnits = new PropertyIdentifier("outputUnits");
	public static final PropertyIdentifier presentValue = new PropertyIdentifier("presentValue");
	public static final PropertyIdentifier stateText = new PropertyIdentifier("stateText");
	public static final PropertyIdentifier units = new PropertyIdentifier("units");

	private final String name;

	private PropertyIdentifier(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
