package torronex.Device.AD44;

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
 * AD44 (device type 30): a Modbus device with 4 analog inputs and outputs, impulse, status and
 * relay inputs, a resistor (temperature) input, day programs and a load-profile memory of
 * momentary values read through file records.
 */
public class AD44Device extends BasicDevice implements DataChangeListener {

	AnalogInput analogInput = null;
	AnalogOutput analogOutput = null;
	ImpulsInput impulsInput = null;
	StatusInput statusInput = null;
	RelaisInput relaisInput = null;
	Resistor resistor = null;
	LPConfig lpConfig = null;
	EABox2Diag ad44Diag = new EABox2Diag();
	ArrayList<DayProgram> dayProgramList = new ArrayList<DayProgram>();
	ArrayList<ProgramRow> programRowList = new ArrayList<ProgramRow>();
	ArrayList<AD44Data> ad44DataList = new ArrayList<AD44Data>();
	String identifier = null;
	String serialNr = null;
	int version = 0;
	int systemSlope = 0;
	int systemOffset = 0;
	int newBaud = 0;
	int preValue = 0;
	long time = 0;
	long intervallDauer = 900;
	long intervallEnde = 0;
	String messageText = "";
	String specialDataText = "";
	boolean syncTime = true;
	long maxTimeOut = 5000;
	long dataTimeOut = 500;
	long startTimeOut = 3000;
	long updateTimeOut = 100;

	protected AD44Device(Address address, BasicDevice parentDevice) {
		super(address, parentDevice);
		init();
		deviceType = 30;
	}

	public AD44Device(File file, HashMap<String, String> paraMap) throws Exception {
		super(file, paraMap);
		init();
		deviceType = 30;
	}

	/**
	 * Erzeugt ein AD44Device.
	 */
	public static AD44Device createDevice(Address address, BasicDevice parentDevice, String name) {
		AD44Device d = null;
		try {
			d = new AD44Device(address, parentDevice);
			d.setName(name);
			list().add(d);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	@Override
	public String getDeviceTypeName() {
		return "AD44";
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
		analogInput = new AnalogInput(this);
		analogInput.init();
		analogOutput = new AnalogOutput(this);
		analogOutput.init();
		impulsInput = new ImpulsInput(this);
		impulsInput.init();
		statusInput = new StatusInput(this);
		statusInput.init();
		relaisInput = new RelaisInput(this);
		relaisInput.init();
		resistor = new Resistor(this);
		resistor.init();
		dayProgramList = new ArrayList<DayProgram>();
		for (int day = 1; day <= 7; day++) {
			if (getParaString("DayProgram_" + day) != null) {
				DayProgram p = new DayProgram(this, day);
				p.init();
				dayProgramList.add(p);
			}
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
				analogInput.writeMap(map);
				analogOutput.writeMap(map);
				statusInput.writeMap(map);
				relaisInput.writeMap(map);
				resistor.writeMap(map);
				for (DayProgram p : dayProgramList) {
					p.writeMap(map);
				}
				// the impulse inputs write their keys themselves
				impulsInput.write(f);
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

	public AnalogInput getAnalogInput() {
		return analogInput;
	}

	public AnalogOutput getAnalogOutput() {
		return analogOutput;
	}

	public ImpulsInput getImpulsInput() {
		return impulsInput;
	}

	public StatusInput getStatusInput() {
		return statusInput;
	}

	public RelaisInput getRelaisInput() {
		return relaisInput;
	}

	public Resistor getResistor() {
		return resistor;
	}

	public LPConfig getLPConfig() {
		return lpConfig;
	}

	public EABox2Diag getAD44Diag() {
		return ad44Diag;
	}

	public ArrayList<DayProgram> dayPrograms() {
		return dayProgramList;
	}

	/** The program of the day (1 = Montag .. 7 = Sonntag), null if none was read or loaded. */
	public DayProgram getDayProgram(int day) {
		for (DayProgram p : dayProgramList) {
			if (p.getDay() == day) {
				return p;
			}
		}
		return null;
	}

	public ArrayList<ProgramRow> programRows() {
		return programRowList;
	}

	public ArrayList<AD44Data> ad44Data() {
		return ad44DataList;
	}

	public void addAD44Data(ArrayList<AD44Data> list) {
		ad44DataList.addAll(list);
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

	public int getPreValue() {
		return preValue;
	}

	public void setPreValue(int preValue) {
		this.preValue = preValue;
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
