/*
 * Represents one M-Bus meter of an MSL3Device with its bus settings and channel list. It is filled
 * in one of two ways: from a stored parameter string, where ';' separates a '#'-separated device
 * part from one string per channel, or by init(MBusData, boolean) from read M-Bus data. The second
 * way rebuilds the channels and reuses existing channel objects by ID. getDevicePara writes the
 * string form back. Outside offset mode it also removes channels that repeat a DIF/DIFE/VIF/VIFE
 * combination from the live list, while in offset mode channels can be found by index.
 */
package torronex.Device.MSL3;

import torronex.DataRow;
import torronex.Debug;
import torronex.Device.Common.MBus.CMBusType;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusFilter;
import torronex.Tools.MyTokenizer;

import java.util.ArrayList;
import java.util.HashMap;

public class MSL3MBusDevice {

	/*******************************************************************************
	 Variablen
	 *******************************************************************************/
	
	String name = null;
	int address = 0;
	int addressNew = 0;
	int period = 0;
	/**
	 * A value of -1 means no index is assigned yet, and setIndex only writes while the index is
	 * negative.
	 */
	int index = -1;
	int baud = 2400;
	int baudNew = 2400;
	int parity = 69;
	int status = 0;
	/**
	 * When true, channels with duplicate DIF/DIFE/VIF/VIFE are kept, and lookups with DIF and DIFE
	 * both 0xFF match by channel index.
	 */
	boolean useOffset = false;
	boolean allowNegativeValue = false;

	String manufactor = null;
	MSL3MBusConfig config = null;
	ArrayList<MSL3MBusChannel> mBusChannel = new ArrayList<MSL3MBusChannel>();
	String initPara = null;

	MSL3Device msl3Device = null;
	int rechenwerksNr = 0;
	int serialNr = 0;
	boolean needInit = false;

	/*******************************************************************************
	 Konstruktor
	 *******************************************************************************/

	public MSL3MBusDevice(MSL3MBusConfig config, String initPara) {
		this.config = config;
		msl3Device = config.getMSL3Device();
		this.initPara = initPara;
		init();
	}

	/**
	 * Leaves initPara null and index -1, and the caller sets the fields, as
	 * MSL3MBusConfig.createMSL3MBusDevice does.
	 */
	public MSL3MBusDevice(MSL3MBusConfig config) {
		this.config = config;
		msl3Device = config.getMSL3Device();
	}

	/*******************************************************************************
	 Funktionen
	 *******************************************************************************/
	
	public boolean getAllowNegativeValue() {
		return allowNegativeValue;
	}

	public void setAllowNegativeValue(boolean allowNegativeValue) {
		this.allowNegativeValue = allowNegativeValue;
		Thread.dumpStack();
		Debug.p("this.allowNegativeValue: "+this.allowNegativeValue);
	}

	public int getRechenwerksNr() {
		return rechenwerksNr;
	}

	public void setRechenwerksNr(int rechenwerksNr) {
		this.rechenwerksNr = rechenwerksNr;
	}

	public int getSerialNr() {
		return serialNr;
	}

	public void setSerialNr(int serialNr) {
		this.serialNr = serialNr;
	}

	public String getManufactor() {
		return manufactor;
	}

	public void setManufactor(String manufactor) {
		this.manufactor = manufactor;
	}

	public MSL3Device getMSL3Device() {
		return msl3Device;
	}

	/**
	 * Tokens 0 to 7 of the device part are always read. Index, useOffset and allowNegativeValue
	 * are read only when present, so a device part with 9 tokens sets index but leaves useOffset
	 * false. Channels are appended to the existing list, and empty channel tokens are skipped.
	 */
	public void init() {
		String devicePara = null;
		MyTokenizer td = null;
		MSL3MBusChannel channel = null;
		String channelPara = null;
		// first token holds the device parameters, the rest one channel each
		MyTokenizer t = new MyTokenizer(initPara, ";");
		devicePara = t.get(0);
		td = new MyTokenizer(devicePara, "#");
		name = td.get(0);
		address = td.getInt(1);
		baud = td.getInt(2);
		period = td.getInt(3);
		parity = td.getInt(4);
		manufactor = td.get(5);
		rechenwerksNr = td.getInt(6);
		serialNr = td.getInt(7);
		if (td.values().size() > 8) {
			index = td.getInt(8);
		}
		if (td.values().size() > 9) {
			useOffset = td.getBoolean(9);
		}
		if (td.values().size() > 10) {
			allowNegativeValue = td.getBoolean(10);
		}
		for (int i=1; i<t.values().size(); i++) {
			channelPara = t.get(i);
			if (channelPara != null && channelPara.length() > 0) {
				channel = new MSL3MBusChannel(this, channelPara);
				mBusChannel.add(channel);
			}
		}
	}

