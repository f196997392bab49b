/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): a state of
 * a device as a job read it.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBObject;

public class DeviceState extends DBObject {

	private static final long serialVersionUID = 1L;

	private long deviceID;
	private long timeStamp = System.currentTimeMillis();
	private String name;
	private String description;
	private long deviceTime;
	private String serialNr;
	private String versionNr;
	private long firstPeriod;
	private long lastPeriod;
	private int sumMessage;
	private int sumWEA;

	private transient Device device;

	DeviceState(Device device) {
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

	/** When the state was made. */
	long getTimeStamp() { return timeStamp; }
	public void setName(String name) { this.name = name; }
	public void setDescription(String description) { this.description = description; }
	public void setDeviceTime(long deviceTime) { this.deviceTime = deviceTime; }
	public void setSerialNr(String serialNr) { this.serialNr = serialNr; }
	public void setVersionNr(String versionNr) { this.versionNr = versionNr; }
	public void setFirstPeriod(long firstPeriod) { this.firstPeriod = firstPeriod; }
	public void setLastPeriod(long lastPeriod) { this.lastPeriod = lastPeriod; }
	public void setSumMessage(int sumMessage) { this.sumMessage = sumMessage; }
	public void setSumWEA(int sumWEA) { this.sumWEA = sumWEA; }
}
