package torronex.Device.AD08;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Device.EABox2.EABox2Diag;
import torronex.Tools.DataChangeListener;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * AD08 (device type 23): a Modbus device with 8 analog channels, two sets of limits, relay
 * programs for 4 input and 4 output relays and a load-profile memory read through file records.
 */
public class AD08Device extends BasicDevice implements DataChangeListener {

	public static final int RELAIS_COUNT = 4;

	AnalogValue analogValue = null;
	LPConfig lpConfig = null;
	EABox2Diag ad08Diag = new EABox2Diag();
	ArrayList<AD08Channel> channelList = new ArrayList<AD08Channel>();
	ArrayList<RelaisProgram> relaisProgramInList = new ArrayList<RelaisProgram>();
	ArrayList<RelaisProgram> relaisProgramOutList = new ArrayList<RelaisProgram>();
	ArrayList<AD08Data> ad08DataList = new ArrayList<AD08Data>();
	String identifier = null;
	String serialNr = null;
	int version = 0;
	int systemSlope = 0;
	int systemOffset = 0;
	int newBaud = 0;
	long time = 0;
	long intervallDauer = 900;
	long intervallEnde = 0;
	long zeitstempelAblage = 0;
	String messageText = "";
	String specialDataText = "";
	boolean syncTime = true;
	long maxTimeOut = 5000;
	long dataTimeOut = 500;
	long startTimeOut = 3000;
	long updateTimeOut = 100;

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
	public boolean needDeviceAddress() {
		return true;
	}

	@Override
	public void init() {
		super.init();
		identifier = getParaString("Kennungstext");
		serialNr = getParaString("SerialNr");
		version = getParaInt("VersionNr");
		updateFile = getParaString("UpdateFile");
		intervallDauer = getParaLongDefaultOnZero("IntervallDauer", 900);
		syncTime = getParaBoolean("SyncTime", true);
		maxTimeOut = getParaLongDefaultOnZero("maxTimeOut", 5000);
		dataTimeOut = getParaLongDefaultOnZero("dataTimeOut", 500);
		startTimeOut = getParaLongDefaultOnZero("startTimeOut", 3000);
		updateTimeOut = getParaLongDefaultOnZero("updateTimeOut", 100);
		lpConfig = new LPConfig(this);
		lpConfig.setConfig(getParaInt("LPConfig"));
		zeitstempelAblage = getParaLong("ZeitstempelAblage");
		analogValue = new AnalogValue(this);
		analogValue.init();
		channelList = new ArrayList<AD08Channel>();
		for (int i = 0; i < 8; i++) {
			channelList.add(new AD08Channel(this, i));
		}
		relaisProgramInList = new ArrayList<RelaisProgram>();
		relaisProgramOutList = new ArrayList<RelaisProgram>();
		for (int i = 0; i < RELAIS_COUNT; i++) {
			relaisProgramInList.add(initRelaisProgram("RelaisProgramIn_" + i, i, true));
			relaisProgramOutList.add(initRelaisProgram("RelaisProgramOut_" + i, i, false));
		}
	}

	@Override
	public synchronized void save() throws Exception {
		if (!isDeleted) {
			OutputStreamWriter f = null;
			try {
				Charset charSet = Toolbox.getDefaultCharset();
				CharsetEncoder encoder = charSet.newEncoder();
				FileOutputStream fo = new FileOutputStream(getTempFile());
				f = new OutputStreamWriter(fo, encoder);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("Kennungstext", nvl(identifier));
				map.put("SerialNr", nvl(serialNr));
				map.put("VersionNr", version);
				map.put("UpdateFile", nvl(updateFile));
				map.put("IntervallDauer", intervallDauer);
				map.put("SyncTime", syncTime);
				map.put("LPConfig", lpConfig.getConfig());
				map.put("maxTimeOut", maxTimeOut);
				map.put("dataTimeOut", dataTimeOut);
				map.put("startTimeOut", startTimeOut);
				map.put("updateTimeOut", updateTimeOut);
				map.put("ZeitstempelAblage", zeitstempelAblage);
				analogValue.writeMap(map);
				for (int i = 0; i < relaisProgramInList.size(); i++) {
					map.put("RelaisProgramIn_" + i, relaisProgramInList.get(i).toString());
				}
				for (int i = 0; i < relaisProgramOutList.size(); i++) {
					map.put("RelaisProgramOut_" + i, relaisProgramOutList.get(i).toString());
				}
				super.save(f, map);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (f != null) {
					f.close();
				}
			}
			try {
				if (getTempFile().exists() && getTempFile().length() > 0) {
					if (getFile().exists()) {
						getFile().delete();
					}
					getTempFile().renameTo(getFile());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The relay program saved under key, or one with no channel switched on. */
	RelaisProgram initRelaisProgram(String key, int index, boolean isIn) {
		String text = getParaString(key);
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
		return ad08Diag;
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
		for (AD08Data d : new ArrayList<AD08Data>(ad08DataList)) {
			if (d.getTime() >= from && d.getTime() <= till) {
				list.add(d);
			}
		}
		return list;
	}

	public void addAD08Data(ArrayList<AD08Data> list) {
		ad08DataList.addAll(list);
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getSerialNr() {
		return serialNr;
	}

	public void setSerialNr(String serialNr) {
		this.serialNr = serialNr;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getSystemSlope() {
		return systemSlope;
	}

	public void setSystemSlope(int systemSlope) {
		this.systemSlope = systemSlope;
	}

	public int getSystemOffset() {
		return systemOffset;
	}

	public void setSystemOffset(int systemOffset) {
		this.systemOffset = systemOffset;
	}

	public int getNewBaud() {
		return newBaud;
	}

	public void setNewBaud(int newBaud) {
		this.newBaud = newBaud;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getIntervallDauer() {
		return intervallDauer;
	}

	public void setIntervallDauer(long intervallDauer) {
		this.intervallDauer = intervallDauer;
	}

	public long getIntervallEnde() {
		return intervallEnde;
	}

	public void setIntervallEnde(long intervallEnde) {
		this.intervallEnde = intervallEnde;
	}

	public long getZeitstempelAblage() {
		return zeitstempelAblage;
	}

	public void setZeitstempelAblage(long zeitstempelAblage) {
		this.zeitstempelAblage = zeitstempelAblage;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getSpecialDataText() {
		return specialDataText;
	}

	public void setSpecialDataText(String specialDataText) {
		this.specialDataText = specialDataText;
	}

	public boolean isSyncTime() {
		return syncTime;
	}

	public void setSyncTime(boolean syncTime) {
		this.syncTime = syncTime;
	}

	/** The file the diagnosis text is kept in: work/data/<name>_diag.txt. */
	public String getDataFileName() {
		File file = new File(Toolbox.getWorkPath() + File.separator + "data");
		if (!file.exists()) {
			file.mkdir();
		}
		return file.getPath() + File.separator + getName() + "_diag.txt";
	}

	@Override
	public long getMaxTimeOut() {
		return maxTimeOut;
	}

	@Override
	public long getDataTimeOut() {
		return dataTimeOut;
	}

	@Override
	public long getStartTimeOut() {
		return startTimeOut;
	}

	@Override
	public long getUpdateTimeOut() {
		return updateTimeOut;
	}
}
