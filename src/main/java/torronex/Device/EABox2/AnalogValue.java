/*
 * Holds settings and readings for eight analog channels of an EABox2Device in parallel arrays
 * indexed by channel 0–7. The settings are name, type, state bits, delay, unit, scaling and two
 * limit pairs; the readings are raw, calculated, average, minimum and maximum values. init loads
 * the settings from device parameters keyed "AV_<field>_<channel>". writeMap and write emit those
 * same keys, so saved output can be read back by init. getStateText turns a channel's state bits
 * into a German message. getStartValue and getEndValue give a measuring range per channel type,
 * which getCalcStartValue and getCalcEndValue scale with the channel's multiplier and summand.
 */
package torronex.Device.EABox2;

import torronex.Tools.Toolbox;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;

public class AnalogValue {
    /**
     * Bit values of a channel's state word; getStateText also knows bits 16 to 128.
     */
    public static final int STATE_OK = 0;
    public static final int STATE_NO_SENSOR = 1;
    public static final int STATE_INVALID_VALUE = 2;
    public static final int STATE_MIN_VALUE = 4;
    public static final int STATE_MAX_VALUE = 8;
    
    EABox2Device device = null;
    /**
     * init, writeMap and write loop over channelName.length and index every other array with it,
     * so all arrays must be at least as long as channelName.
     */
    String[] channelName = new String[8];
    int[] type = new int[8];
    int[] state = new int[8];
    int[] delaySec = new int[8];
    String[] unit = new String[8];
    int[] value = new int[8];
    /**
     * Scaling used by getCalcStartValue and getCalcEndValue: summand + range value × multiplikator
     * × 1000.
     */
    double[] multiplikator = new double[8];
    double[] summand = new double[8];
    
    /**
     * The first limit pair is stored under keys without a suffix (AV_LimesMin_i); the second pair
     * adds "2" (AV_LimesMin2_i).
     */
    double[] limesMin1 = new double[8];
    double[] limesMax1 = new double[8];
    
    double[] limesMin2 = new double[8];
    double[] limesMax2 = new double[8];
    
    double[] calcValue = new double[8];
    double[] avgValue = new double[8];
    double[] minValue = new double[8];
    double[] maxValue = new double[8];
    
    
    /**
     * These four fields are only read and set through their accessors; init, writeMap and write
     * leave them out.
     */
    int systemOffset = 0;
    int systemSteigung = 0;
    int deviceAddress = 0;
    boolean readed = false;
    /**
     * Presets every channel to multiplier 1, summand 0 and delay 0, so the calculated values are
     * unscaled until init runs.
     */
    public AnalogValue(EABox2Device device) {
        this.device = device;
        for(int i = 0;i < this.multiplikator.length;i++) {
            multiplikator[i] = 1;
            summand[i] = 0;
            delaySec[i] = 0;
        }
    }
    
    /**
     * Overwrites every setting from the device's parameters; a channel without a stored name
     * defaults to the one-based "Kanal 1" … "Kanal 8".
     */
    protected void init() {
        for(int i = 0;i < channelName.length;i++) {
            channelName[i] = device.getParaString("AV_ChannelName_"+i, "Kanal "+(i+1));
            // Only a non-null name is trimmed.
            if (channelName[i] != null) {
                channelName[i] = channelName[i].trim();
            }
            type[i] = device.getParaInt("AV_Type_"+i);
            state[i] = device.getParaInt("AV_State_"+i);
            delaySec[i] = device.getParaInt("AV_DelaySec_"+i);
            unit[i] = device.getParaString("AV_Unit_"+i, "");
            multiplikator[i] = device.getParaDouble("AV_Multiplikator_"+i);
            limesMin1[i] = device.getParaDouble("AV_LimesMin_"+i);
            limesMax1[i] = device.getParaDouble("AV_LimesMax_"+i);
            limesMin2[i] = device.getParaDouble("AV_LimesMin2_"+i);
            limesMax2[i] = device.getParaDouble("AV_LimesMax2_"+i);
            summand[i] = device.getParaDouble("AV_Summand_"+i);
            // A multiplier read as 0 is replaced by 1, so the calculated start and end values
            // never collapse to just the summand.
            if (multiplikator[i] == 0) {
                multiplikator[i] = 1;
            }
        }
    }

    
    /**
     * Puts the same eleven keys per channel that init reads, with names and units passed through
     * device.nvl.
     */
    public void writeMap(HashMap<String, Object> map) throws IOException {
        for(int i = 0;i < channelName.length;i++) {
            map.put("AV_ChannelName_"+i, device.nvl(channelName[i]));
            map.put("AV_Type_"+i, type[i]);  
            map.put("AV_State_"+i, state[i]);  
            map.put("AV_DelaySec_"+i, delaySec[i]);  
            map.put("AV_Unit_"+i, device.nvl(unit[i]));  
            map.put("AV_Multiplikator_"+i,multiplikator[i]);  
            map.put("AV_LimesMin_"+i, limesMin1[i]);  
            map.put("AV_LimesMax_"+i, this.limesMax1[i]);  
            map.put("AV_LimesMin2_"+i, this.limesMin2[i]);  
            map.put("AV_LimesMax2_"+i, this.limesMax2[i]);  
            map.put("AV_Summand_"+i, summand[i]);  
        }
       
    }
    
