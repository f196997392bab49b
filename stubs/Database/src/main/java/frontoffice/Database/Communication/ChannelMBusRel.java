/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): the link of
 * a channel to an M-Bus meter from a time on.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBObject;

public class ChannelMBusRel extends DBObject {

	private static final long serialVersionUID = 1L;

	private long channelID;
	private long mBusDeviceID;
	private String name;
	private String description;
	private int position;
	private long validFrom;

	private transient Channel channel;
	private transient MBusDevice mBusDevice;

	ChannelMBusRel(Channel channel, MBusDevice mBusDevice) {
		super(channel.getDBFactory());
		this.channel = channel;
		this.mBusDevice = mBusDevice;
	}

	@Override
	protected void beforeStore() {
		channelID = ref(channel, channelID);
		mBusDeviceID = ref(mBusDevice, mBusDeviceID);
	}

	long channelID() {
		return channelID;
	}

	public MBusDevice getMBusDevice() {
		if (mBusDevice == null) mBusDevice = factory.getStore().get(MBusDevice.class, factory, mBusDeviceID);
		return mBusDevice;
	}

	@Override
	protected void reloaded() {
		channel = null;
		mBusDevice = null;
	}

	long getValidFrom() { return validFrom; }
	public void setName(String name) { this.name = name; }
	public void setDescription(String description) { this.description = description; }
	public void setPosition(int position) { this.position = position; }
	public void setValidFrom(long validFrom) { this.validFrom = validFrom; }
}
