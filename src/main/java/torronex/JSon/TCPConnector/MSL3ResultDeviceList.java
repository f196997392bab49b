/*
 * Wraps the device list as given; deviceDataList() returns that same list object, not a copy.
 */
package torronex.JSon.TCPConnector;

import java.util.ArrayList;

/**
 * Answer to the JSON request "listdevices".
 */
public class MSL3ResultDeviceList {
	ArrayList<DeviceData> deviceDataList;

	public MSL3ResultDeviceList(ArrayList<DeviceData> deviceDataList) {
		this.deviceDataList = deviceDataList;
	}

	public ArrayList<DeviceData> deviceDataList() {
		return deviceDataList;
	}
}
