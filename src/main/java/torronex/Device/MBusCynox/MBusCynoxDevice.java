package torronex.Device.MBusCynox;

import torronex.Address;
import torronex.DataRow;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.MBus.MBusChannel;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cynox M-Bus device (device type 16), read with REQ_UD2 by its primary or secondary address.
 */
public class MBusCynoxDevice extends BasicDevice {

	/** dataChanged code: a telegram was received and parsed */
	static final public int CHANGE_DATA = 11;

	String secAddress = null;
	long deviceTime = 0;
	MBusData mBusData = null;
	ArrayList<MBusChannel> mBusChannels = new ArrayList<MBusChannel>();

	protected MBusCynoxDevice(Address address, BasicDevice parentDevice) {
		super(address, parentDevice);
		init();
		deviceType = 16;
	}

	public MBusCynoxDevice(File file, HashMap<String, String> paraMap) throws Exception {
		super(file, paraMap);
		init();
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

	public int getMaxTimeOutErrors() {
		return 5;
	}

	public String getDeviceTypeName() {
		return "MBus-Cynox";
	}

	public boolean needDeviceAddress() {
		return true;
	}

	public boolean isDirectable() {
		return true;
	}

	public boolean isModemable() {
		return true;
	}

	public boolean isTCPable() {
		return true;
	}

	public void ringReceived() {
	}

	public void init() {
		super.init();
		secAddress = getParaString("SecAddress");
		setMaxTimeOut(getParaLong("maxTimeOut", 10000L));
		setDataTimeOut(getParaLong("dataTimeOut", 500L));
		setStartTimeOut(getParaLong("startTimeOut", 5000L));
	}

	synchronized public void save() throws Exception {
		if (isDeleted) return;
		OutputStreamWriter f = null;
		try {
			Charset charSet = Toolbox.getDefaultCharset();
			CharsetEncoder encoder = charSet.newEncoder();
			FileOutputStream fo = new FileOutputStream(getTempFile());
			f = new OutputStreamWriter(fo, encoder);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("SecAddress", nvl(secAddress));
			map.put("maxTimeOut", getMaxTimeOut());
			map.put("dataTimeOut", getDataTimeOut());
			map.put("startTimeOut", getStartTimeOut());
			super.save(f, map);
		}
		catch (Exception e) {
			e.printStackTrace();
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

	/**
	 * Takes the records of a checked answer as the device's current values.
	 */
	public void initData(MBusPara para) {
		mBusData = para.getMBusData();
		ArrayList<MBusChannel> list = new ArrayList<MBusChannel>();
		int index = 0;
		for (DataRow row : mBusData.mBusDataList()) {
			list.add(new MBusChannel(row, index++));
		}
		synchronized (mBusChannels) {
			mBusChannels.clear();
			mBusChannels.addAll(list);
		}
		dataChanged(this, CHANGE_DATA);
	}

	public MBusData getMBusData() {
		return mBusData;
	}

	public ArrayList<MBusChannel> mBusChannel() {
		return mBusChannels;
	}

	public char getDeviceAddressAsChar() {
		return (char) (getDeviceAddress() & 0xFF);
	}

	public String getSecAddress() {
		return secAddress;
	}

	public void setSecAddress(String secAddress) {
		this.secAddress = secAddress;
	}

	public long getDeviceTime() {
		if (deviceTime <= 0) return System.currentTimeMillis();
		return deviceTime;
	}

	public void setDeviceTime(long deviceTime) {
		this.deviceTime = deviceTime;
	}
}
