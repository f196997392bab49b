/*
 * Holds the settings and readings of eight analog input channels of an AD08 device, in parallel
 * arrays indexed by channel number 0–7. init fills each channel from the device's parameters using
 * keys of the form AV_<setting>_<index>. writeMap and write emit those same keys, so saved
 * settings can be loaded again. The device must be set before init, writeMap or write, because all
 * three call it. The range helpers at the end map a sensor type code to a nominal start or end
 * value, then apply the channel's multiplier and summand.
 */
package torronex.Device.AD08;

import torronex.Tools.Toolbox;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;

public class AnalogValue {
	/**
	 * These constants are bit flags combined in state[]; getStateText also recognises bits 16, 32,
	 * 64 and 128, which have no constant here.
	 */
	public static final int STATE_OK = 0;
	public static final int STATE_NO_SENSOR = 1;
	public static final int STATE_INVALID_VALUE = 2;
	public static final int STATE_MIN_VALUE = 4;
	public static final int STATE_MAX_VALUE = 8;
	AD08Device device = null;
	String[] channelName = new String[8]; // Name des Kanals
	int[] type = new int[8]; // Sensortyp
	
	int[] state = new int[8]; // Status des Kanals
	int[] delaySec = new int[8]; // Intervalldauer in Sekunden
	String[] unit = new String[8]; // Einheit
	/**
	 * Raw integer reading per channel, set from outside through setValue; it is neither loaded by
	 * init nor persisted.
	 */
	int[] value = new int[8];
	double[] multiplikator = new double[8]; // Multiplikator für die ADC-Daten
	double[] summand = new double[8];       // Summand für die ADC-Daten
	double[] limesMin1 = new double[8]; // Grenzwert 1 unten
	double[] limesMax1 = new double[8]; // Grenzwert 1 oben
	double[] limesMin2 = new double[8]; // Grenzwert 2 unten
	double[] limesMax2 = new double[8]; // Grenzwert 2 oben
	/**
	 * calcValue, avgValue, minValue and maxValue are only filled through their setters and, like
	 * value, are not written by writeMap or write.
	 */
	double[] calcValue = new double[8];
	double[] avgValue = new double[8]; // Mittelwert
	double[] minValue = new double[8]; // Minimalwert
	double[] maxValue = new double[8]; // Maximalwert
	/**
	 * Set only through setters; init and the persistence methods do not touch these three fields
	 * or readed.
	 */
	int systemOffset = 0;   // system Offset
	int systemSteigung = 0; // system Steigung
	int deviceAddress = 0;
	boolean readed = false;  // Werte wurden gelesen

	/**
	 * Sets neutral scaling (multiplier 1, summand 0) so that getCalcStartValue and getCalcEndValue
	 * return unscaled values even if init has not run yet.
	 */
	public AnalogValue(AD08Device device){
		this.device = device;
		for (int i = 0; i < multiplikator.length; i++){
			multiplikator[i] = 1;
			summand[i] = 0;
			delaySec[i] = 0;
		}
	}
	/**
	 * Loads every channel from the device parameters; the channel name falls back to "Kanal 1" …
	 * "Kanal 8", so index 0 is shown as channel 1.
	 */
	protected void init(){
		for (int i = 0; i < channelName.length; i++){
			channelName[i] = device.getParaString("AV_ChannelName_" + i, "Kanal " + (i + 1));
			if (channelName[i] != null)
				channelName[i] = channelName[i].trim();
			type[i] = device.getParaInt("AV_Type_" + i);
			state[i] = device.getParaInt("AV_State_" + i);
			delaySec[i] = device.getParaInt("AV_DelaySec_" + i);
			unit[i] = device.getParaString("AV_Unit_" + i, "");
			multiplikator[i] = device.getParaDouble("AV_Multiplikator_" + i);
			limesMin1[i] = device.getParaDouble("AV_LimesMin_" + i);
			limesMax1[i] = device.getParaDouble("AV_LimesMax_" + i);
			limesMin2[i] = device.getParaDouble("AV_LimesMin2_" + i);
			limesMax2[i] = device.getParaDouble("AV_LimesMax2_" + i);
			summand[i] = device.getParaDouble("AV_Summand_" + i);
			// A multiplier of 0 is replaced by 1; otherwise every scaled value would reduce to the
			// summand alone.
			if (multiplikator[i] == 0)
				multiplikator[i] = 1;
		}
	}
	
	/**
	 * Puts the eleven settings per channel into the map under the keys init reads, giving 88
	 * entries for the default eight channels; readings and min/max/avg values are not included.
	 */
	public void writeMap(HashMap<String, Object> map) throws IOException{
		for (int i = 0; i < channelName.length; i++){
			map.put("AV_ChannelName_" + i, device.nvl(channelName[i]));
			map.put("AV_Type_" + i, type[i]);
			map.put("AV_State_" + i, state[i]);
			map.put("AV_DelaySec_" + i, delaySec[i]);
			map.put("AV_Unit_" + i, device.nvl(unit[i]));
			map.put("AV_Multiplikator_" + i, multiplikator[i]);
			map.put("AV_LimesMin_" + i, limesMin1[i]);
			map.put("AV_LimesMax_" + i, limesMax1[i]);
			map.put("AV_LimesMin2_" + i, limesMin2[i]);
			map.put("AV_LimesMax2_" + i, limesMax2[i]);
			map.put("AV_Summand_" + i, summand[i]);
		}
	}

