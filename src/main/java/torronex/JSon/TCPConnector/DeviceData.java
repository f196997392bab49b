/*
 * Holds a device's numeric id together with its name as listed in a device list answer; only the
 * name has a getter.
 */
package torronex.JSon.TCPConnector;

/**
 * One device of the JSON device list: its id and name.
 */
public class DeviceData {
	long deviceID;
	String deviceName;

	public DeviceData(long deviceID, String deviceName) {
		this.deviceID = deviceID;
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}
}
