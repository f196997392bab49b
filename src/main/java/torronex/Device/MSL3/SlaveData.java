/*
 * Holds the parsed fields of one slave-id reply through get/set pairs with no checks. The two
 * texts have no default, so deviceType and version read null until their setters run, and the ints
 * read 0.
 */
package torronex.Device.MSL3;

/**
 * Answer of Modbus function 0x11 (report slave id) of an MSL 3: slave id, state, device type and
 * build text.
 */
public class SlaveData {
	int slaveID;
	int state;
	String deviceType;
	String version;

	public int getSlaveID() {
		return slaveID;
	}

	public void setSlaveID(int slaveID) {
		this.slaveID = slaveID;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