	/**
	 * Writes the same settings as writeMap, one key=value pair per line terminated by CRLF,
	 * channel by channel.
	 */
	public void write(OutputStreamWriter f) throws IOException{
		for (int i = 0; i < channelName.length; i++){
			f.write("AV_ChannelName_" + i + "=" + device.nvl(channelName[i]) + "\r\n");
			f.write("AV_Type_" + i + "=" + type[i] + "\r\n");
			f.write("AV_State_" + i + "=" + state[i] + "\r\n");
			f.write("AV_DelaySec_" + i + "=" + delaySec[i] + "\r\n");
			f.write("AV_Unit_" + i + "=" + device.nvl(unit[i]) + "\r\n");
			f.write("AV_Multiplikator_" + i + "=" + multiplikator[i] + "\r\n");
			f.write("AV_LimesMin_" + i + "=" + limesMin1[i] + "\r\n");
			f.write("AV_LimesMax_" + i + "=" + limesMax1[i] + "\r\n");
			f.write("AV_LimesMin2_" + i + "=" + limesMin2[i] + "\r\n");
			f.write("AV_LimesMax2_" + i + "=" + limesMax2[i] + "\r\n");
			f.write("AV_Summand_" + i + "=" + summand[i] + "\r\n");
		}
	}

	public AD08Device getDevice() {
		return device;
	}

	public void setDevice(AD08Device device) {
		this.device = device;
	}

	/**
	 * The array getters return the live arrays, so changes made through them alter this object;
	 * the array setters replace the reference rather than copying.
	 */
	public String[] getChannelName() {
		return channelName;
	}

	public void setChannelName(String[] channelName) {
		this.channelName = channelName;
	}

	/**
	 * Trims non-null names, the same way init does, so a name keeps no surrounding spaces
	 * whichever way it is set; null is stored unchanged.
	 */
	public void setChannelName(int index, String channelName) {
		if (channelName != null)
			this.channelName[index] = channelName.trim();
		else
			this.channelName[index] = channelName;
	}

	public double[] getMultiplikator() {
		return multiplikator;
	}

	public void setMultiplikator(double[] multiplikator) {
		this.multiplikator = multiplikator;
	}
	public void setMultiplikator(int index, double multiplikator) {
		this.multiplikator[index] = multiplikator;
	}
	public String[] getUnit() {
		return unit;
	}

	public void setUnit(String[] unit) {
		this.unit = unit;
	}
	public void setUnit(int index, String unit) {
		this.unit[index] = unit;
	}

	public int[] getType() {
		return type;
	}

	public void setType(int[] type) {
		this.type = type;
	}
	public void setType(int index, int type) {
		this.type[index] = type;
	}

	/**
	 * Scans bits 0–7 from the lowest and reports only the first set bit. For example, state 10
	 * (bits 1 and 3) yields bit value 2, so the result is "Messwert ungültig" and the limit bit 8
	 * is not reported. A state of 0, or one with only bits above 7 set, yields "OK".
	 */
	public String getStateText(int index){
		String ret = "";
		int s = 0;
		boolean b = false;
		for (int i = 0; i < 8; i++){
			b = (state[index] & (1 << i)) > 0;
			if (b){
				s = (1 << i);
				break;
			}
		}

		if (s == 0)
			ret = "OK";
		else if (s == STATE_NO_SENSOR)
			ret = "Kein Fühler angeschlossen";
		else if (s == STATE_INVALID_VALUE)
			ret = "Messwert ungültig";
		else if (s == STATE_MIN_VALUE)
			ret = "Grenzwertunterschreitung";
		else if (s == STATE_MAX_VALUE)
			ret = "Grenzwertüberschreitung";
		
		else if (s == 16)
			ret = "Grenzwertunterschreitung 2";
		else if (s == 32)
			ret = "Grenzwertüberschreitung 2";
		else if (s == 64)
			ret = "Max. 1 aktiv";
		
		else if (s == 128)
			ret = "Max. 2 aktiv";
		
		return ret;
	
	}
	public int[] getState() {
		return state;
	}

	public void setState(int[] state) {
		this.state = state;
	}
	public void setState(int index, int state) {
		this.state[index] = state;
	}
	public int[] getDelaySec() {
		return delaySec;
	}

	public void setDelaySec(int[] delaySec) {
		this.delaySec = delaySec;
	}
	public void setDelaySec(int index, int delaySec) {
		this.delaySec[index] = delaySec;
	}

	public double[] getLimesMin1() {
		return limesMin1;
	}

	public void setLimesMin1(double[] limesMin) {
		this.limesMin1 = limesMin;
	}
	public void setLimesMin1(int index, double limesMin) {
		this.limesMin1[index] = limesMin;
	}
	public double[] getLimesMax1() {
		return limesMax1;
	}

