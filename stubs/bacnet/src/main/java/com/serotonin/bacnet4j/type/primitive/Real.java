/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.type.primitive): a number value.
 */
package com.serotonin.bacnet4j.type.primitive;

import com.serotonin.bacnet4j.type.Encodable;

public class Real implements Encodable {

	private final float value;

	public Real(float value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return Float.toString(value);
	}
}
