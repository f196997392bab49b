/*
 * Binds an AD08 device to a channel index from 0 to 7. The name is read from the device's analog
 * value on every call, so a name changed there shows up here at once.
 */
package torronex.Device.AD08;

/**
 * One of the 8 analog channels of an AD08, named as its analog value (the columns of the relay
 * programs).
 */
public class AD08Channel {

	AD08Device device = null;
	int index = 0;

	public AD08Channel(AD08Device device, int index) {
		this.device = device;
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return device.getAnalogValue().getChannelName()[index];
	}

	@Override
	public String toString() {
		return getName();
	}
}
