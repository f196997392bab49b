/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j): a device found on the network (by its I-Am).
 */
package com.serotonin.bacnet4j;

import com.serotonin.bacnet4j.type.constructed.Address;
import com.serotonin.bacnet4j.type.enumerated.ObjectType;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;

public class RemoteDevice {

	private final int instanceNumber;
	private final Address address;
	private String name = null;

	public RemoteDevice(int instanceNumber, Address address) {
		this.instanceNumber = instanceNumber;
		this.address = address;
	}

	public int getInstanceNumber() {
		return instanceNumber;
	}

	public ObjectIdentifier getObjectIdentifier() {
		return new ObjectIdentifier(ObjectType.device, instanceNumber);
	}

	public Address getAddress() {
		return address;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "RemoteDevice(instanceNumber=" + instanceNumber + ", address=" + address + ", name=" + name + ")";
	}
}
