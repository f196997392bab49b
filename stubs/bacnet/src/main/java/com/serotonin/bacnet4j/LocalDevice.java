/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j): the local BACnet device through which the
 * program talks to the network.
 */
package com.serotonin.bacnet4j;

import java.util.ArrayList;
import java.util.List;

import com.serotonin.bacnet4j.event.DeviceEventHandler;
import com.serotonin.bacnet4j.exception.BACnetException;
import com.serotonin.bacnet4j.npdu.Network;
import com.serotonin.bacnet4j.service.unconfirmed.UnconfirmedRequestService;
import com.serotonin.bacnet4j.service.unconfirmed.WhoIsRequest;
import com.serotonin.bacnet4j.transport.Transport;

public class LocalDevice {

	private final int deviceId;
	private final Transport transport;
	private final DeviceEventHandler eventHandler = new DeviceEventHandler();
	private final ArrayList<RemoteDevice> remoteDevices = new ArrayList<RemoteDevice>();
	private boolean initialized = false;

	public LocalDevice(int deviceId, Transport transport) {
		this.deviceId = deviceId;
		this.transport = transport;
	}

	public synchronized void initialize() throws Exception {
		if (initialized) return;
		transport.getNetwork().initialize();
		initialized = true;
	}

	public synchronized void terminate() {
		transport.getNetwork().terminate();
		initialized = false;
	}

	public synchronized boolean isInitialized() {
		return initialized;
	}

	public Transport getTransport() {
		return transport;
	}

	public DeviceEventHandler getEventHandler() {
		return eventHandler;
	}

	/** Sends the request to every device; a Who-Is adds each device that answers I-Am. */
	public void sendGlobalBroadcast(UnconfirmedRequestService request) throws BACnetException {
		if (!isInitialized()) throw new BACnetException("local device " + deviceId + " is not initialized");
		// Here the I-Am answers come at once from the network's device list, and listeners run on
		// the caller's thread before this returns; bacnet4j sends the request, and the I-Ams
		// arrive later on its own threads.
		if (request instanceof WhoIsRequest) {
			for (Network.Node n : transport.getNetwork().whoIs()) {
				RemoteDevice d = null;
				synchronized (this) {
					d = getRemoteDevice(n.getInstance());
					if (d == null) {
						d = new RemoteDevice(n.getInstance(), n.getAddress());
						remoteDevices.add(d);
					}
				}
				eventHandler.fireIAmReceived(d);
			}
		}
	}

	private RemoteDevice getRemoteDevice(int instance) {
		for (RemoteDevice d : remoteDevices) {
			if (d.getInstanceNumber() == instance) return d;
		}
		return null;
	}

	/** The devices that answered a Who-Is. */
	public synchronized List<RemoteDevice> getRemoteDevices() {
		return new ArrayList<RemoteDevice>(remoteDevices);
	}
}
