/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.util): the properties to read, per object.
 */
package com.serotonin.bacnet4j.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.serotonin.bacnet4j.type.enumerated.PropertyIdentifier;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;

public class PropertyReferences {

	final Map<ObjectIdentifier, List<PropertyIdentifier>> references = new LinkedHashMap<ObjectIdentifier, List<PropertyIdentifier>>();

	public void add(ObjectIdentifier oid, PropertyIdentifier pid) {
		List<PropertyIdentifier> l = references.get(oid);
		if (l == null) {
			l = new ArrayList<PropertyIdentifier>();
			references.put(oid, l);
		}
		if (!l.contains(pid)) l.add(pid);
	}
}
