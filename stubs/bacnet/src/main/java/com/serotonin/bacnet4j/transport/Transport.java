/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.transport): the transport of requests over a
 * network.
 */
package com.serotonin.bacnet4j.transport;

import com.serotonin.bacnet4j.npdu.Network;

public class Transport {

	private final Network network;

	public Transport(Network network) {
		this.network = network;
	}

	public Network getNetwork() {
		return network;
	}
}
