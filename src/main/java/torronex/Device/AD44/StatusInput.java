/*
 * Holds the names, normally-open flags and current values of the device's four status inputs. init
 * loads the names and flags from device parameters and resets the values, and writeMap persists
 * names and flags under the same keys. The values and the read flag are runtime state set through
 * the setters.
 */
package torronex.Device.AD44;

import java.io.IOException;
import java.util.HashMap;

public class StatusInput {
	
	public static final int STATE_MAX_VALUE = 8; 

	AD44Device device = null;
	/**
	 * All three arrays start with four slots, but the loops in init and writeMap run to
	 * statusName.length.
	 */
	String[] statusName = new String[4];
	boolean[] normalyOpen = new boolean[4];
	boolean[] value = new boolean[4];
	int deviceAddress = 0;
	boolean readed = false;
	
	public StatusInput(AD44Device plugin) {
		super();
		this.device = plugin;
	}

	protected void init() {
		for (int i=0; i<statusName.length; i++) {
			// If no parameter is set, the default is numbered from one, so index 0 gets "Kanal 1".
			statusName[i] = device.getParaString("SI_Name_"+i, "Kanal " + (i+1));
			// Loaded for each channel together with the name, under a key indexed like SI_Name_i.
			normalyOpen[i] = device.getParaBoolean("SI_Status_NormalyOpen_" + i);
			// Trimmed only when non-null, so a null from getParaString stays null.
			if(statusName[i] != null)
				statusName[i] = statusName[i].trim();
			// Values are not loaded from parameters, so every init starts all inputs as false.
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
		for (int i=0; i<statusName.length; i++) {
			// Names and normally-open flags are persisted, but the current values are not.
			map.put("SI_Name_" + i, device.nvl(statusName[i]));
			map.put("SI_Status_NormalyOpen_" + i, normalyOpen[i]);
		}
	}

	public AD44Device getDevice() {
		return device;
	}

	public void setDevice(AD44Device plugin) {
		this.device = plugin;
	}

	public String[] getStatusName() {
		return statusName;
	}

	/**
	 * Replaces the array itself. init and writeMap then index normalyOpen and value up to this
	 * array's length, so those arrays must be at least as long.
	 */
	public void setStatusName(String[] statusName) {
		this.statusName = statusName;
	}

	public void setStatusName(int index, String statusName) {
		// Trims non-null names. A null is stored as is, and writeMap passes it through device.nvl.
		if(statusName != null)
			this.statusName[index] = statusName.trim();
		else
			this.statusName[index] = statusName;
	}

	
	public boolean[] getValue() {
		return value;
	}

	public void setValue(boolean[] value) {
		this.value = value;
	}

	public void setValue(int index, boolean value) {
		this.value[index] = value;
	}

	
	public boolean[] getNormalyOpen() {
		return normalyOpen;
	}

	public void setNormalyOpen(boolean[] normalyOpen) {
		// Replaces the whole array, which init and writeMap index up to statusName.length.
		this.normalyOpen = normalyOpen;
	}

	public void setNormalyOpen(int index, boolean normalyOpen) {
		// index must lie within the array (0 to 3 by default), or an
		// ArrayIndexOutOfBoundsException is thrown.
		this.normalyOpen[index] = normalyOpen;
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
