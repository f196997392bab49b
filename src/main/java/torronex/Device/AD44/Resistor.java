/*
 * Holds the resistance-channel settings of an AD44 device plus a table of 61
 * temperature/resistance pairs. The table is built on first access with temperatures -30 to 30 and
 * resistance 0. init loads the scalar settings and then overwrites any table entry whose R_TValue
 * parameter exists. writeMap writes both back under the same keys, and getResistorValue returns
 * the first entry whose resistance lies within half a unit of a measurement.
 */
package torronex.Device.AD44;

import torronex.Device.MSL3.ResistorValue;
import torronex.Tools.MyTokenizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Resistor {

	AD44Device					device			= null;
	String						name			= new String();
	double						value			= 0;
	boolean						readed			= false;
	int							type			= 0;
	double						offset			= 0;
	double						steigung			= 0;
	double						temperatureOffset	= 0;

	/**
	 * Null until resistorValues or initResistorValues builds it. writeMap checks for null, so an
	 * unbuilt table writes no R_TValue keys.
	 */
	ArrayList<ResistorValue>	resistorValueList	= null;
	
	public double getOffset() {
		return offset;
	}

	public void setOffset(double offset) {
		this.offset = offset;
	}

	public double getSteigung() {
		return steigung;
	}

	public void setSteigung(double steigung) {
		this.steigung = steigung;
	}

	public double getTemperatureOffset() {
		return temperatureOffset;
	}

	public void setTemperatureOffset(double temperatureOffset) {
		this.temperatureOffset = temperatureOffset;
	}

	public Resistor(AD44Device device) {
		super();
		this.device = device;
	}

	/**
	 * init from device parameters
	 * 
	 */
	protected void init() {
		name = device.getParaString("R_Name", "Widerstand");
		value = device.getParaDouble("R_Value");
		type = device.getParaInt("R_Type", 1);
		steigung = device.getParaDouble("R_Steigung");
		offset = device.getParaDouble("R_Offset");
		temperatureOffset = device.getParaDouble("R_TemperatureOffset");
		
		String res = null;
		int resistance = 0;
		int temperature = 0;
		MyTokenizer t = null;
		// 61 entries match the size of the default table, so index i always exists after
		// resistorValues builds it.
		for(int i = 0; i < 61; i++){
			res = device.getParaString("R_TValue" + i);
			if(res != null){
				// Each entry holds a temperature in field 0 and a resistance in field 1, the order
				// writeMap uses.
				t = new MyTokenizer(res); 
				temperature = t.getInt(0);
				resistance	= t.getInt(1); 
				// The first call builds the default table, where entry i starts at temperature
				// i-30. A parameter then replaces both fields of that entry, so i no longer has to
				// match i-30.
				resistorValues().get(i).setResistance(resistance);
				resistorValues().get(i).setTemperature(temperature);
			}
		}
	}

	/**
	 * write to map for database
	 * 
	 * @param map
	 * @throws IOException
	 */
	public void writeMap(HashMap<String, Object> map) throws IOException {
		map.put("R_Name", name);
		map.put("R_Value", value);
		map.put("R_Type", type);
		map.put("R_Steigung", steigung);
		map.put("R_Offset", offset);
		map.put("R_TemperatureOffset", temperatureOffset);
		
		// Skipped when the table was never touched, so an untouched table writes no R_TValue keys.
		if(resistorValueList != null){
			int i = 0;
			for(ResistorValue r : resistorValueList){
				// i follows list order from 0, matching the R_TValue index that init reads back.
				map.put("R_TValue" + i, r.getTemperature() + ";" + r.getResistance());
				i++;
			}
		}
			
	}

	public AD44Device getDevice() {
		return device;
	}

	public void setDevice(AD44Device device) {
		this.device = device;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}
	
	/**
	 * Die Daten als sortierte ArrayList zur ersten Verwendung speichern
	 * 
	 * @return resistorValuesList
	 */
	public ArrayList<ResistorValue> resistorValues(){
		// Lazy creation: the list is assigned before initResistorValues runs, which then clears
		// and fills that same list.
		if(resistorValueList == null){
			resistorValueList = new ArrayList<ResistorValue>();
			initResistorValues();
		}
		
		return resistorValueList;
	}
	
	/**
	 * Aus dem uebergebenen Wert der Widerstandsmessung wird der passende Eintrag gesucht und zurueckgegeben
	 * 
	 * @param resistance
	 * @return
	 */
	public ResistorValue getResistorValue(double resistance){
		ResistorValue resistorValue = null;
		
		for(ResistorValue r : resistorValues()){
			// The window is (resistance - 0.5, resistance + 0.5]. A measurement of 1000.3 matches
			// a stored 1000, since 999.8 < 1000 <= 1000.8. The first match in list order wins, and
			// the result is null if none fits. With the default table, any measurement from -0.5
			// up to but not including 0.5 matches the -30 entry, because every resistance is 0.
			if(r.getResistance() > (resistance - 0.5) && r.getResistance() <= (resistance + 0.5)){
				resistorValue = r;
				break;
			}
		}
		
		return resistorValue;
	}
	
	/**
	 * Initialisieren der Widerstandsmesswerte
	 */
	public void initResistorValues(){
		// Called from resistorValues and usable on its own. Clearing discards any resistances
		// loaded by init.
		if(resistorValueList == null)
			resistorValueList = new ArrayList<ResistorValue>();
		
		resistorValueList.clear();
		
		ResistorValue resistorValue = null;
		
		// Adds 61 entries, one per whole degree from -30 to 30 inclusive, all with resistance 0.
		for(int temperatur = -30; temperatur <= 30; temperatur++){
			resistorValue = new ResistorValue(temperatur, 0);
			resistorValueList.add(resistorValue);
		}
	}

}
