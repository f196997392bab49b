/*
 * Socomec interface: init reads the MSL3 mode, primary address, autobaud, Modbus delay and update
 * file, and putPara writes the same keys back, so both must change together. initData only parses
 * the telegram, stores it in mBusData and notifies listeners with CHANGE_DATA. Unlike the generic
 * meter, it keeps no channels.
 */
package torronex.Device.MBusSocmec;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusParser;
import torronex.Device.MBus.MBusBasicDevice;

import java.io.File;
import java.util.HashMap;

/**
 * Socomec M-Bus interface (device type 42): an M-Bus slave read with REQ_UD2, with settings for
 * its baud rate, Modbus delay and autobaud, and a firmware update.
 */
public class MBusSocomecDevice extends MBusBasicDevice {

	/** dataChanged code: a telegram was received and parsed */
	static final public int CHANGE_DATA = 12;

	boolean useMSL3 = false;
	int primaryAddress = 0;
	boolean autoBaud = false;
	int modbusDelay = 0;

	protected MBusSocomecDevice(Address address, BasicDevice parentDevice) {
		super(address, parentDevice);
		init();
		// deviceType is assigned only after init has run.
		deviceType = 42;
	}

	public MBusSocomecDevice(File file, HashMap<String, String> paraMap) throws Exception {
		super(file, paraMap);
		init();
		// The caller's map is emptied once init has read it, so it cannot be reused.
		paraMap.clear();
		paraMap = null;
		deviceType = 42;
	}

	public static MBusSocomecDevice createDevice(Address address, BasicDevice parentDevice, String name) {
		MBusSocomecDevice d = null;
		try {
			d = new MBusSocomecDevice(address, parentDevice);
			d.setName(name);
			// If construction fails, null is returned and nothing is added to the list.
			list().add(d);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	public String getDeviceTypeName() {
		return "MBus-Socomec";
	}

	public void init() {
		super.init();
		useMSL3 = getParaBoolean("UseMSL3", false);
		primaryAddress = getParaInt("PrimaryAddress", 0);
		autoBaud = getParaBoolean("AutoBaud", false);
		modbusDelay = getParaInt("ModbusDelay", 0);
		updateFile = getParaString("UpdateFile");
	}

	protected void putPara(HashMap<String, Object> map) {
		map.put("UseMSL3", useMSL3);
		map.put("PrimaryAddress", primaryAddress);
		map.put("AutoBaud", autoBaud);
		map.put("ModbusDelay", modbusDelay);
		map.put("UpdateFile", nvl(updateFile));
	}

	/**
	 * Parses an RSP_UD telegram for the data tab; false if its frame or checksum is wrong.
	 */
	public boolean initData(byte[] data) {
		MBusParser parser = new MBusParser(getDeviceAddress(), data);
		// An invalid telegram leaves the previous mBusData in place.
		if (!parser.isValid()) {
			return false;
		}
		mBusData = new MBusData(parser.getMBusHeader(), parser.values(), parser.getData());
		// Uses code 12, the same value as the generic meter's CHANGE_DATA.
		dataChanged(this, CHANGE_DATA);
		return true;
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
}
