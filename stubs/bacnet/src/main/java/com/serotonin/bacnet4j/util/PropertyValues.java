/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.util): the values read for property references.
 */
package com.serotonin.bacnet4j.util;

import java.util.HashMap;
import java.util.Map;

import com.serotonin.bacnet4j.exception.PropertyValueException;
import com.serotonin.bacnet4j.type.Encodable;
import com.serotonin.bacnet4j.type.enumerated.PropertyIdentifier;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;

public class PropertyValues {

	private final Map<String, Encodable> values = new HashMap<String, Encodable>();
	private final Map<String, String> errors = new HashMap<String, String>();

	private static String key(ObjectIdentifier oid, PropertyIdentifier pid) {
		return oid + "/" + pid;
	}

	void add(ObjectIdentifier oid, PropertyIdentifier pid, Encodable value) {
		values.put(key(oid, pid), value);
	}

	void addError(ObjectIdentifier oid, PropertyIdentifier pid, String error) {
		errors.put(key(oid, pid), error);
	}

	/** The value read; an error when the object did not answer it, null when it was not asked. */
	public Encodable get(ObjectIdentifier oid, PropertyIdentifier pid) throws PropertyValueException {
		String k = key(oid, pid);
		if (errors.containsKey(k)) throw new PropertyValueException(errors.get(k));
		return values.get(k);
	}
}
