/*
 * Builds one ordered list of logged channels from the device's digital impulse inputs, analog
 * inputs, M-Bus devices and Modbus devices, and converts between that list and packed integer type
 * values. initConfig reads the log flags held by the device's sub-configurations. The
 * setTypeValues methods go the other way and decode packed integers back into those flags. Every
 * getTypeValues method calls initConfig first, so its output reflects the current flags.
 * logedDifVifList carries the identifiers decoded by the last M-Bus setTypeValues call to
 * checkLogMBus.
 */
package torronex.Device.MSL3;

import torronex.Debug;

import java.util.ArrayList;

public class MSL3ChannelConfig {

	MSL3Device									device		= null;
	/**
	 * Holds the (address, dif, dife, vif, vife) records decoded by the most recent
	 * setTypeValuesMBus or setTypeValuesOneMBus call. Each of those calls clears it first, and
	 * checkLogMBus only reads it.
	 */
	ArrayList<LogDifVif>						logedDifVifList	= new ArrayList<LogDifVif>();
	ArrayList<MSL3Channel>						channelList	= new ArrayList<MSL3Channel>();
	/**
	 * Starts at 1; setPeriod still stores 0, but reports it.
	 */
	int											period		= 1;

	public MSL3ChannelConfig(MSL3Device device) {
		this.device = device;
		initConfig();
	}

	/**
	 * Rebuilds channelList in a fixed order: digital, then analog, then M-Bus, then Modbus. The
	 * running index makes each channel's index equal its list position. For example, digital flags
	 * {true,false,true} and analog flags {true} give pos 0 with uid 1, pos 2 with uid 3, then
	 * analog pos 0 with uid 32, at indices 0, 1 and 2.
	 */
	public void initConfig() {
		// The loops below only append, so the old channels must be dropped first or they would be
		// listed twice.
		channelList.clear();
		MSL3Channel channel = null;
		int index = 0;
		DigitalImpuls digitalImpuls = device.getDigitalImpuls();
		for (int i = 0; i < digitalImpuls.getLogData().length; i++) {
			if (digitalImpuls.getLogData()[i]) {
				channel = new MSL3Channel(device);
				channel.setType(69);
				channel.setPos(i);
				channel.setIndex(index);
				channel.setChannelName(digitalImpuls.getChannelName()[i]);
				channel.setUniqueID(i+1);
				channelList.add(index, channel);
				index++;
			}
		}
		AnalogInput analogInput = device.getAnalogInput();
		for (int i = 0; i < analogInput.getLogData().length; i++) {
			if (analogInput.getLogData()[i]) {
				channel = new MSL3Channel(device);
				channel.setType(65);
				channel.setPos(i);
				channel.setIndex(index);
				channel.setChannelName(analogInput.getChannelName()[i]);
				// Analog input i gets ID 32+i, so analog input 0 gets 32.
				channel.setUniqueID(31+i+1);
				channelList.add(index, channel);
				index++;
			}
		}
		MSL3MBusConfig mBusConfig = device.getMBusConfig();
		ArrayList<MSL3MBusChannel> mBusChannel = null;
		for (MSL3MBusDevice mbus : mBusConfig.mBusDevices()) {
			// Iterates a new list built from the device's channels, so changes to that collection
			// during the loop don't affect it.
			mBusChannel = new ArrayList<MSL3MBusChannel>(mbus.mBusChannel());
			for (MSL3MBusChannel ch : mBusChannel) {
				if (ch.isLogData()) {
					channel = new MSL3Channel(device);
					channel.setType(77);
					channel.setAddress(ch.getMSL3MBusDevice().getAddress());
					channel.setPeriod(ch.getMSL3MBusDevice().getPeriod());
					channel.setPos(ch.getIndex());
					channel.setDif(ch.getDif());
					channel.setDife(ch.getDife());
					channel.setVif(ch.getVif());
					channel.setVife(ch.getVife());
					channel.setMBusDeviceIndex(ch.getMSL3MBusDevice().getIndex());
					channel.setMsl3MBusChannel(ch);
					channel.setIndex(index);
					channel.setUniqueID(ch.getUniqueID());
					// The display name is the device name and the channel name joined by a slash.
					channel.setChannelName(ch.getMSL3MBusDevice().getName() + "/" + ch.getName());
					channelList.add(index, channel);
					index++;
				}
			}
		}
		MSL3ModbusConfig modbusConfig = device.getModbusConfig();
		// Modbus channels are added without a log-flag check, so every channel of every Modbus
		// device is listed.
		for (MSL3ModbusDevice modbus : modbusConfig.modbusDevices()) {
			for (MSL3ModbusChannel ch : modbus.modbusChannel()) {
				channel = new MSL3Channel(device);
				channel.setType(66);
				channel.setAddress(ch.getMSL3ModbusDevice().getAddress());
				channel.setPeriod(ch.getMSL3ModbusDevice().getPeriod());
				channel.setPos(ch.getIndex());
				channel.setModbusDeviceIndex(ch.getMSL3ModbusDevice().getIndex());
				channel.setIndex(index);
				channel.setUniqueID(ch.getUniqueID());
				channel.setChannelName(ch.getMSL3ModbusDevice().getName() + "/" + ch.getName());
				channelList.add(index, channel);
				index++;
			}
		}
	}

