/*
 * Keeps the M-Bus device list of one MSL3Device, which init reads from the parameters MB_Device_0
 * to MB_Device_199 and writeMap writes back, while each device parses its own string.
 * getMBusChannel caches a numbering of the logged channels, and that numbering stays stale until
 * resetChannelMap is called.
 */
package torronex.Device.MSL3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * Logger-Config
 *
 */

public class MSL3MBusConfig {

	/*******************************************************************************
	 Variablen
	 *******************************************************************************/

	MSL3Device device = null;
	ArrayList<MSL3MBusDevice> mBusDeviceList = new ArrayList<MSL3MBusDevice>();

	/*******************************************************************************
	 Funktionen
	 *******************************************************************************/

	public MSL3MBusConfig(MSL3Device device) {
		this.device = device;
	}

	public MSL3Device getMSL3Device() {
		return device;
	}

	public void init() {
		MSL3MBusDevice mBusDevice = null;
		mBusDeviceList.clear();
		String devicePara = null;
		for (int i=0; i<200; i++) {
			devicePara = device.getParaString("MB_Device_"+i);
			if (devicePara != null && devicePara.length() > 0) {
				mBusDevice = new MSL3MBusDevice(this, devicePara);
				// This has no effect when the device string already carried an index, because
				// setIndex keeps an index that is non-negative.
				mBusDevice.setIndex(i);
				mBusDeviceList.add(mBusDevice);
			}
		}
		// The check stops at the first index that appears twice, because the renumbering below
		// then covers every device.
		ArrayList<Integer> cList = new ArrayList<Integer>();
		boolean error = false;
		for (MSL3MBusDevice m:mBusDeviceList) {
			if (cList.contains(m.getIndex())) {
				error = true;
				break;
			}
			cList.add(m.getIndex());
		}
		if (error) {
			// duplicate indices: renumber and save the corrected configuration
			System.err.println("MBus-Index Fehler:"+getMSL3Device().getName());
			Thread.dumpStack();
			// setIndexOnError bypasses the guard in setIndex and assigns 0, 1, 2 and so on in list
			// order.
			int index = 0;
			for (MSL3MBusDevice m:mBusDeviceList) {
				m.setIndexOnError(index++);
			}
			// The corrected configuration is saved on another thread after one second, and any
			// failure is only printed.
			Thread t = new Thread() {
				public void run() {
					try {
						sleep(1000);
						getMSL3Device().save();
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			t.start();
		}
	}

	/**
	 * Keys are renumbered from 0 in list order, so devices read from slots 0 and 3 are written as
	 * MB_Device_0 and MB_Device_1.
	 */
	public void writeMap(HashMap<String, Object> map) throws IOException {
		int i=0;
		for (MSL3MBusDevice mBusDevice:mBusDeviceList) {
			map.put("MB_Device_"+i++, mBusDevice.getDevicePara());
		}
	}

	public ArrayList<MSL3MBusDevice> mBusDevices() {
		return mBusDeviceList;
	}

	public MSL3MBusDevice getMSL3MBusDeviceAddress(int address) {
		MSL3MBusDevice ret = null;
		for (MSL3MBusDevice r:mBusDeviceList) {
			if (r.getAddress() == address) {
				ret = r;
				break;
			}
		}
		return ret;
	}

	public int getMaxIndex() {
		int maxIndex = -1;
		for (MSL3MBusDevice d:mBusDeviceList) {
			if (maxIndex < d.getIndex()) {
				maxIndex = d.getIndex();
			}
		}
		return maxIndex;
	}

	/**
	 * The result is usually one past the highest index, or 0 when the list is empty. Only above
	 * 500 does it search 0 to 499 for the lowest gap, so indices {0, 2, 501} give 1, and it
	 * returns -1 if all are taken.
	 */
	public int getFreeIndex() {
		int freeIndex = getMaxIndex();
		if (freeIndex < 0) {
			freeIndex = 0;
		}
		else {
			freeIndex += 1;
		}
		if (freeIndex > 500) {
			freeIndex = -1;
			boolean ok = false;
			for (int i=0; i<500; i++) {
				ok = true;
				for (MSL3MBusDevice d:mBusDeviceList) {
					if (i == d.getIndex()) {
						ok = false;
						break;
					}
				}
				if (ok) {
					freeIndex = i;
					break;
				}
			}
		}
		return freeIndex;
	}

	public boolean nameExists(String name) {
		boolean ret = false;
		for (MSL3MBusDevice d:mBusDeviceList) {
			if (d.getName() != null && d.getName().equalsIgnoreCase(name)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * The address is one above the highest in the list, or 0 when the list is empty, and the
	 * device is appended at once.
	 */
	public MSL3MBusDevice createMSL3MBusDevice(String name, int index) {
		MSL3MBusDevice device = new MSL3MBusDevice(this);
		device.setName(name);
		device.setIndex(index);
		device.setBaud(2400);
		int maxAddress = -1;
		for (MSL3MBusDevice d:mBusDeviceList) {
			if (maxAddress < d.getAddress()) {
				maxAddress = d.getAddress();
			}
		}
		device.setAddress(maxAddress+1);
		mBusDeviceList.add(device);
		return device;
	}

	public void removeMSL3MBusDevice(MSL3MBusDevice device) {
		mBusDeviceList.remove(device);
	}

	HashMap<Integer, MSL3MBusChannel> channelMap = null;

	public void resetChannelMap() {
		channelMap = null;
	}

	/**
	 * Logged channels are numbered consecutively across devices in list order, so device A with a1
	 * and a2 and device B with b1 give 0, 1 and 2. Any other index returns null.
	 */
	public MSL3MBusChannel getMBusChannel(int index) {
		MSL3MBusChannel ret = null;
		if (channelMap == null) {
			channelMap = new HashMap<Integer, MSL3MBusChannel>();
			int i = 0;
			for (MSL3MBusDevice d:mBusDeviceList) {
				for (MSL3MBusChannel c:d.mBusChannel()) {
					if (c.isLogData()) {
						channelMap.put(i, c);
						i++;
					}
				}
			}
		}
		ret = channelMap.get(index);
		return ret;
	}

}
