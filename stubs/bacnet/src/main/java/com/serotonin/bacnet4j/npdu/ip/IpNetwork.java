/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.npdu.ip): a BACnet/IP network endpoint (broadcast
 * address, port, local bind address, network number).
 */
package com.serotonin.bacnet4j.npdu.ip;

import java.net.InetSocketAddress;

import com.serotonin.bacnet4j.npdu.Network;

public class IpNetwork extends Network {

	private final String broadcastIp;
	private final int port;
	private final String localBindAddress;
	private final int localNetworkNumber;

	public IpNetwork(String broadcastIp, int port, String localBindAddress, int localNetworkNumber) {
		this.broadcastIp = broadcastIp;
		this.port = port;
		this.localBindAddress = localBindAddress;
		this.localNetworkNumber = localNetworkNumber;
	}

	@Override
	protected InetSocketAddress getLocalAddress() {
		// Here the broadcast address and network number only show in toString; bacnet4j broadcasts
		// to that address.
		return new InetSocketAddress(localBindAddress, port);
	}

	@Override
	public String toString() {
		return "IpNetwork(" + localBindAddress + ":" + port + ", broadcast " + broadcastIp + ", network " + localNetworkNumber + ")";
	}
}