	public ArrayList<MSL3Channel> channels() {
		return channelList;
	}

	/**
	 * Clears every analog and digital log flag, then sets one flag per packed value, with the type
	 * in the high byte and the input position in the low byte. Any other type is ignored. A
	 * position beyond the flag array throws ArrayIndexOutOfBoundsException.
	 */
	public void setTypeValuesDigitalAnalog(ArrayList<Integer> typeValues) {
		AnalogInput analogInput = device.getAnalogInput();
		DigitalImpuls digitalImpuls = device.getDigitalImpuls();
		for (int i = 0; i < analogInput.getLogData().length; i++) {
			analogInput.getLogData()[i] = false;
		}
		for (int i = 0; i < digitalImpuls.getLogData().length; i++) {
			digitalImpuls.getLogData()[i] = false;
		}

		// set logData
		int type = 0;
		int pos = 0;
		int typeValue = 0;
		for (int i = 0; i < typeValues.size(); i++) {
			typeValue = typeValues.get(i).intValue();
			// For example, 0x4103 gives type 0x41 = 65 and pos 3, so analog input 3 is logged.
			type = (typeValue & 0xFF00) >> 8;
			pos = typeValue & 0x00FF;
			if (type == 65) {
				analogInput.getLogData()[pos] = true;
			} else if (type == 69) {
				digitalImpuls.getLogData()[pos] = true;
			}
		}
	}

	/**
	 * Consumes the list in groups of three: (address<<8 | period), (dif<<8 | dife), (vif<<8 |
	 * vife). For example, 0x0515, 0x0400, 0x1300 gives address 5, period 21, dif 4, dife 0, vif
	 * 0x13, vife 0. A size that is not a multiple of three runs get() past the end and throws.
	 */
	public void setTypeValuesMBus(ArrayList<Integer> typeValues) {
		MSL3MBusConfig mBusConfig = device.getMBusConfig();

		int address = 0;
		int index = -1;
		int typeValue = 0;
		int difValue = 0;
		int vifValue = 0;
		int mBusPeriod = 0;
		for (MSL3MBusDevice mBusDevice : mBusConfig.mBusDevices()) {
			// Marks every known device, so the first group that reaches an existing device clears
			// that device's old log flags exactly once.
			mBusDevice.setNeedInit(true);
		}

		int oldAddress = -1;
		logedDifVifList.clear();
		for (int i = 0; i < typeValues.size(); i++) {
			typeValue = typeValues.get(i).intValue();
			address = (typeValue & 0xFF00) >> 8;
			if (oldAddress != address) {
				oldAddress = address;
			}
			mBusPeriod = typeValue & 0x00FF;
			// The first and second increments here, plus the loop's own, move i past all three
			// values of the group.
			i++;

			difValue = typeValues.get(i).intValue();
			i++;

			vifValue = typeValues.get(i).intValue();

			int dif = (difValue & 0xFF00) >> 8;
			int dife = difValue & 0x00FF;
			int vif = (vifValue & 0xFF00) >> 8;
			int vife = vifValue & 0x00FF;
			LogDifVif logDifVif = new LogDifVif(address, dif, dife, vif, vife);
			logedDifVifList.add(logDifVif);

			// An unknown address creates a device at the first free index, named with index+1. The
			// device takes the last M-Bus baud rate when that is positive.
			MSL3MBusDevice mb = mBusConfig.getMSL3MBusDeviceAddress(address);
			if (mb == null) {
				index = mBusConfig.getFreeIndex();
				String name = "MBus-Gerät " + (index + 1);
				mb = mBusConfig.createMSL3MBusDevice(name, index);
				mb.setAddress(address);
				if (device.getLastMBusBaud() > 0) {
					mb.setBaud(device.getLastMBusBaud());
				}
			} else if (mb.needInit()) {
				for (MSL3MBusChannel mbc : mb.mBusChannel()) {
					mbc.setLogData(false);
				}
				mb.setNeedInit(false);
			}

			// Each group overwrites the period, so for a device the last group listed wins.
			mb.setPeriod(mBusPeriod);

			// Looks for an exact four-field match first, then a dif/dife match unless that channel
			// is a dummy. Unmatched groups stay in logedDifVifList but flag nothing.
			MSL3MBusChannel mbChannel = mb.getMSL3MBusChannel(dif, dife, vif, vife);
			if (mbChannel == null) {
				mbChannel = mb.getMSL3MBusChannel(dif, dife);
				if (mbChannel != null && mbChannel.isDummy()) {
					mbChannel = null;
				}
			}
			if (mbChannel != null) {
				mbChannel.setLogData(true);
			}
		}
	}

