/*
 * The EA-Box 2 device. Its init builds the LPConfig from the stored parameter, then the analog and
 * relay values, which add their own entries to the map on save. The load-profile records read from
 * the device are collected in a list that only grows.
 */
package torronex.Device.EABox2;

import torronex.Address;
import torronex.Device.Common.BasicDevice;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * EA-Box 2 (device type 34): a Modbus device with 8 analog channels, relays, meter counts and a
 * load-profile memory read through file records.
 */
public class EABox2Device extends EABox2BasicDevice {

	AnalogValue analogValue = null;
	RelaisValue relaisValue = null;
	LPConfig lpConfig = null;
	EABox2MeterCount meterCount = new EABox2MeterCount();
	ArrayList<EABox2Data> eaBox2DataList = new ArrayList<EABox2Data>();

	protected EABox2Device(Address address, BasicDevice parentDevice) {
		super(address, parentDevice);
		init();
		// Set after init has run.
		deviceType = 34;
	}

	public EABox2Device(File file, HashMap<String, String> paraMap) throws Exception {
		super(file, paraMap);
		init();
		deviceType = 34;
	}

	/**
	 * Erzeugt ein EABox2Device.
	 */
	public static EABox2Device createDevice(Address address, BasicDevice parentDevice, String name) {
		// Returns null if the constructor throws; in that case nothing is added to the device
		// list.
		EABox2Device d = null;
		try {
			d = new EABox2Device(address, parentDevice);
			d.setName(name);
			list().add(d);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	@Override
	public String getDeviceTypeName() {
		return "EA-Box 2";
	}

	@Override
	public void init() {
		super.init();
		// Must come before any EABox2Data is built, because the records look up the LPConfig to
		// find their values.
		lpConfig = new LPConfig(this);
		lpConfig.setConfig(getParaInt("LPConfig"));
		analogValue = new AnalogValue(this);
		analogValue.init();
		relaisValue = new RelaisValue(this);
		relaisValue.init();
	}

	@Override
	protected void writeMap(HashMap<String, Object> map, OutputStreamWriter f) throws Exception {
		analogValue.writeMap(map);
		relaisValue.writeMap(map);
	}

	public AnalogValue getAnalogValue() {
		return analogValue;
	}

	public RelaisValue getRelaisValue() {
		return relaisValue;
	}

	public LPConfig getLPConfig() {
		return lpConfig;
	}

	public EABox2Diag getEABox2Diag() {
		return diag;
	}

	public EABox2MeterCount getMeterCount() {
		return meterCount;
	}

	public ArrayList<EABox2Data> eaBox2Data() {
		return eaBox2DataList;
	}

	public void addEABox2Data(ArrayList<EABox2Data> list) {
		// Appends to the list; records already held are neither replaced nor checked for
		// duplicates.
		eaBox2DataList.addAll(list);
	}
}
