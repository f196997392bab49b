/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.type.primitive): the identifier (type and
 * instance) of an object.
 */
package com.serotonin.bacnet4j.type.primitive;

import com.serotonin.bacnet4j.type.Encodable;
import com.serotonin.bacnet4j.type.enumerated.ObjectType;

public class ObjectIdentifier implements Encodable {

	private final ObjectType objectType;
	private final int instanceNumber;

	public ObjectIdentifier(ObjectType objectType, int instanceNumber) {
		this.objectType = objectType;
		this.instanceNumber = instanceNumber;
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ObjectIdentifier && ((ObjectIdentifier) o).objectType.equals(objectType)
				&& ((ObjectIdentifier) o).instanceNumber == instanceNumber;
	}

	@Override
	public int hashCode() {
		return objectType.hashCode() * 4194304 + instanceNumber;
	}

	/** E.g. "Analog Input 1". */
	@Override
	public String toString() {
		return objectType + " " + instanceNumber;
	}
}
