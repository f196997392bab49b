/*
 * Holds the shared state of the EA-Box 2 family. init reads the settings from the parameter map,
 * with defaults for zero values. save writes them back through a temporary file. Subclasses supply
 * the LPConfig and their own entries through writeMap, so getLPConfig must not return null when
 * save runs.
 */
package torronex.Device.EABox2;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Tools.DataChangeListener;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;

/**
 * What the Modbus devices of the EA-Box 2 family (EA-Box 2, AD08, AD44) have in common: identifier,
 * serial, version, system offset and slope, clock, interval, message texts, the diagnosis
 * counters, the load-profile configuration and the timeouts, kept in the device's parameter file.
 */
public abstract class EABox2BasicDevice extends BasicDevice implements DataChangeListener {

	/**
	 * Diagnosis counters, kept in memory only.
	 */
	protected EABox2Diag diag = new EABox2Diag();
	String identifier = null;
	String serialNr = null;
	int version = 0;
	int systemSlope = 0;
	int systemOffset = 0;
	int newBaud = 0;
	long time = 0;
	/**
	 * Default interval; getParaLongDefaultOnZero in init replaces a stored 0 with it.
	 */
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

	protected EABox2BasicDevice(Address address, BasicDevice parentDevice) {
		super(address, parentDevice);
	}

	public EABox2BasicDevice(File file, HashMap<String, String> paraMap) throws Exception {
		super(file, paraMap);
	}

	public abstract LPConfig getLPConfig();

	/** Puts the family's own parameters into the map (or writes them to f) before the file is saved. */
	protected abstract void writeMap(HashMap<String, Object> map, OutputStreamWriter f) throws Exception;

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
		// A stored 0 for any of these time-outs falls back to the default shown.
		dataTimeOut = getParaLongDefaultOnZero("dataTimeOut", 500);
		startTimeOut = getParaLongDefaultOnZero("startTimeOut", 3000);
		updateTimeOut = getParaLongDefaultOnZero("updateTimeOut", 100);
	}

	@Override
	public synchronized void save() throws Exception {
		// A deleted device is never written.
		if (!isDeleted) {
			OutputStreamWriter f = null;
			boolean written = false;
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
				// Saved under the same key, "LPConfig", that EABox2Device.init reads.
				map.put("LPConfig", getLPConfig().getConfig());
				map.put("maxTimeOut", maxTimeOut);
				map.put("dataTimeOut", dataTimeOut);
				map.put("startTimeOut", startTimeOut);
				map.put("updateTimeOut", updateTimeOut);
				// Subclass entries go into the same map before the base class writes it.
				writeMap(map, f);
				super.save(f, map);
				// Set only when every step has succeeded, so a failed write leaves the old file in
				// place.
				written = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (f != null) {
					f.close();
				}
			}
			try {
				// The old file is replaced only by a temporary file that is complete and not
				// empty. The old file is deleted before the rename.
				if (written && getTempFile().exists() && getTempFile().length() > 0) {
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
		// The data directory is created if it is missing; only one level is created.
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
