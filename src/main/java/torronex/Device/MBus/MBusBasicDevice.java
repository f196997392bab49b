/*
 * Shared state and saving for the M-Bus device families. init reads the secondary address and
 * three time-outs from the parameters. save writes them back together with whatever keys a
 * subclass adds in putPara, so init and putPara must use the same key names for a value to survive
 * a save and reload. The parsed telegram in mBusData is set by the subclasses and read through
 * getMBusData.
 */
package torronex.Device.MBus;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.MBus.MBusData;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;

/**
 * What the M-Bus families (generic meter, Cynox, Socomec) share: the secondary address, the time
 * the clock writer sends, the last parsed telegram, the time-outs and the parameter file. Each
 * family calls init() in its constructors, sets its device type and adds its own keys in putPara.
 */
public abstract class MBusBasicDevice extends BasicDevice {

	protected String secAddress = null;
	protected long deviceTime = 0;
	protected MBusData mBusData = null;

	protected MBusBasicDevice(Address address, BasicDevice parentDevice) {
		super(address, parentDevice);
	}

	public MBusBasicDevice(File file, HashMap<String, String> paraMap) throws Exception {
		super(file, paraMap);
	}

	public int getMaxTimeOutErrors() {
		return 5;
	}

	public boolean needDeviceAddress() {
		return true;
	}

	public void init() {
		super.init();
		secAddress = getParaString("SecAddress");
		// Defaults apply when a key is absent: maxTimeOut 10000, dataTimeOut 500 and startTimeOut
		// 5000, the same values the reader end finder starts with.
		setMaxTimeOut(getParaLong("maxTimeOut", 10000L));
		setDataTimeOut(getParaLong("dataTimeOut", 500L));
		setStartTimeOut(getParaLong("startTimeOut", 5000L));
	}

	/**
	 * Adds the family's own keys to the ones save() writes.
	 */
	protected void putPara(HashMap<String, Object> map) {
	}

	synchronized public void save() throws Exception {
		// A deleted device is never written back.
		if (isDeleted) return;
		OutputStreamWriter f = null;
		try {
			Charset charSet = Toolbox.getDefaultCharset();
			CharsetEncoder encoder = charSet.newEncoder();
			// Writing goes to the temp file first, so a failed write leaves the existing parameter
			// file as it was.
			FileOutputStream fo = new FileOutputStream(getTempFile());
			f = new OutputStreamWriter(fo, encoder);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("SecAddress", nvl(secAddress));
			putPara(map);
			// The time-outs are put after putPara, so a subclass key with one of these names would
			// be overwritten.
			map.put("maxTimeOut", getMaxTimeOut());
			map.put("dataTimeOut", getDataTimeOut());
			map.put("startTimeOut", getStartTimeOut());
			super.save(f, map);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			// The writer is closed even when super.save throws, and the exception is still
			// rethrown to the caller.
			if (f != null) f.close();
		}
		try {
			// Only a non-empty temp file replaces the parameter file, and a failure here is
			// printed, not thrown.
			if (getTempFile().exists() && getTempFile().length() > 0) {
				if (getFile().exists()) getFile().delete();
				getTempFile().renameTo(getFile());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MBusData getMBusData() {
		return mBusData;
	}

	public char getDeviceAddressAsChar() {
		// Keeps only the low eight bits, so address 0x1FE gives character 0xFE.
		return (char) (getDeviceAddress() & 0xFF);
	}

	public String getSecAddress() {
		return secAddress;
	}

	public void setSecAddress(String secAddress) {
		this.secAddress = secAddress;
	}

	/**
	 * Time the clock writer sends: the one set, else now.
	 */
	public long getDeviceTime() {
		// Zero or a negative value means no time was set, so each call returns the current time.
		if (deviceTime <= 0) return System.currentTimeMillis();
		return deviceTime;
	}

	public void setDeviceTime(long deviceTime) {
		this.deviceTime = deviceTime;
	}
}