	/**
	 * The field order matches the tokens that init reads, and dummy channels are left out of the
	 * output but stay in the list.
	 */
	public String getDevicePara() {
		String ret = name+"#"+address+"#"+baud+"#"+period+"#"+parity+"#"+
			manufactor+"#"+rechenwerksNr+"#"+serialNr+"#"+index+"#"+
			useOffset+"#"+allowNegativeValue;
		// Removing duplicates here changes the live channel list as a side effect and keeps the
		// first channel of each DIF/DIFE/VIF/VIFE combination.
		if (!isUseOffset()) {
			// drop channels with duplicate DIF/DIFE/VIF/VIFE
			ArrayList<MSL3MBusChannel> myList = new ArrayList<MSL3MBusChannel>(mBusChannel);
			// The copy is taken first because the list is refilled while the old entries are
			// iterated.
			mBusChannel.clear();
			for (MSL3MBusChannel old:myList) {
				if (!checkContains(mBusChannel, old)) {
					mBusChannel.add(old);
				}
			}
		}
		for (MSL3MBusChannel channel:mBusChannel) {
			if (!channel.isDummy()) {
				ret += ";"+channel.getChannelPara();
			}
		}
		return ret;
	}

	/**
	 * Only the four coding values are compared, not the name or the index.
	 */
	public boolean checkContains(ArrayList<MSL3MBusChannel> l, MSL3MBusChannel c) {
		boolean ret = false;
		for (MSL3MBusChannel old:l) {
			if (old.getDif() == c.getDif() && old.getDife() == c.getDife() &&
					old.getVif() == c.getVif() && old.getVife() == c.getVife()) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBaud() {
		return baud;
	}

	public void setBaud(int baud) {
		this.baud = baud;
	}

	public int getBaudNew() {
		return baudNew;
	}

	public void setBaudNew(int baudNew) {
		this.baudNew = baudNew;
	}

	public ArrayList<MSL3MBusChannel> mBusChannel() {
		return mBusChannel;
	}

	public MSL3MBusChannel getMSL3MBusChannelByIndex(int index) {
		MSL3MBusChannel ret = null;
		for (MSL3MBusChannel r:mBusChannel) {
			if (r.getIndex() == index) {
				ret = r;
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns the first match or null. Outside offset mode, 0xFF values are matched literally like
	 * any other code.
	 */
	public MSL3MBusChannel getMSL3MBusChannel(int dif, int dife, int vif, int vife) {
		MSL3MBusChannel ret = null;
		if (dif == 0xFF && dife == 0xFF && isUseOffset()) {
			// offset mode: vife carries the channel index
			for (MSL3MBusChannel r:mBusChannel) {
				if (r.getIndex() == vife) {
					ret = r;
					break;
				}
			}
		}
		else {
			for (MSL3MBusChannel r:mBusChannel) {
				if (r.getDif() == dif && r.getDife() == dife && 
						r.getVif() == vif && r.getVife() == vife) {
					ret = r;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * The shorter overloads return the first channel that matches only the given leading codes,
	 * and they ignore offset mode.
	 */
	public MSL3MBusChannel getMSL3MBusChannel(int dif, int dife) {
		MSL3MBusChannel ret = null;
		for (MSL3MBusChannel r:mBusChannel) {
			if (r.getDif() == dif && r.getDife() == dife) {
				ret = r;
				break;
			}
		}
		return ret;
	}

	public MSL3MBusChannel getMSL3MBusChannel(int dif) {
		MSL3MBusChannel ret = null;
		for (MSL3MBusChannel r:mBusChannel) {
			if (r.getDif() == dif) {
				ret = r;
				break;
			}
		}
		return ret;
	}

	/**
	 * Holds channels from earlier reinitialisations keyed by getID. It is not cleared here, so a
	 * channel dropped by one reinit can be restored by a later one.
	 */
	HashMap<Long, MSL3MBusChannel> map = new HashMap<Long, MSL3MBusChannel>();

	/**
	 * With isInit, the current channels move into the map and the list is emptied. Each data row
	 * then either reuses the stored channel with the same ID, which receives the new row, or
	 * becomes a new channel numbered by the current list size. Without isInit, the list is
	 * extended instead.
	 */
	public void init(MBusData mbusData, boolean isInit) {
		MSL3MBusChannel channel = null;
		if (isInit) {
			for (MSL3MBusChannel old:mBusChannel) {
				map.put(old.getID(), old);
			}
			mBusChannel.clear();
		}
		boolean ok = true;
		String mBusName = null;
		CMBusType cMBusType = CMBusType.find(mbusData);
		MBusFilter filter = null;
		MSL3ChannelConfig c = getMSL3Device().getChannelConfig();
		for (DataRow d:mbusData.mBusDataList()) {
			mBusName = null;
			filter = null;
			if (cMBusType != null) {
				filter = cMBusType.getMBusRowType(d.getDIF(), d.getDIFE(), d.getVIF(), d.getVIFE());
				if (filter != null) {
					mBusName = filter.getName();
				}
			}
			channel = new MSL3MBusChannel(this, mBusName, d, mBusChannel.size());
			MSL3MBusChannel fromMap = map.get(channel.getID());
			if (fromMap != null) {
				channel = fromMap;
				channel.setDataRow(d);
			}
			ok = true;
			// Outside offset mode, a row equal to an existing channel only refreshes that
			// channel's row. In offset mode every row becomes its own channel.
			if (!isUseOffset()) {
				for (MSL3MBusChannel old:mBusChannel) {
					if (old.isEqual(channel)) {
						old.setDataRow(d);
						ok = false;
						Debug.println("equal DataRow:"+d.getIndex()+" "+old.getDif()+"="+channel.getDif()+" "+
								old.getDife()+"="+channel.getDife()+" "+old.getVif()+"="+channel.getVif()+" "+
								old.getVife()+"="+channel.getVife());
						break;
					}
				}
			}
			if (ok) {
				// The value type and the logging check apply only to channels that are actually
				// added, including reused ones.
				if (filter != null) {
					channel.setMBusRowType(filter.getMBusValueType());
				}
				if (c != null) {
					c.checkLogMBus(channel);
				}
				mBusChannel.add(channel);
			}
		}
		// Meter identity and status are taken from the data on every call and overwrite the values
		// from the stored string.
		rechenwerksNr = mbusData.getRechenwerksNr();
		manufactor = mbusData.getMBusHeader().getManufacturerText();
		serialNr = mbusData.getMBusHeader().getSerialNr();
		status = mbusData.getMBusHeader().getStatus();
	}
	
	public int getAddress() {
		return address;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public int getAddressNew() {
		return addressNew;
	}

	public void setAddressNew(int addressNew) {
		this.addressNew = addressNew;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Write-once: an existing non-negative index is kept, so index 5 stays 5 after setIndex(2),
	 * and only setIndexOnError overrides it.
	 */
	public void setIndex(int index) {
		if (this.index < 0) {
			this.index = index;
		}
	}

	public void setIndexOnError(int index) {
		this.index = index;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getParity() {
		return parity;
	}

	public void setParity(int parity) {
		this.parity = parity;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isUseOffset() {
		return useOffset;
	}

	public void setUseOffset(boolean useOffset) {
		this.useOffset = useOffset;
	}

	public boolean needInit() {
		return needInit;
	}

	public void setNeedInit(boolean needInit) {
		this.needInit = needInit;
	}

}
