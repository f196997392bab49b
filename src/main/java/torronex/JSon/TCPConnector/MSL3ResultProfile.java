/*
 * Holds a device's identity, one channel description built for each channel name, and the time
 * rows as they were passed in. Consumers read these three through the getters.
 */
package torronex.JSon.TCPConnector;

import torronex.JSon.ChannelDescription;

import java.util.ArrayList;

/**
 * Answer to the JSON request "getprofile": the device, one description per channel (name and
 * address) and the rows of the load profile.
 */
public class MSL3ResultProfile {
	String deviceName;
	long deviceID;
	ArrayList<ChannelDescription> channelDescriptionList = new ArrayList<ChannelDescription>();
	ArrayList<TimeData> timeDataList;

	public MSL3ResultProfile(String deviceName, long deviceID, ArrayList<String> channels, ArrayList<Integer> addresses, ArrayList<TimeData> timeDataList) {
		this.deviceName = deviceName;
		this.deviceID = deviceID;
		for (int i = 0; i < channels.size(); i++) {
			// Channels and addresses are paired by index: a channel without an address gets 0, and
			// extra addresses are ignored. For example, channels [A,B,C] with addresses [5,6] give
			// A/5, B/6 and C/0.
			channelDescriptionList.add(new ChannelDescription(channels.get(i), i < addresses.size() ? addresses.get(i) : 0));
		}
		this.timeDataList = timeDataList;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public long getDeviceID() {
		return deviceID;
	}

	public ArrayList<ChannelDescription> channelDescriptions() {
		return channelDescriptionList;
	}

	public ArrayList<TimeData> timeDatas() {
		return timeDataList;
	}
}
