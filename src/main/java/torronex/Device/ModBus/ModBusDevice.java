/*
 * Describes a generic Modbus meter whose channels live in the device's parameter file as
 * Channel_1, Channel_2 and so on. init reads the timeouts and parses the channel strings into
 * ModBusChannel objects, and save writes them back. Code elsewhere that lists, logs or creates
 * channels works on the same modBusChannels list. save renumbers the channels in list order, so
 * the list order decides the stored Channel_n names.
 */
package torronex.Device.ModBus;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Device.OPC.MyMedium;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Generic Modbus meter (device type 29): its channels are holding registers read with
 * function 03, stored as numbered Channel_n parameters.
 */
public class ModBusDevice extends BasicDevice {

	/**
	 * Owned by the device and handed out live by modBusChannel(), so callers that add or remove
	 * entries change what the next save writes.
	 */
	ArrayList<ModBusChannel> modBusChannels = new ArrayList<ModBusChannel>();

	protected ModBusDevice(Address address, BasicDevice parentDevice, int subType) {
		super(address, parentDevice);
		setSubType(subType);
		init();
		deviceType = 29;
	}

	public ModBusDevice(File file, HashMap<String, String> paraMap) throws Exception {
		super(file, paraMap);
		init();
		// This only clears the caller's map; setting the parameter to null has no effect outside
		// the constructor.
		paraMap.clear();
		paraMap = null;
		deviceType = 29;
	}

	/**
	 * Exceptions are printed, not thrown. The result is null only when the constructor fails; if
	 * setName or the list add fails, the device is still returned but may be missing from list().
	 */
	public static ModBusDevice createDevice(Address address, BasicDevice parentDevice, String name, int subType) {
		ModBusDevice d = null;
		try {
			d = new ModBusDevice(address, parentDevice, subType);
			d.setName(name);
			list().add(d);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	public int getMaxTimeOutErrors() {
		return 5;
	}

	public String getDeviceTypeName() {
		return "ModBus";
	}

	public boolean needDeviceAddress() {
		return true;
	}

	/**
	 * The channel scan stops at the first missing or empty Channel_n. With Channel_1, Channel_2
	 * and Channel_4 stored, only two channels are loaded, and the next save drops Channel_4.
	 */
	public void init() {
		super.init();
		setMaxTimeOut(getParaLong("maxTimeOut", 4000L));
		setDataTimeOut(getParaLong("dataTimeOut", 500L));
		setStartTimeOut(getParaLong("startTimeOut", 3000L));
		// Without this clear, a second init would add every channel again as a duplicate.
		modBusChannels.clear();
		String channelPara = null;
		int i = 1;
		do {
			channelPara = getParaString("Channel_" + i);
			if (channelPara != null && channelPara.length() > 0) {
				modBusChannels.add(new ModBusChannel(this, channelPara));
			}
			else {
				channelPara = null;
			}
			i++;
		} while (channelPara != null);
	}

	/**
	 * Writes to the temp file first, and replaces the real file only if the temp file is
	 * non-empty, so a failed write leaves the old file in place. Write errors are printed and
	 * rethrown, while rename errors are only printed.
	 */
	synchronized public void save() throws Exception {
		if (isDeleted) return;
		OutputStreamWriter f = null;
		try {
			Charset charSet = Toolbox.getDefaultCharset();
			CharsetEncoder encoder = charSet.newEncoder();
			FileOutputStream fo = new FileOutputStream(getTempFile());
			f = new OutputStreamWriter(fo, encoder);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("maxTimeOut", getMaxTimeOut());
			map.put("dataTimeOut", getDataTimeOut());
			map.put("startTimeOut", getStartTimeOut());
			// Numbers run 1..n in list order whatever getChannelNr says, so a channel with number
			// 5 stored second becomes Channel_2.
			int i = 0;
			for (ModBusChannel channel : modBusChannels) {
				i++;
				map.put("Channel_" + i, channel.getChannelPara());
			}
			super.save(f, map);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if (f != null) f.close();
		}
		try {
			if (getTempFile().exists() && getTempFile().length() > 0) {
				if (getFile().exists()) getFile().delete();
				getTempFile().renameTo(getFile());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<ModBusChannel> modBusChannel() {
		return modBusChannels;
	}

	/**
	 * Builds a new list on every call; removing from it does not touch the device's channels.
	 */
	public ArrayList<ModBusChannel> modBusLoggedChannel() {
		ArrayList<ModBusChannel> ret = new ArrayList<ModBusChannel>();
		for (ModBusChannel c : modBusChannels) {
			if (c.isLogData()) ret.add(c);
		}
		return ret;
	}

	/**
	 * A new channel with the next free channel number.
	 */
	public ModBusChannel createModBusChannel(String name, int address, ModbusDataType dataType, MyMedium medium) {
		// The new number is the highest in use plus one, never a filled gap. Channels 1 and 4 give
		// 5, and an empty list gives 1.
		int nr = 0;
		for (ModBusChannel c : modBusChannels) {
			if (c.getChannelNr() > nr) nr = c.getChannelNr();
		}
		ModBusChannel channel = new ModBusChannel(this);
		channel.setName(name);
		channel.setAddress(address);
		channel.setModbusDataType(dataType);
		if (medium != null) channel.setMyMedium(medium);
		channel.setChannelNr(nr + 1);
		modBusChannels.add(channel);
		return channel;
	}
}
