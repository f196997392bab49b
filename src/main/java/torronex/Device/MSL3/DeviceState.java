/*
 * Wraps the raw state register and tests its three error bits. Example: value 5 means clock error
 * and relay module error.
 */
package torronex.Device.MSL3;

/**
 * Device state of an MSL 3 (register 381): bit 0 hardware clock error, bit 1 SPI error, bit 2
 * external relay module error. Writing 0 clears the state.
 */
public class DeviceState {
	int value = 0;

	public DeviceState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * A value of 0 sets no error bit.
	 */
	public void setValue(int value) {
		this.value = value;
	}

	public boolean isHwUhrFehler() {
		return (value & 0x01) != 0;
	}

	public boolean isSpiFehler() {
		return (value & 0x02) != 0;
	}

	public boolean isExtRelaisFehler() {
		return (value & 0x04) != 0;
	}
}
