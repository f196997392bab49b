/*
 * Models the AD08 on top of the EA-Box 2 device base. init first reads the common keys, then
 * builds from the parameter keys the load-profile configuration, the analog value, eight channel
 * views, and four input and four output relay programs. writeMap puts the time stamp, the analog
 * value and the relay programs back under the keys init reads. Load-profile records read from the
 * device are collected in ad08DataList and can be filtered by time. Both constructors call init
 * before setting deviceType, so a newly constructed device always has type 23.
 */
package torronex.Device.AD08;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Device.EABox2.EABox2BasicDevice;
import torronex.Device.EABox2.EABox2Diag;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * AD08 (device type 23): a Modbus device with 8 analog channels, two sets of limits, relay
 * programs for 4 input and 4 output relays and a load-profile memory read through file records.
 */
public class AD08Device extends EABox2BasicDevice {

	public static final int RELAIS_COUNT = 4;

	AnalogValue analogValue = null;
	LPConfig lpConfig = null;
	ArrayList<AD08Channel> channelList = new ArrayList<AD08Channel>();
	ArrayList<RelaisProgram> relaisProgramInList = new ArrayList<RelaisProgram>();
	ArrayList<RelaisProgram> relaisProgramOutList = new ArrayList<RelaisProgram>();
	ArrayList<AD08Data> ad08DataList = new ArrayList<AD08Data>();

	protected AD08Device(Address address, BasicDevice parentDevice) {
		super(address, parentDevice);
		init();
		deviceType = 23;
	}

	public AD08Device(File file, HashMap<String, String> paraMap) throws Exception {
		super(file, paraMap);
		init();
		deviceType = 23;
	}

	/**
	 * Erzeugt ein AD08Device.
	 */
	public static AD08Device createDevice(Address address, BasicDevice parentDevice, String name) {
		AD08Device d = null;
		try {
			d = new AD08Device(address, parentDevice);
			d.setName(name);
			list().add(d);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	@Override
	public String getDeviceTypeName() {
		return "AD08";
	}

	@Override
	public void init() {
		super.init();
		lpConfig = new LPConfig(this);
		lpConfig.setConfig(getParaInt("LPConfig"));
		setZeitstempelAblage(getParaLong("ZeitstempelAblage"));
		analogValue = new AnalogValue(this);
		analogValue.init();
		channelList = new ArrayList<AD08Channel>();
		// One view per analog channel, indices 0 to 7. Each view takes its name from analogValue
		// at that index.
		for (int i = 0; i < 8; i++) {
			channelList.add(new AD08Channel(this, i));
		}
		relaisProgramInList = new ArrayList<RelaisProgram>();
		relaisProgramOutList = new ArrayList<RelaisProgram>();
		for (int i = 0; i < RELAIS_COUNT; i++) {
			// Relay i is stored under RelaisProgramIn_i and RelaisProgramOut_i. For example, relay
			// 2 uses RelaisProgramIn_2 and RelaisProgramOut_2, the same keys writeMap uses.
			relaisProgramInList.add(initRelaisProgram("RelaisProgramIn_" + i, i, true));
			relaisProgramOutList.add(initRelaisProgram("RelaisProgramOut_" + i, i, false));
		}
	}

	@Override
	protected void writeMap(HashMap<String, Object> map, OutputStreamWriter f) throws Exception {
		// Writes the same keys that init reads back, so a save followed by a reload restores the
		// time stamp, the analog value and the relay programs.
		map.put("ZeitstempelAblage", getZeitstempelAblage());
		analogValue.writeMap(map);
		for (int i = 0; i < relaisProgramInList.size(); i++) {
			map.put("RelaisProgramIn_" + i, relaisProgramInList.get(i).toString());
		}
		for (int i = 0; i < relaisProgramOutList.size(); i++) {
			map.put("RelaisProgramOut_" + i, relaisProgramOutList.get(i).toString());
		}
	}

	/** The relay program saved under key, or one with no channel switched on. */
	RelaisProgram initRelaisProgram(String key, int index, boolean isIn) {
		String text = getParaString(key);
		// indexOf must be greater than 0, so the text needs a ';' after its first character. A
		// missing key, an empty text or a text starting with ';' gives the default program with
		// all eight channels off.
		if (text != null && text.indexOf(";") > 0) {
			return new RelaisProgram(index, text);
		}
		return new RelaisProgram(index, isIn, new boolean[8]);
	}

	public AnalogValue getAnalogValue() {
		return analogValue;
	}

	public LPConfig getLPConfig() {
		return lpConfig;
	}

	public EABox2Diag getAD08Diag() {
		// Returns the diag object held by the EA-Box 2 base, typed for callers that work with an
		// AD08.
		return diag;
	}

	public ArrayList<AD08Channel> channel() {
		return channelList;
	}

	public ArrayList<RelaisProgram> relaisProgramIn() {
		return relaisProgramInList;
	}

	public ArrayList<RelaisProgram> relaisProgramOut() {
		return relaisProgramOutList;
	}

	public ArrayList<AD08Data> ad08Data() {
		return ad08DataList;
	}

	/** The records read whose time lies from from till till (both inclusive). */
	public ArrayList<AD08Data> ad08Data(long from, long till) {
		ArrayList<AD08Data> list = new ArrayList<AD08Data>();
		// The loop runs over a copy, so addAD08Data running on another thread cannot raise a
		// ConcurrentModificationException here.
		for (AD08Data d : new ArrayList<AD08Data>(ad08DataList)) {
			if (d.getTime() >= from && d.getTime() <= till) {
				list.add(d);
			}
		}
		return list;
	}

	public void addAD08Data(ArrayList<AD08Data> list) {
		// Records are appended as given. Nothing removes duplicates or sorts the list by time.
		ad08DataList.addAll(list);
	}
}
