/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.type.constructed): a list of values.
 */
package com.serotonin.bacnet4j.type.constructed;

import java.util.ArrayList;
import java.util.List;

import com.serotonin.bacnet4j.type.Encodable;

public class SequenceOf<E extends Encodable> implements Encodable {

	private final ArrayList<E> values;

	public SequenceOf(List<E> values) {
		this.values = new ArrayList<E>(values);
	}

	public List<E> getValues() {
		return values;
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
