/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.util): reading properties of remote devices.
 */
package com.serotonin.bacnet4j.util;

import java.util.List;
import java.util.Map;

import com.serotonin.bacnet4j.LocalDevice;
import com.serotonin.bacnet4j.RemoteDevice;
import com.serotonin.bacnet4j.exception.BACnetException;
import com.serotonin.bacnet4j.type.Encodable;
import com.serotonin.bacnet4j.type.enumerated.PropertyIdentifier;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;

public class RequestUtils {

	private static Encodable read(LocalDevice local, RemoteDevice d, ObjectIdentifier oid, PropertyIdentifier pid)
			throws BACnetException {
		if (!local.isInitialized()) throw new BACnetException("local device is not initialized");
		return local.getTransport().getNetwork().readProperty(d.getInstanceNumber(), oid, pid);
	}

	/** Reads the name of the remote device into it. */
	public static void getExtendedDeviceInformation(LocalDevice local, RemoteDevice d) throws BACnetException {
		// Only objectName is read here; bacnet4j's getExtendedDeviceInformation reads further
		// device properties too.
		Encodable name = read(local, d, d.getObjectIdentifier(), PropertyIdentifier.objectName);
		d.setName(name == null ? null : name.toString());
	}

	/** The value of the property; null when the object has no such property. */
	public static Encodable sendReadPropertyAllowNull(LocalDevice local, RemoteDevice d, ObjectIdentifier oid,
			PropertyIdentifier pid) throws BACnetException {
		return read(local, d, oid, pid);
	}

	/** Reads all referenced properties; one the object lacks is an error in the result. */
	public static PropertyValues readProperties(LocalDevice local, RemoteDevice d, PropertyReferences refs,
			RequestListener listener) throws BACnetException {
		PropertyValues pvs = new PropertyValues();
		// The listener is ignored, and each property is read by its own request; bacnet4j reports
		// read progress to the listener.
		for (Map.Entry<ObjectIdentifier, List<PropertyIdentifier>> e : refs.references.entrySet()) {
			for (PropertyIdentifier pid : e.getValue()) {
				try {
					Encodable v = read(local, d, e.getKey(), pid);
					if (v == null) {
						pvs.addError(e.getKey(), pid, "unknown property " + pid + " of " + e.getKey());
					} else {
						pvs.add(e.getKey(), pid, v);
					}
				} catch (BACnetException ex) {
					pvs.addError(e.getKey(), pid, ex.getMessage());
				}
			}
		}
		return pvs;
	}
}
