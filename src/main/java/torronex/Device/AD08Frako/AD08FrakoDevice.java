/*
 * Models the AD08 Frako, a device that needs a bus address. init reads the identification text,
 * the serial and version numbers, and the analog value from the parameter keys. save writes these
 * back, together with the common keys, through BasicDevice.save(f, map), using the same
 * write-to-temp-file-then-rename step as the base class. Slope, offset and time are kept only in
 * fields. Both constructors set deviceType to 24 after init.
 */
package torronex.Device.AD08Frako;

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
 * AD08 Frako (device type 24): 8 analog channels read through the Frako frame (software numbers
 * and offsets) at 19200 Bd.
 */
public class AD08FrakoDevice extends BasicDevice implements DataChangeListener {

	AnalogValue analogValue = null;
	String identifier = null;
	String serialNr = null;
	int version = 0;
	int systemSlope = 0;
	int systemOffset = 0;
	long time = 0;

	protected AD08FrakoDevice(Address address, BasicDevice parentDevice) {
		super(address, parentDevice);
		init();
		deviceType = 24;
	}

	public AD08FrakoDevice(File file, HashMap<String, String> paraMap) throws Exception {
		super(file, paraMap);
		init();
		deviceType = 24;
	}

	/**
	 * Erzeugt ein AD08FrakoDevice.
	 */
	public static AD08FrakoDevice createDevice(Address address, BasicDevice parentDevice, String name) {
		AD08FrakoDevice d = null;
		try {
			d = new AD08FrakoDevice(address, parentDevice);
			d.setName(name);
			list().add(d);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	@Override
	public String getDeviceTypeName() {
		return "AD08 Frako";
	}

	@Override
	public boolean needDeviceAddress() {
		// Every Frako request carries this address. FrakoReadRequest and FrakoWriteRequest take it
		// from getDeviceAddress.
		return true;
	}

	@Override
	public void init() {
		super.init();
		// Keys missing from the file give null for the texts and 0 for the version number.
		identifier = getParaString("Kennungstext");
		serialNr = getParaString("SerialNr");
		version = getParaInt("VersionNr");
		analogValue = new AnalogValue(this);
		analogValue.init();
	}

	@Override
	public synchronized void save() throws Exception {
		// A deleted device is not written, so a save after delete does not recreate its file.
		if (!isDeleted) {
			OutputStreamWriter f = null;
			try {
				Charset charSet = Toolbox.getDefaultCharset();
				CharsetEncoder encoder = charSet.newEncoder();
				FileOutputStream fo = new FileOutputStream(getTempFile());
				f = new OutputStreamWriter(fo, encoder);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// nvl turns a null field into an empty text, so the key is still written.
				map.put("Kennungstext", nvl(identifier));
				map.put("SerialNr", nvl(serialNr));
				map.put("VersionNr", version);
				analogValue.writeMap(map);
				// The base save adds the common keys, writes all keys sorted as key=value lines
				// and rebuilds paraMap from the map.
				super.save(f, map);
			} catch (Exception e) {
				// On a write failure the error is printed and the method returns before the
				// rename, so the previous parameter file is kept.
				e.printStackTrace();
				return;
			} finally {
				if (f != null) {
					f.close();
				}
			}
			try {
				// A missing or empty temp file leaves the old file in place. Otherwise the old
				// file is deleted and the temp file takes its name.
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

	public AnalogValue getAnalogValue() {
		return analogValue;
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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