	public void setLimesMax1(double[] limesMax) {
		this.limesMax1 = limesMax;
	}
	public void setLimesMax1(int index, double limesMax) {
		this.limesMax1[index] = limesMax;
	}
	
	public double[] getLimesMin2() {
		return limesMin2;
	}

	public void setLimesMin2(double[] limesMin) {
		this.limesMin2 = limesMin;
	}
	public void setLimesMin2(int index, double limesMin) {
		this.limesMin2[index] = limesMin;
	}

	public double[] getLimesMax2() {
		return limesMax2;
	}

	public void setLimesMax2(double[] limesMax) {
		this.limesMax2 = limesMax;
	}
	public void setLimesMax2(int index, double limesMax) {
		this.limesMax2[index] = limesMax;
	}
	public double[] getSummand() {
		return summand;
	}

	public void setSummand(double[] summand) {
		this.summand = summand;
	}
	public void setSummand(int index, double summand) {
		this.summand[index] = summand;
	}
	public int[] getValue() {
		return value;
	}

	public void setValue(int[] value) {
		this.value = value;
	}
	public void setValue(int index, int value) {
		this.value[index] = value;
	}
	public int getSystemOffset() {
		return systemOffset;
	}

	public void setSystemOffset(int systemOffset) {
		this.systemOffset = systemOffset;
	}

	public int getSystemSteigung() {
		return systemSteigung;
	}

	public void setSystemSteigung(int systemSteigung) {
		this.systemSteigung = systemSteigung;
	}

	public int getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(int deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}
	public double[] getCalcValue() {
		return calcValue;
	}
	public void setCalcValue(double[] calcValue) {
		this.calcValue = calcValue;
	}
	public void setCalcValue(int index, double calcValue) {
		this.calcValue[index] = calcValue;
	}
	public double[] getAvgValue() {
		return avgValue;
	}
	public void setAvgValue(double[] avgValue) {
		this.avgValue = avgValue;
	}
	public void setAvgValue(int index, double avgValue) {
		this.avgValue[index] = avgValue;
	}
	public double[] getMinValue() {
		return minValue;
	}
	public void setMinValue(double[] minValue) {
		this.minValue = minValue;
	}
	public void setMinValue(int index, double minValue) {
		this.minValue[index] = minValue;
	}
	public double[] getMaxValue() {
		return maxValue;
	}
	public void setMaxValue(double[] maxValue) {
		this.maxValue = maxValue;
	}
	public void setMaxValue(int index, double maxValue) {
		this.maxValue[index] = maxValue;
	}
	

	/**
	 * Types 3, 6, 7 and 8 start at -50 and type 4 starts at 4; every other type, including 1 and
	 * 2, starts at 0.
	 */
	public double getStartValue(int index) {// Startwert in Abhängigkeit vom Sensortyp
		double ret = 0;
		if (type[index] == 3) // −50…+150
			ret = -50;
		else if (type[index] == 4) // 4…20
			ret = 4;
		else if (type[index] == 6) // −50…+150
			ret = -50;
		else if (type[index] == 7) // −50…+150
			ret = -50;
		else if (type[index] == 8) // −50…+150
			ret = -50;
		return ret;
	}		
	/**
	 * Types 1 and 2 end at 10 and 20, types 3, 6, 7 and 8 at 150, and type 4 at 20; any other type
	 * gives 0.
	 */
	public double getEndValue(int index) {// Endwert in Abhängigkeit vom Sensortyp
		double ret = 0;
		if (type[index] == 1)          // 0…10
			ret = 10;
		if (type[index] == 2)          // 0…20
			ret = 20;
		if (type[index] == 3)          // −50…+150
			ret = 150;
		else if (type[index] == 4)    // 4…20
			ret = 20;
		else if (type[index] ==  6)   // −50…+150
			ret = 150;
		else if (type[index] ==  7)   // −50…+150
			ret = 150;
		else if (type[index] ==  8)   // −50…+150
			ret = 150;
		return ret;
	}		

	/**
	 * Scales the nominal start value as start × multiplier × 1000 + summand, then rounds it with
	 * Toolbox.round. For example, type 4 with multiplier 0.5 and summand 2 gives 4 × 0.5 × 1000 +
	 * 2 = 2002 before rounding. Any exception, including an index outside the arrays, returns 0.
	 */
	public double getCalcStartValue(int index){
		double ret = 0;
		try {
			ret = (getStartValue(index) * multiplikator[index] * 1000.0) + summand[index];
			ret = Toolbox.round(ret);
		} catch (Exception e) {
			ret = 0;
		}
		return ret;
	}
	public double getCalcEndValue(int index){
		double ret = 0;
		// Unlike getCalcStartValue, the product is computed before the try. An index outside the
		// arrays therefore throws to the caller, and only a failure while rounding returns 0.
		ret = (getEndValue(index) * multiplikator[index] * 1000.0) + summand[index];
		try {
			ret = Toolbox.round(ret);
		} catch (Exception e) {
			ret = 0;
		}
		return ret;
	}
	
}
