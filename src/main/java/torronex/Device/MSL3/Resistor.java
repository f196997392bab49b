/*
 * Holds one resistor's settings, read from the owning device's parameters by init and written back
 * under the same R_ keys by writeMap. Two tables are built on first use: 61 temperature entries
 * for -30 to +30 and 9 constant entries indexed 0 to 8, each created with 0 as its second value.
 * init fills them by position, and the lookup methods return the first entry whose resistance lies
 * within half a unit of a measured value.
 */
package torronex.Device.MSL3;

import torronex.Tools.MyTokenizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Resistor {
	MSL3Device device = null;
	
	String name = new String();
	double value = 0;
	boolean readed = false;
	int type = 0;
	double offset = 0;
	double steigung = 0;
	
	/**
	 * Temperaturoffest in tausendstel
	 */
	double temperatureOffset = 0;
	
	/**
	 * Vergleichsliste für Solltemperaturen (-30°..+30°)
	 * mit Platz für 61 Elemente. Wird nur bei Bedarf gebraucht.
	 */
	ArrayList<ResistorValue> resistorValueList = null;


	/**
	 * Vergleichsliste für Konstanten 
	 * mit Platz für 9 Elemente. Wird nur bei Bedarf gebraucht.
	 */
	ArrayList<ResistorConstValue> resistorConstValueList = null;
	/**
	 * Aktuelle Temperatur
	 */
	double temperatureCurrent = 0;
	
	/**
	 * Vorhergesagte Temperatur 
	 * (Aus Temperatur + tausendel Offset)
	 */
	double temperatureForecast = 0;
	
	
	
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
	public Resistor(MSL3Device device)
	{
		this.device = device;
	}
	
	protected void init()
	{
		// Only name and type get explicit defaults here, "Widerstand" and 1.
		name  = device.getParaString("R_Name", "Widerstand");
		value = device.getParaDouble("R_Value");
		type  = device.getParaInt("R_Type", 1);
		steigung = device.getParaDouble("R_Steigung");
		offset = device.getParaDouble("R_Offset");
		// The offset is read as an int and kept as a double.
		temperatureOffset = device.getParaInt("R_TemperatureOffset");
		String res = null;
		
		int resistance = 0;
		int temperature = 0;
		int index = 0;
		MyTokenizer t = null;
		// The bounds 0..60 match the 61 entries from initResistorValues, so get(i) stays in range;
		// a missing key leaves that entry as it was built. Token 0 is the temperature and token 1
		// the resistance, the order writeMap writes.
		for (int i=0;i<=60;i++)
		{
			res = device.getParaString("R_TValue" + i);
			if (res != null)
			{
				t = new MyTokenizer(res);
				temperature = t.getInt(0);
				resistance  = t.getInt(1);
				resistorValues().get(i).setResistance(resistance);
				resistorValues().get(i).setTemperature(temperature);
			}
		}
		// Same scheme for the 9 constant entries: token 0 is the index, token 1 the resistance.
		for (int i=0;i<=8;i++)
		{
			res = device.getParaString("R_CValue" + i);
			if (res != null)
			{
				t = new MyTokenizer(res);
				index = t.getInt(0);
				resistance = t.getInt(1);
				resistorConstValues().get(i).setResistance(resistance);
				resistorConstValues().get(i).setIndex(index);
				
			}
		}
	}
	
	public void writeMap(HashMap<String, Object> map) throws IOException
	{
		map.put("R_Name", name);
		map.put("R_Value", value);
		map.put("R_Type", type);
		map.put("R_Steigung", steigung);
		map.put("R_Offset", offset);
		map.put("R_TemperatureOffset", temperatureOffset);
		// A table is written only if it was already built; the key suffix is the list position, so
		// init reads each entry back into the same slot.
		if (resistorValueList != null)
		{
			int i = 0;
			for (ResistorValue r: resistorValueList)
			{
				map.put("R_TValue" + i, r.getTemperature() + ";" + r.getResistance());
				i++;
			}
		}
		
		if (resistorConstValueList != null)
		{
			int i = 0;
			for (ResistorConstValue r: resistorConstValueList)
			{
				map.put("R_CValue" + i , r.getIndex() + ";" + r.getResistance());
				i++;
			}
		}
	}
	/**
	 * @return the device
	 */
	public MSL3Device getDevice() {
		return device;
	}
	/**
	 * @param device the device to set
	 */
	public void setDevice(MSL3Device device) {
		this.device = device;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the value
	 */
	public double getValue() {
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(double value) {
		this.value = value;
	}
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @return the readed
	 */
	public boolean isReaded() {
		return readed;
	}
	/**
	 * @param readed the readed to set
	 */
	public void setReaded(boolean readed) {
		this.readed = readed;
	}
	
	/**
	 * Creates and fills the table on the first call; later calls return the same list, so changes
	 * made through it persist.
	 */
	public ArrayList<ResistorValue> resistorValues()
	{
		if (resistorValueList == null)
		{
			resistorValueList = new ArrayList<ResistorValue>();
			initResistorValues();
		}
		return resistorValueList;
	}
	
	public ResistorValue getResistorValue(double value)
	{
		ResistorValue resistorValue = null;
		for (ResistorValue r: resistorValues())
		{
			// Matches in the half-open window (value-0.5, value+0.5] and returns the first hit in
			// list order: a value of 99.6 matches a resistance of 100, because 100 > 99.1 and 100
			// <= 100.1.
			if (r.getResistance() > value - 0.5 && r.getResistance() <= value + 0.5)
			{
				resistorValue = r;
				break;
			}
		}
		return resistorValue;
	}
	
	public void initResistorValues()
	{
		if (resistorValueList == null)
			resistorValueList = new ArrayList<ResistorValue>();
		// Clearing throws away every loaded resistance, so calling this after init resets the
		// table.
		resistorValueList.clear();
		ResistorValue resistorValue = null;
		
		// Position i holds temperature i-30, so position 30 is 0 degrees; init relies on this
		// order.
		for (int temperatur=-30;temperatur <= 30;temperatur++)
		{
			resistorValue = new ResistorValue(temperatur, 0);
			resistorValueList.add(resistorValue);
		}
	}
	
	

	public ArrayList<ResistorConstValue> resistorConstValues()
	{
		if (resistorConstValueList == null)
		{
			resistorConstValueList = new ArrayList<ResistorConstValue>();
			initResistorConstValues();
		}
		return resistorConstValueList;
	}
	
	public ResistorConstValue getResistorConstValue(double value)
	{
		ResistorConstValue resistorValue = null;
		for (ResistorConstValue r: resistorConstValues())
		{
			// Same window and first-match rule as getResistorValue, over the constant table.
			if (r.getResistance() > value - 0.5 && r.getResistance() <= value + 0.5)
			{
				resistorValue = r;
				break;
			}
		}
		return resistorValue;
	}
	
	public void initResistorConstValues()
	{
		if (resistorConstValueList == null)
			resistorConstValueList = new ArrayList<ResistorConstValue>();
		// Rebuilds the 9 entries and loses any resistances loaded before.
		resistorConstValueList.clear();
		ResistorConstValue resistorConstValue = null;
		
		for (int index=0; index <= 8; index++)
		{
			resistorConstValue = new ResistorConstValue(index, 0);
			resistorConstValueList.add(resistorConstValue);
		}
	}

	
	public double getTemperatureCurrent() {
		return temperatureCurrent;
	}
	public void setTemperatureCurrent(double temperatureCurrent) {
		this.temperatureCurrent = temperatureCurrent;
	}
	public double getTemperatureForecast() {
		return temperatureForecast;
	}
	public void setTemperatureForecast(double temperatureForecast) {
		this.temperatureForecast = temperatureForecast;
	}



}
