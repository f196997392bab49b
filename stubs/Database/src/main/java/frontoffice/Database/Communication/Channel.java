/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): a channel
 * (measured value) of a device.
 */
package frontoffice.Database.Communication;

import java.util.Comparator;

import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.Medium;

public class Channel extends DBObject {

	private static final long serialVersionUID = 1L;

	private long deviceID;
	private int channelNr;
	private String name;
	private String description;
	private double factor = 1;
	private double offset = 0;
	private int period;
	private int type;
	private int medium;
	private String freeUnit;
	private String meterName;
	private String channelAddress = "";
	private String obis;

	private transient Device device;

	Channel(Device device) {
		super(device.getDBFactory());
		this.device = device;
	}

	@Override
	protected void beforeStore() {
		deviceID = ref(device, deviceID);
	}

	long deviceID() {
		return device != null && device.getid() > 0 ? device.getid() : deviceID;
	}

	public Device getDevice() {
		if (device == null) device = factory.getStore().get(Device.class, factory, deviceID);
		return device;
	}

	@Override
	protected void reloaded() {
		device = null;
	}

	public DBObjectList<ChannelMBusRel> channelMBusRels() {
		return factory.getStore().select(ChannelMBusRel.class, factory, r -> getid() > 0 && r.channelID() == getid(),
				Comparator.comparingLong(ChannelMBusRel::getValidFrom));
	}

	public ChannelMBusRel createChannelMBusRel(MBusDevice mBusDevice) {
		return new ChannelMBusRel(this, mBusDevice);
	}

	public Medium getMedium() {
		return Medium.get(factory, medium);
	}

	public void setMedium(Medium medium) {
		this.medium = medium == null ? 0 : medium.getType();
	}

	public int getChannelNr() { return channelNr; }
	public void setChannelNr(int channelNr) { this.channelNr = channelNr; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setDescription(String description) { this.description = description; }
	public double getFactor() { return factor; }
	public void setFactor(double factor) { this.factor = factor; }
	public double getOffset() { return offset; }
	public int getPeriod() { return period; }
	public void setPeriod(int period) { this.period = period; }
	public void setType(int type) { this.type = type; }
	public String getFreeUnit() { return freeUnit; }
	public void setFreeUnit(String freeUnit) { this.freeUnit = freeUnit; }
	public String getMeterName() { return meterName; }
	public void setMeterName(String meterName) { this.meterName = meterName; }
	public String getChannelAddress() { return channelAddress; }
	public void setChannelAddress(String channelAddress) { this.channelAddress = channelAddress; }
	public void setOBIS(String obis) { this.obis = obis; }
}
