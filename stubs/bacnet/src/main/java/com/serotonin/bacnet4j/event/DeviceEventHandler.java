/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.event): hands the events of a local device to its
 * listeners.
 */
package com.serotonin.bacnet4j.event;

import java.util.concurrent.CopyOnWriteArrayList;

import com.serotonin.bacnet4j.RemoteDevice;

public class DeviceEventHandler {

	private final CopyOnWriteArrayList<DeviceEventListener> listeners = new CopyOnWriteArrayList<DeviceEventListener>();

	public void addListener(DeviceEventListener l) {
		listeners.add(l);
	}

	public void fireIAmReceived(RemoteDevice d) {
		for (DeviceEventListener l : listeners) l.iAmReceived(d);
	}
}
