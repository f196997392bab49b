/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): a parameter
 * (name and value) of a device.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBObject;

public class DevicePara extends DBObject {

	private static final long serialVersionUID = 1L;

	private long deviceID;
	private String name;
	private String value;
	private String description;

	private transient Device device;

	DevicePara(Device device, String name) {
		super(device.getDBFactory());
		this.device = device;
		this.name = name;
	}

	@Override
	protected void beforeStore() {
		deviceID = ref(device, deviceID);
	}

	@Override
	protected String uniqueKey() {
		return deviceID + ":" + (name == null ? null : name.toLowerCase());
	}

	long deviceID() {
		return deviceID;
	}

	public String getName() { return name; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public void setDescription(String description) { this.description = description; }
}
