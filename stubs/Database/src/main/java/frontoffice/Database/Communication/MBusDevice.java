/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): an M-Bus
 * meter behind a device.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBObject;

public class MBusDevice extends DBObject {

	private static final long serialVersionUID = 1L;

	private long deviceID;
	private String name;
	private String description;
	private String address;
	private String serialNr;
	private String manufactor;
	private int counterNr;
	private long creationTime;

	private transient Device device;

	MBusDevice(Device device) {
		super(device.getDBFactory());
		this.device = device;
	}

	@Override
	protected void beforeStore() {
		deviceID = ref(device, deviceID);
	}

	long deviceID() {
		return deviceID;
	}

	public MBusData createMBusData() {
		return new MBusData(this);
	}

	public WMZDaten createWMZDaten() {
		return new WMZDaten(this);
	}

	/** The primary address as a number, 0 when it is none. */
	public int getAddressInt() {
		try {
			return Integer.parseInt(address.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	int getCounterNr() { return counterNr; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setDescription(String description) { this.description = description; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getSerialNr() { return serialNr; }
	public void setSerialNr(String serialNr) { this.serialNr = serialNr; }
	public String getManufactor() { return manufactor; }
	public void setManufactor(String manufactor) { this.manufactor = manufactor; }
	public void setCounterNr(int counterNr) { this.counterNr = counterNr; }
	public void setCreationTime(long creationTime) { this.creationTime = creationTime; }
}
