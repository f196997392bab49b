/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.type.primitive): a text value.
 */
package com.serotonin.bacnet4j.type.primitive;

import com.serotonin.bacnet4j.type.Encodable;

public class CharacterString implements Encodable {

	private final String value;

	public CharacterString(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
