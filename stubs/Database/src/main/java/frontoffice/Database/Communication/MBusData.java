/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): one value
 * an M-Bus meter sent. A meter holds one value per time and position (a second one is refused with
 * DBException UNIQUE).
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBObject;

public class MBusData extends DBObject {

	private static final long serialVersionUID = 1L;

	private long mBusDeviceID;
	private long timeStamp;
	private long dataTime;
	private int position;
	private String name;
	private String description;
	private double value;
	private double factor;
	private String unit;
	private int dif;
	private int dife;
	private int vif;
	private int vife;
	private int mBusType;

	private transient MBusDevice mBusDevice;

	MBusData(MBusDevice mBusDevice) {
		super(mBusDevice.getDBFactory());
		this.mBusDevice = mBusDevice;
	}

	@Override
	protected void beforeStore() {
		mBusDeviceID = ref(mBusDevice, mBusDeviceID);
	}

	@Override
	protected String uniqueKey() {
		return mBusDeviceID + ":" + timeStamp + ":" + position;
	}

	public long getTimeStamp() { return timeStamp; }
	public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
	public long getDataTime() { return dataTime; }
	public void setDataTime(long dataTime) { this.dataTime = dataTime; }
	public void setPosition(int position) { this.position = position; }
	public void setName(String name) { this.name = name; }
	public void setDescription(String description) { this.description = description; }
	public double getValue() { return value; }
	public void setValue(double value) { this.value = value; }
	public double getFactor() { return factor; }
	public void setFactor(double factor) { this.factor = factor; }
	public String getUnit() { return unit; }
	public void setUnit(String unit) { this.unit = unit; }
	public void setDIF(int dif) { this.dif = dif; }
	public int getDIFE() { return dife; }
	public void setDIFE(int dife) { this.dife = dife; }
	public int getVIF() { return vif; }
	public void setVIF(int vif) { this.vif = vif; }
	public int getVIFE() { return vife; }
	public void setVIFE(int vife) { this.vife = vife; }
	public int getMBusType() { return mBusType; }
	public void setMBusType(int mBusType) { this.mBusType = mBusType; }
}
