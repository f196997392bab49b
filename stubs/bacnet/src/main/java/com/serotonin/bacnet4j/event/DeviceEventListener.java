/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.event): a listener to device events.
 */
package com.serotonin.bacnet4j.event;

import com.serotonin.bacnet4j.RemoteDevice;

public interface DeviceEventListener {

	void iAmReceived(RemoteDevice d);
}
