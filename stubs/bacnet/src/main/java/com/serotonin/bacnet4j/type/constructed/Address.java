/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.type.constructed): the network address of a
 * device (host:port).
 */
package com.serotonin.bacnet4j.type.constructed;

import com.serotonin.bacnet4j.type.Encodable;

public class Address implements Encodable {

	/**
	 * Unlike the bacnet4j Address, which holds a network number and a MAC address.
	 */
	private final String host;
	private final int port;

	public Address(String host, int port) {
		this.host = host;
		this.port = port;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Address && ((Address) o).host.equals(host) && ((Address) o).port == port;
	}

	@Override
	public int hashCode() {
		return host.hashCode() * 31 + port;
	}

	@Override
	public String toString() {
		return host + ":" + port;
	}
}
