/*
 * Generic meter whose parameters hold the MSL3 mode, the primary address and the channels
 * Channel_1, Channel_2 and so on. initData parses each RSP_UD telegram, rebuilds the channel list
 * and notifies listeners with CHANGE_DATA. mBusLoggedChannel picks out the channels marked for
 * logging. The secondary address is turned into BCD bytes for addressing, and changedAddress
 * carries a new primary address until setDeviceAddress is called.
 */
package torronex.Device.MBus;

import torronex.Address;
import torronex.DataRow;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusParser;
import torronex.Tools.Toolbox;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Generic M-Bus meter (device type 27), read with REQ_UD2 by its primary or secondary address, or
 * through an MSL3. Its records are kept as channels Channel_n; logged channels are stored by the
 * job.
 */
public class MBusDevice extends MBusBasicDevice {

	/** dataChanged code: a telegram was received and parsed */
	static final public int CHANGE_DATA = 12;

	boolean useMSL3 = false;
	int primaryAddress = 0;
	/**
	 * -1 means no new address is pending.
	 */
	int changedAddress = -1;
	ArrayList<MBusChannel> mBusChannels = new ArrayList<MBusChannel>();

	protected MBusDevice(Address address, BasicDevice parentDevice) {
		super(address, parentDevice);
		init();
		// deviceType is assigned only after init has run.
		deviceType = 27;
	}

	public MBusDevice(File file, HashMap<String, String> paraMap) throws Exception {
		super(file, paraMap);
		init();
		// The caller's map is emptied once init has read it, so it cannot be reused.
		paraMap.clear();
		paraMap = null;
		deviceType = 27;
	}

	public static MBusDevice createDevice(Address address, BasicDevice parentDevice, String name) {
		MBusDevice d = null;
		try {
			d = new MBusDevice(address, parentDevice);
			d.setName(name);
			// If construction fails, the exception is printed and null is returned, and nothing is
			// added to the list.
			list().add(d);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	public String getDeviceTypeName() {
		return "MBus";
	}

	public void init() {
		super.init();
		useMSL3 = getParaBoolean("UseMSL3", false);
		primaryAddress = getParaInt("PrimaryAddress", 0);
		mBusChannels.clear();
		String channelPara = null;
		int i = 1;
		// Reads Channel_1, Channel_2 and so on, stopping at the first missing or empty key, so a
		// gap hides every later channel.
		do {
			channelPara = getParaString("Channel_" + i);
			if (channelPara != null && channelPara.length() > 0) {
				mBusChannels.add(new MBusChannel(channelPara));
			}
			else {
				channelPara = null;
			}
			i++;
		} while (channelPara != null);
	}

	protected void putPara(HashMap<String, Object> map) {
		map.put("UseMSL3", useMSL3);
		map.put("PrimaryAddress", primaryAddress);
		// Numbers the keys from 1 in list order, matching the keys init reads back.
		int i = 0;
		for (MBusChannel channel : mBusChannels) {
			i++;
			map.put("Channel_" + i, channel.getChannelPara());
		}
	}

	/**
	 * Parses an RSP_UD telegram; false if its frame or checksum is wrong. The records refresh the
	 * channels, keeping the log flag of a record that was known before.
	 */
	public boolean initData(byte[] data) {
		MBusParser parser = new MBusParser(getDeviceAddress(), data);
		// An invalid telegram leaves the channels and mBusData as they were.
		if (!parser.isValid()) {
			return false;
		}
		mBusData = new MBusData(parser.getMBusHeader(), parser.values(), parser.getData());
		ArrayList<MBusChannel> list = new ArrayList<MBusChannel>();
		MBusChannel channel = null;
		int index = 0;
		for (DataRow row : mBusData.mBusDataList()) {
			channel = new MBusChannel(row, index);
			for (MBusChannel old : mBusChannels) {
				// An old channel is reused only at the same position with the same coding, so its
				// name and log flag survive. A record that moved or changed gets a fresh channel
				// with logging off.
				if (old.getIndex() == index && old.isEqual(channel)) {
					old.setDataRow(row);
					channel = old;
					break;
				}
			}
			list.add(channel);
			index++;
		}
		// The new list is built outside the lock and only swapped in under it.
		synchronized (mBusChannels) {
			mBusChannels.clear();
			mBusChannels.addAll(list);
		}
		dataChanged(this, CHANGE_DATA);
		return true;
	}

	public ArrayList<MBusChannel> mBusChannel() {
		return mBusChannels;
	}

	public ArrayList<MBusChannel> mBusLoggedChannel() {
		ArrayList<MBusChannel> ret = new ArrayList<MBusChannel>();
		for (MBusChannel c : mBusChannels) {
			if (c.isLogData()) ret.add(c);
		}
		return ret;
	}

	/**
	 * The eight digits of the secondary address as four BCD bytes, highest first:
	 * "12345678" gives 12 34 56 78.
	 */
	public char[] getSecAddressAsChar() {
		char[] ret = new char[4];
		String s = Toolbox.nvl(secAddress).trim();
		while (s.length() < 8) s = "0" + s;
		if (s.length() > 8) s = s.substring(0, 8);
		for (int i = 0; i < 4; i++) {
			// Each pair is parsed as hex, so BCD digits map straight to bytes, and a non-hex
			// character throws NumberFormatException.
			ret[i] = (char) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return ret;
	}

	public boolean isUseMSL3() {
		return useMSL3;
	}

	public void setUseMSL3(boolean useMSL3) {
		this.useMSL3 = useMSL3;
	}

	/**
	 * M-Bus address of the meter behind an MSL3 (MSL3 mode).
	 */
	public int getPrimaryAddress() {
		return primaryAddress;
	}

	public void setPrimaryAddress(int primaryAddress) {
		this.primaryAddress = primaryAddress;
	}

	/**
	 * The new primary address for the address writer; the current one while none is set.
	 */
	public int getChangedAddress() {
		if (changedAddress < 0) return getDeviceAddress();
		return changedAddress;
	}

	public void setChangedAddress(int changedAddress) {
		this.changedAddress = changedAddress;
	}

	/**
	 * A new primary address is pending only until the device address is set.
	 */
	public void setDeviceAddress(int deviceAddress) {
		super.setDeviceAddress(deviceAddress);
		// Setting the address discards any pending changed address.
		changedAddress = -1;
	}

}