	/**
	 * Uses the same three-value format, but applies only groups whose address equals this device's
	 * address. This device's flags are cleared first, even when no group matches.
	 */
	public void setTypeValuesOneMBus(MSL3MBusDevice msl3MBusDevice, ArrayList<Integer> typeValues) {
		device.getMBusConfig();

		int address = 0;
		int index = -1;
		int typeValue = 0;
		int difValue = 0;
		int vifValue = 0;
		int mBusPeriod = 0;
		for (MSL3MBusChannel mbc : msl3MBusDevice.mBusChannel()) {
			mbc.setLogData(false);
		}

		int oldAddress = -1;
		logedDifVifList.clear();
		for (int i = 0; i < typeValues.size(); i++) {
			typeValue = typeValues.get(i).intValue();
			address = (typeValue & 0xFF00) >> 8;
			if (address == msl3MBusDevice.getAddress()) {

				if (oldAddress != address) {
					index++;
					oldAddress = address;
				}
				mBusPeriod = typeValue & 0x00FF;
				i++;

				difValue = typeValues.get(i).intValue();
				i++;

				vifValue = typeValues.get(i).intValue();

				int dif = (difValue & 0xFF00) >> 8;
				int dife = difValue & 0x00FF;
				int vif = (vifValue & 0xFF00) >> 8;
				int vife = vifValue & 0x00FF;
				LogDifVif logDifVif = new LogDifVif(address, dif, dife, vif, vife);
				logedDifVifList.add(logDifVif);

				msl3MBusDevice.setPeriod(mBusPeriod);

				MSL3MBusChannel mbChannel = msl3MBusDevice.getMSL3MBusChannel(dif, dife, vif, vife);
				if (mbChannel == null) {
					mbChannel = msl3MBusDevice.getMSL3MBusChannel(dif, dife);
					if (mbChannel != null && mbChannel.isDummy()) {
						mbChannel = null;
					}
				}
				if (mbChannel == null) {
					// A third fallback, not used by setTypeValuesMBus, matches on dif alone, again
					// rejecting dummies.
					mbChannel = msl3MBusDevice.getMSL3MBusChannel(dif);
					if (mbChannel != null && mbChannel.isDummy()) {
						mbChannel = null;
					}
				}

				if (mbChannel != null) {
					mbChannel.setLogData(true);
				}
				Debug.println(msl3MBusDevice.getName() + " address:" + address + " " + dif + " " + dife + " " + vif + " mc:" + mbChannel);
			} else {
				// Skips the other two values of a group for another address; the loop's i++ then
				// reaches the next group.
				i += 2;
			}
		}
	}