    /**
     * Writes eleven key=value lines per channel, each ended by CRLF, which is 88 lines for the
     * eight channels, with the same keys init reads.
     */
    public void write(OutputStreamWriter writer) throws IOException {
        for(int i = 0;i < channelName.length;i++) {
            writer.write("AV_ChannelName_"+i+"="+device.nvl(channelName[i])+"\r\n");
            writer.write("AV_Type_"+i+"="+type[i]+"\r\n");  
            writer.write("AV_State_"+i+"="+state[i]+"\r\n");  
            writer.write("AV_DelaySec_"+i+"="+delaySec[i]+"\r\n");  
            writer.write("AV_Unit_"+i+"="+device.nvl(unit[i])+"\r\n");  
            writer.write("AV_Multiplikator_"+i+"="+multiplikator[i]+"\r\n");  
            writer.write("AV_LimesMin_"+i+"="+limesMin1[i]+"\r\n");  
            writer.write("AV_LimesMax_"+i+"="+limesMax1[i]+"\r\n");  
            writer.write("AV_LimesMin2_"+i+"="+limesMin2[i]+"\r\n");  
            writer.write("AV_LimesMax2_"+i+"="+limesMax2[i]+"\r\n");  
            writer.write("AV_Summand_"+i+"="+summand[i]+"\r\n");  
        }
       
    }
    public EABox2Device getDevice() {
        return device;
    }


    public void setDevice(EABox2Device device) {
        this.device = device;
    }



    /**
     * The getters return the internal arrays themselves, so a caller's changes to them change this
     * object.
     */
    public String[] getChannelName() {
        return channelName;
    }



    public void setChannelName(String[] channelName) {
        this.channelName = channelName;
    }
    
