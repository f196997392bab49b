/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.event): a listener that ignores every event it
 * does not override.
 */
package com.serotonin.bacnet4j.event;

import com.serotonin.bacnet4j.RemoteDevice;

public class DeviceEventAdapter implements DeviceEventListener {

	@Override
	public void iAmReceived(RemoteDevice d) {
	}
}