	/**
	 * The index is a list position from the last initConfig, which equals that channel's own
	 * index. Out of range throws.
	 */
	public int getType(int index) {
		return channelList.get(index).getType();
	}

	public String getChannelName(int index) {
		String ret = null;
		ret = channelList.get(index).getChannelName();
		return ret;
	}

	public MSL3Channel getChannel(int index) {
		MSL3Channel ret = null;
		ret = channelList.get(index);
		return ret;
	}

	/**
	 * Linear search on getChannelNr that returns the first match, or null when none matches.
	 */
	public MSL3Channel getChannelByNr(int channelNr) {
		MSL3Channel ret = null;
		for (MSL3Channel c : channelList) {
			if (c.getChannelNr() == channelNr) {
				ret = c;
				break;
			}
		}
		return ret;
	}

	public int getCount() {
		return channelList.size();
	}

	/**
	 * initConfig replaces every MSL3Channel object, so MSL3Channel references taken earlier no
	 * longer belong to channelList. Digital and analog values follow list order, digital first.
	 */
	public ArrayList<Integer> getTypeValuesDigitalAnalog() {
		initConfig();

		ArrayList<Integer> typeValues = new ArrayList<Integer>();
		for (MSL3Channel channel : channelList) {
			if (channel.getType() == 65 || channel.getType() == 69) {
				typeValues.addAll(channel.typeValues());
			}
		}

		return typeValues;
	}

	public ArrayList<Integer> getTypeValuesDigital() {
		initConfig();

		ArrayList<Integer> typeValues = new ArrayList<Integer>();
		for (MSL3Channel channel : channelList) {
			if (channel.getType() == 69) {
				typeValues.addAll(channel.typeValues());
			}
		}

		return typeValues;
	}

	public ArrayList<Integer> getTypeValuesAnalog() {
		initConfig();

		ArrayList<Integer> typeValues = new ArrayList<Integer>();
		for (MSL3Channel channel : channelList) {
			if (channel.getType() == 65) {
				typeValues.addAll(channel.typeValues());
			}
		}

		return typeValues;
	}

	/**
	 * Collects the type values of type 77 channels only, in list order.
	 */
	public ArrayList<Integer> getTypeValuesMBus() {
		initConfig();

		ArrayList<Integer> typeValues = new ArrayList<Integer>();
		for (MSL3Channel channel : channelList) {
			if (channel.getType() == 77) {
				typeValues.addAll(channel.typeValues());
			}
		}

		return typeValues;
	}

	public ArrayList<Integer> getTypeValuesModbus() {
		initConfig();

		ArrayList<Integer> typeValues = new ArrayList<Integer>();
		for (MSL3Channel channel : channelList) {
			if (channel.getType() == 66) {
				typeValues.addAll(channel.typeValues());
			}
		}

		return typeValues;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		// Zero is still stored, but first the device name and current stack trace are printed to
		// stderr.
		if (period==0) {
			System.err.println("Device: "+device.getName());
			Thread.dumpStack();
		}
		this.period = period;
	}

	/**
	 * Only sets the flag to true and never clears it, so its result depends on the last
	 * setTypeValues call. Offset devices match on address and vife equal to the channel index; for
	 * example, address 5 with channel index 2 matches the record (5,…,2). Other devices need all
	 * four identifier fields and the address to match.
	 */
	public void checkLogMBus(MSL3MBusChannel channel) {
		if (channel.getMSL3MBusDevice().isUseOffset()) {
			for (LogDifVif logDifVif : logedDifVifList) {
				if ((channel.getMSL3MBusDevice().getAddress() == logDifVif.getAddress())
						&& (logDifVif.getVife()==channel.getIndex())) {
					channel.setLogData(true);
				}
			}
		} else {
			int dif = channel.getDif();
			int dife = channel.getDife();
			int vif = channel.getVif();
			int vife = channel.getVife();
			for (LogDifVif logDifVif : logedDifVifList) {
				if ((channel.getMSL3MBusDevice().getAddress() == logDifVif.getAddress()) && (logDifVif.getDif() == dif)
						&& (logDifVif.getDife() == dife) && (logDifVif.getVif() == vif) && (logDifVif.getVife() == vife)) {
					channel.setLogData(true);
				}
			}
		}
	}
}
