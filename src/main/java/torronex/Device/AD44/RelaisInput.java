/*
 * Holds the names and on/off values of the device's four relay inputs. init fills the names from
 * device parameters RI_Name_0 to RI_Name_3 and clears the values, and writeMap writes the names
 * back under the same keys. Values and the read flag are changed only through the setters.
 */
package torronex.Device.AD44;

import java.io.IOException;
import java.util.HashMap;

public class RelaisInput {
	
	public static final int STATE_MAX_VALUE = 8; 

	AD44Device device = null;
	/**
	 * Both arrays start with four slots. init and writeMap loop over relaisName.length.
	 */
	String[] relaisName = new String[4];
	boolean[] value = new boolean[4];
	int deviceAddress = 0;
	boolean readed = false;
	
	public RelaisInput(AD44Device device) {
		super();
		this.device = device;
	}

	/**
	 * init from device parameters 
	 * 
	 */
	protected void init() {
		for (int i=0; i<relaisName.length; i++) {
			// If no parameter is set, the default is numbered from one, so index 0 gets "Kanal 1".
			relaisName[i] = device.getParaString("RI_Name_"+i, "Kanal " + (i+1));
			// Trimmed only when non-null, so a null from getParaString is stored as null.
			if(relaisName[i] != null)
				relaisName[i] = relaisName[i].trim();
			// Values are not persisted; each init starts all relays as false.
			value[i] = false;
		}
	}
	
	/**
	 * write to map for database
	 * 
	 * @param map
	 * @throws IOException
	 */
	public void writeMap(HashMap<String, Object> map) throws IOException {
		for (int i=0; i<relaisName.length; i++) {
			// Only names are stored. The relay values are runtime state and are not written.
			map.put("RI_Name_" + i, device.nvl(relaisName[i]));
		}
	}

	public AD44Device getDevice() {
		return device;
	}

	public void setDevice(AD44Device plugin) {
		this.device = plugin;
	}

	public String[] getRelaisName() {
		return relaisName;
	}

	public void setRelaisName(String[] relaisName) {
		// Replaces the array itself. init also indexes value by this array's length, so value must
		// be at least as long.
		this.relaisName = relaisName;
	}

	public void setRelaisName(int index, String relaisName) {
		if(relaisName != null)
			this.relaisName[index] = relaisName.trim();
		else
			this.relaisName[index] = relaisName;
	}

	public boolean[] getValue() {
		return value;
	}

	public void setValue(boolean[] value) {
		this.value = value;
	}

	public void setValue(int index, boolean value) {
		// index must be within the array (0 to 3 by default), or an ArrayIndexOutOfBoundsException
		// is thrown.
		this.value[index] = value;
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
	
	
}
