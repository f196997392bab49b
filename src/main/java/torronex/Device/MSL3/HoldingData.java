/*
 * Holds one trace log entry: register address, time and value, all fixed at construction.
 */
package torronex.Device.MSL3;

/**
 * One trace log record of an MSL 3: the register it was read from, its time and its code.
 */
public class HoldingData {
	int address;
	long time;
	int value;

	public HoldingData(int address, long time, int value) {
		this.address = address;
		this.time = time;
		this.value = value;
	}

	public int getAddress() {
		return address;
	}

	public long getTime() {
		return time;
	}

	public int getValue() {
		return value;
	}
}
