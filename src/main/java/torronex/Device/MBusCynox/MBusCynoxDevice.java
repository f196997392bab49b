/*
 * Cynox device: initData takes an MBusPara, stores its parsed data, replaces the channel list with
 * one fresh channel per record and notifies listeners with CHANGE_DATA. Unlike the generic meter,
 * channels are neither saved as parameters nor matched with earlier ones.
 */
package torronex.Device.MBusCynox;

import torronex.Address;
import torronex.DataRow;
import torronex.Device.Common.BasicDevice;
import torronex.Device.MBus.MBusBasicDevice;
import torronex.Device.MBus.MBusChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cynox M-Bus device (device type 16), read with REQ_UD2 by its primary or secondary address.
 */
public class MBusCynoxDevice extends MBusBasicDevice {

	/** dataChanged code: a telegram was received and parsed */
	static final public int CHANGE_DATA = 11;

	ArrayList<MBusChannel> mBusChannels = new ArrayList<MBusChannel>();

	protected MBusCynoxDevice(Address address, BasicDevice parentDevice) {
		super(address, parentDevice);
		init();
		deviceType = 16;
	}

	public MBusCynoxDevice(File file, HashMap<String, String> paraMap) throws Exception {
		super(file, paraMap);
		init();
		// The caller's map is emptied once init has read it.
		paraMap.clear();
		paraMap = null;
		deviceType = 16;
	}

	public static MBusCynoxDevice createDevice(Address address, BasicDevice parentDevice, String name) {
		MBusCynoxDevice d = null;
		try {
			d = new MBusCynoxDevice(address, parentDevice);
			d.setName(name);
			list().add(d);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	public String getDeviceTypeName() {
		return "MBus-Cynox";
	}

	/**
	 * Takes the records of a checked answer as the device's current values.
	 */
	public void initData(MBusPara para) {
		// Each call parses the answer into a new MBusData.
		mBusData = para.getMBusData();
		ArrayList<MBusChannel> list = new ArrayList<MBusChannel>();
		int index = 0;
		for (DataRow row : mBusData.mBusDataList()) {
			// Every channel is new, so names come from the rows and logging is off.
			list.add(new MBusChannel(row, index++));
		}
		synchronized (mBusChannels) {
			// The list is swapped under the lock, so code holding the same lock sees either the
			// old list or the new one, never a partial list.
			mBusChannels.clear();
			mBusChannels.addAll(list);
		}
		dataChanged(this, CHANGE_DATA);
	}

	public ArrayList<MBusChannel> mBusChannel() {
		return mBusChannels;
	}
}
