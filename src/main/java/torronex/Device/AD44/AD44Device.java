/*
 * Models the AD44 on the EA-Box 2 device base. init first reads the common keys. It then builds
 * the load-profile configuration and the analog input, analog output, impulse, status, relay and
 * resistor objects from the parameter keys, plus one day program for each weekday that has a saved
 * key. writeMap writes all of these back; the impulse inputs go straight to the writer instead of
 * the map. Load-profile records read from the device accumulate in ad44DataList, and deviceType is
 * set to 30 after init in both constructors.
 */
package torronex.Device.AD44;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Device.EABox2.EABox2BasicDevice;
import torronex.Device.EABox2.EABox2Diag;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * AD44 (device type 30): a Modbus device with 4 analog inputs and outputs, impulse, status and
 * relay inputs, a resistor (temperature) input, day programs and a load-profile memory of
 * momentary values read through file records.
 */
public class AD44Device extends EABox2BasicDevice {

	AnalogInput analogInput = null;
	AnalogOutput analogOutput = null;
	ImpulsInput impulsInput = null;
	StatusInput statusInput = null;
	RelaisInput relaisInput = null;
	Resistor resistor = null;
	LPConfig lpConfig = null;
	ArrayList<DayProgram> dayProgramList = new ArrayList<DayProgram>();
	ArrayList<ProgramRow> programRowList = new ArrayList<ProgramRow>();
	ArrayList<AD44Data> ad44DataList = new ArrayList<AD44Data>();
	int preValue = 0;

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
	public void init() {
		// Running init again, as BasicDevice.reload does, replaces every sub-object and drops any
		// day program whose key is no longer in the file.
		super.init();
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
		// Only days 1 to 7 that have a DayProgram_<day> key get a program, so the list can hold
		// fewer than seven entries.
		for (int day = 1; day <= 7; day++) {
			if (getParaString("DayProgram_" + day) != null) {
				DayProgram p = new DayProgram(this, day);
				p.init();
				dayProgramList.add(p);
			}
		}
	}

	@Override
	protected void writeMap(HashMap<String, Object> map, OutputStreamWriter f) throws Exception {
		analogInput.writeMap(map);
		analogOutput.writeMap(map);
		statusInput.writeMap(map);
		relaisInput.writeMap(map);
		resistor.writeMap(map);
		// Only the programs in the list are written. A day that was never loaded or read writes no
		// key.
		for (DayProgram p : dayProgramList) {
			p.writeMap(map);
		}
		// the impulse inputs write their keys themselves
		impulsInput.write(f);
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
		return diag;
	}

	public ArrayList<DayProgram> dayPrograms() {
		return dayProgramList;
	}

	/** The program of the day (1 = Montag .. 7 = Sonntag), null if none was read or loaded. */
	public DayProgram getDayProgram(int day) {
		// Linear search returning the first program for that day.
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
		// Records are appended as given, without removing duplicates or sorting.
		ad44DataList.addAll(list);
	}

	public int getPreValue() {
		return preValue;
	}

	public void setPreValue(int preValue) {
		this.preValue = preValue;
	}
}
