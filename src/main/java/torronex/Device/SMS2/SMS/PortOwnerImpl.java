/*
 * Lets code without an owner object of its own claim a port under a plain name.
 */
package torronex.Device.SMS2.SMS;

import torronex.PortOwner;

/**
 * A port owner that is only a name.
 */
public class PortOwnerImpl implements PortOwner {

	String ownerName = null;

	public PortOwnerImpl(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerName() {
		return ownerName;
	}
}