    /**
     * Trims like init does; a null name is stored as null.
     */
    public void setChannelName(int index, String channelName) {
        if (channelName != null) {
            this.channelName[index] = channelName.trim();
        }
        else {
            this.channelName[index] = channelName;
        }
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
     * Returns the text for the lowest set bit among bits 0–7 only. For example, state 12 (bits 4
     * and 8) finds 4 first and gives "Grenzwertunterschreitung". State 0, or a value with only
     * higher bits such as 256, leaves s at 0 and gives "OK".
     */
    public String getStateText(int index) {
        String ret = "";
        int s = 0;
        boolean b = false;
        // text of the lowest set state bit
        for(int i = 0;i < 8;i++) {
            b = ((state[index] & (1 << i)) > 0);
            if (b) {
                s = (1 << i);    
                break;
            }
        }
        if (s == 0) {
            ret = "OK";
        }
        else if (s == 1) {
            ret = "Kein F\u00fchler angeschlossen";
        }
        else if (s == 2) {
            ret = "Messwert ung\u00fcltig";
        }
        else if (s == 4) {
            ret = "Grenzwertunterschreitung";
        }
        else if (s == 8) {
            ret = "Grenzwert\u00fcberschreitung";
        }
        else if (s == 16) {
            ret = "Grenzwertunterschreitung 2";
        }
        else if (s == 32) {
            ret = "Grenzwert\u00fcberschreitung 2";
        }
        else if (s == 64) {
            ret = "Max. 1 aktiv";
        }
        else if (s == 128) {
            ret = "Max. 2 aktiv";
        }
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
    /**
     * @return the delaySec
     */
    public int[] getDelaySec() {
        return delaySec;
    }

    /**
     * @param delaySec the delaySec to set
     */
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

    /**
     * @return the summand
     */
    public double[] getSummand() {
        return summand;
    }

    /**
     * @param summand the summand to set
     */
    public void setSummand(double[] summand) {
        this.summand = summand;
    }
    public void setSummand(int index, double summand) {
        this.summand[index] = summand;
    }

    /**
     * @return the value
     */
    public int[] getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(int[] value) {
        this.value = value;
    }
    public void setValue(int index, int value) {
        this.value[index] = value;
    }

    /**
     * @return the systemOffset
     */
    public int getSystemOffset() {
        return systemOffset;
    }

    /**
     * @param systemOffset the systemOffset to set
     */
    public void setSystemOffset(int systemOffset) {
        this.systemOffset = systemOffset;
    }

    /**
     * @return the systemSteigung
     */
    public int getSystemSteigung() {
        return systemSteigung;
    }

    /**
     * @param systemSteigung the systemSteigung to set
     */
    public void setSystemSteigung(int systemSteigung) {
        this.systemSteigung = systemSteigung;
    }

    /**
     * @return the deviceAddress
     */
    public int getDeviceAddress() {
        return deviceAddress;
    }

    /**
     * @param deviceAddress the deviceAddress to set
     */
    public void setDeviceAddress(int deviceAddress) {
        this.deviceAddress = deviceAddress;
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
     * Types 3, 6, 7, 8 and 9 start at -50 and type 4 at 4; every other type, including 1 and 2,
     * starts at 0.
     */
    public double getStartValue(int index){
        double ret = 0;
        if (type[index] == 3) {
            ret = -50;
        }
        else if (type[index] == 4) {
            ret = 4;                    
        }
        else if (type[index] == 6) {
            ret = -50;
        }
        else if (type[index] == 7) {
            ret = -50;
        }
        else if (type[index] == 8) {
            ret = -50;
        }
        else if (type[index] == 9) {
            ret = -50;
        }
        return ret;
    }
    /**
     * Types 1 → 10, 2 → 20, 4 → 20, and 3, 6, 7, 8, 9 → 150; any other type gives 0.
     */
    public double getEndValue(int index){
        double ret = 0;
        if (type[index] == 1) {
            ret = 10;
        }
        // The types are distinct, so this separate if chain still returns exactly one value per
        // type.
        if (type[index] == 2) {
            ret = 20;
        }
        if (type[index] == 3) {
            ret = 150;
        }
        else if (type[index] == 4) {
            ret = 20;                    
        }
        else if (type[index] == 6) {
            ret = 150;
        }
        else if (type[index] == 7) {
            ret = 150;
        }
        else if (type[index] == 8) {
            ret = 150;
        }
        else if (type[index] == 9) {
            ret = 150;
        }
        return ret;
    }
    
    /**
     * For example, type 3 with multiplier 1 and summand 0 gives 0 + (-50) × 1 × 1000 = -50000
     * before rounding. Any exception, such as an index outside 0–7, returns 0.
     */
    public double getCalcStartValue(int index) {
        double ret = 0;
        try {
            ret = summand[index]+ getStartValue(index)*multiplikator[index]*1000;
            ret = Toolbox.round(ret);
        }
        catch(Exception e) {
            ret = 0;
        }
        return ret;
    }
    public double getCalcEndValue(int index) {
        double ret = 0;
        // This calculation sits outside the try, so an index outside 0–7 throws here instead of
        // returning 0 as getCalcStartValue does.
        ret = summand[index]+ getEndValue(index)*multiplikator[index]*1000;
        try {
            ret = Toolbox.round(ret);
        }
        catch(Exception e) {
            ret = 0;
        }
        return ret;
    }
    
}
