package torronex.Device.MBusSocmec;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusParser;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;

/**
 * Socomec M-Bus interface (device type 42): an M-Bus slave read with REQ_UD2, with settings for
 * its baud rate, Modbus delay and autobaud, and a firmware update.
 */
public class MBusSocomecDevice extends BasicDevice {

	/** dataChanged code: a telegram was received and parsed */
	static final public int CHANGE_DATA = 12;

	String secAddress = null;
	boolean useMSL3 = false;
	int primaryAddress = 0;
	boolean autoBaud = false;
	int modbusDelay = 0;
	long deviceTime = 0;
	MBusData mBusData = null;

	protected MBusSocomecDevice(Address address, BasicDevice parentDevice) {
		super(address, parentDevice);
		init();
		deviceType = 42;
	}

	public MBusSocomecDevice(File file, HashMap<String, String> paraMap) throws Exception {
		super(file, paraMap);
		init();
		paraMap.clear();
		paraMap = null;
		deviceType = 42;
	}

	public static MBusSocomecDevice createDevice(Address address, BasicDevice parentDevice, String name) {
		MBusSocomecDevice d = null;
		try {
			d = new MBusSocomecDevice(address, parentDevice);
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
		return "MBus-Socomec";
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
		useMSL3 = getParaBoolean("UseMSL3", false);
		primaryAddress = getParaInt("PrimaryAddress", 0);
		autoBaud = getParaBoolean("AutoBaud", false);
		modbusDelay = getParaInt("ModbusDelay", 0);
		updateFile = getParaString("UpdateFile");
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
			map.put("UseMSL3", useMSL3);
			map.put("PrimaryAddress", primaryAddress);
			map.put("AutoBaud", autoBaud);
			map.put("ModbusDelay", modbusDelay);
			map.put("UpdateFile", nvl(updateFile));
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
	 * Parses an RSP_UD telegram for the data tab; false if its frame or checksum is wrong.
	 */
	public boolean initData(byte[] data) {
		MBusParser parser = new MBusParser(getDeviceAddress(), data);
		if (!parser.isValid()) {
			return false;
		}
		mBusData = new MBusData(parser.getMBusHeader(), parser.values(), parser.getData());
		dataChanged(this, CHANGE_DATA);
		return true;
	}

	public MBusData getMBusData() {
		return mBusData;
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

	public boolean isUseMSL3() {
		return useMSL3;
	}

	public void setUseMSL3(boolean useMSL3) {
		this.useMSL3 = useMSL3;
	}

	public int getPrimaryAddress() {
		return primaryAddress;
	}

	public void setPrimaryAddress(int primaryAddress) {
		this.primaryAddress = primaryAddress;
	}

	public boolean isAutoBaud() {
		return autoBaud;
	}

	public void setAutoBaud(boolean autoBaud) {
		this.autoBaud = autoBaud;
	}

	public int getModbusDelay() {
		return modbusDelay;
	}

	public void setModbusDelay(int modbusDelay) {
		this.modbusDelay = modbusDelay;
	}

	public String getUpdateFile() {
		return updateFile;
	}

	public void setUpdateFile(String updateFile) {
		this.updateFile = updateFile;
	}

	public long getDeviceTime() {
		if (deviceTime <= 0) return System.currentTimeMillis();
		return deviceTime;
	}

	public void setDeviceTime(long deviceTime) {
		this.deviceTime = deviceTime;
	}
}
