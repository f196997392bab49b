/*
 * Inherits all state, and the way channels are paired with addresses, from MSL3ResultProfile; only
 * its type tells current values apart from a profile.
 */
package torronex.JSon.TCPConnector;

import java.util.ArrayList;

/**
 * Answer to the JSON request "getcurrent": the device, one description per channel (name and
 * address) and one row of current values.
 */
public class MSL3ResultCurrent extends MSL3ResultProfile {

	public MSL3ResultCurrent(String deviceName, long deviceID, ArrayList<String> channels, ArrayList<Integer> addresses, ArrayList<TimeData> timeDataList) {
		super(deviceName, deviceID, channels, addresses, timeDataList);
	}
}
