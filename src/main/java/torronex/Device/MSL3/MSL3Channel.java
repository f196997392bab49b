/*
 * Describes one measurement channel of an MSL3Device, digital, analog, M-Bus or Modbus, with a
 * position and bus settings set through setters. From these it derives a default name, a channel
 * number and the encoded words of typeValues(); M-Bus channels also consult their linked
 * MSL3MBusChannel.
 */
package torronex.Device.MSL3;

import java.util.ArrayList;

public class MSL3Channel {
	public final static int TYPE_DIGITAL = 'E';
	public final static int TYPE_ANALOG = 'A';
	public final static int TYPE_MBUS = 'M';
	public final static int TYPE_MODBUS = 'B';
	int type = 0;
	int index = 0;
	int address = 0;
	int period = 0;
	int pos = 0;
	int dif = 0;
	int dife = 0;
	int vif = 0;
	int vife = 0;
	String channelName = null;
	MSL3Device device = null;
	int mBusDeviceIndex = 0;
	int modbusDeviceIndex = 0;
	int channelNr = 0;
	int delta = 20;
	int modbusStart = 300;
	int uniqueID = 0; 

	public MSL3Channel(MSL3Device device) {
		this.device = device;
		// Version 0 numbers bus channels in steps of 20 from 300, any other version in steps of 50
		// from 1000; the device must be non-null here.
		if (device.getSoftwareVersion() == 0) {
			delta = 20;
			modbusStart = 300;
		} else {
			delta = 50;
			modbusStart = 1000;
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getDif() {
		return dif;
	}

	public void setDif(int dif) {
		this.dif = dif;
	}

	public int getDife() {
		return dife;
	}

	public void setDife(int dife) {
		this.dife = dife;
	}

	public int getVif() {
		return vif;
	}

	public void setVif(int vif) {
		this.vif = vif;
	}

	public int getVife() {
		return vife;
	}

	public void setVife(int vife) {
		this.vife = vife;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getChannelName() {
		// A missing or empty name is replaced by type letter plus pos + 1, e.g. analog pos 0 gives
		// A 1, and the generated name is kept; other types leave it null.
		if (channelName == null || channelName.length() == 0) {
			if (type == TYPE_ANALOG)
				channelName = "A " + (pos + 1);
			else if (type == TYPE_DIGITAL)
				channelName = "E " + (pos + 1);
			else if (type == TYPE_MBUS)
				channelName = "M " + (pos + 1);
			else if (type == TYPE_MODBUS)
				channelName = "Modbus " + (pos + 1);
		}

		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public ArrayList<Integer> typeValues() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		// M-Bus channels yield three words with the address in the high byte of the first; with
		// offsets in use the second is 0xFFFF and the third carries pos instead of vife.
		// msl3MBusChannel must be set here.
		if (type == TYPE_MBUS) {
			if (msl3MBusChannel.getMSL3MBusDevice().isUseOffset()){
				list.add(new Integer((address << 8) | period));
				list.add(new Integer((0xFFFF)));
				list.add(new Integer((vif << 8) | getPos()));
			}
			else{
				list.add(new Integer((address << 8) | period));
				list.add(new Integer((dif << 8) | dife));
				list.add(new Integer((vif << 8) | vife));
			}
		} else {
			// Other types yield one word, e.g. analog pos 3 gives ('A' << 8) | 3.
			list.add(new Integer((type << 8) | pos));
		}

		return list;
	}

	public int getAddress() {
		return address;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getChannelNr() {
		int channelNr = 0;

		// Digital numbers start at 1 and analog at 31; with version 0, M-Bus device 2 pos 5 gives
		// 100 + 2 * 20 + 5 = 145, and any type not listed counts as Modbus.
		if (type == TYPE_DIGITAL)
			channelNr = getPos() + 1;
		else if (type == TYPE_ANALOG)
			channelNr = getPos() + 31;
		else if (type == TYPE_MBUS)
			channelNr = 100 + getMBusDeviceIndex() * delta + getPos();
		else
			channelNr = modbusStart + getModbusDeviceIndex() * delta + getPos();

		return channelNr;
	}

	public void setMBusDeviceIndex(int mBusDeviceIndex) {
		this.mBusDeviceIndex = mBusDeviceIndex;
	}

	public int getMBusDeviceIndex() {
		return mBusDeviceIndex;
	}

	public void setModbusDeviceIndex(int modbusDeviceIndex) {
		this.modbusDeviceIndex = modbusDeviceIndex;
	}

	public int getModbusDeviceIndex() {
		return modbusDeviceIndex;
	}

	MSL3MBusChannel msl3MBusChannel = null;

	public MSL3MBusChannel getMsl3MBusChannel() {
		return msl3MBusChannel;
	}

	public void setMsl3MBusChannel(MSL3MBusChannel msl3mBusChannel) {
		this.msl3MBusChannel = msl3mBusChannel;
	}

	public int getUniqueID() {
		// Zero means unset, so the channel number is computed once and kept; later changes to pos
		// or indexes no longer affect it.
		if (uniqueID == 0)
			uniqueID = getChannelNr();
		return uniqueID;
	}

	public void setUniqueID(int uniqueID) {
		this.uniqueID = uniqueID;
	}
}
