/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): the values
 * of one time of a device, one ChannelData per channel. A device holds one data set per period and
 * time (a second one is refused with DBException UNIQUE) and one set of current values
 * (storeAsLastData).
 */
package frontoffice.Database.Communication;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import frontoffice.Database.DBException;
import frontoffice.Database.DBObject;

public class DataSet extends DBObject {

	private static final long serialVersionUID = 1L;

	private long deviceID;
	private long timeStamp;
	private int period;
	private boolean lastData = false;
	private ArrayList<ChannelData> channelData = new ArrayList<ChannelData>();

	private transient Device device;

	DataSet(Device device) {
		super(device.getDBFactory());
		this.device = device;
		this.period = device.getPeriod();
	}

	@Override
	protected void beforeStore() {
		deviceID = ref(device, deviceID);
	}

	@Override
	protected String uniqueKey() {
		return lastData ? "last:" + deviceID : deviceID + ":" + period + ":" + timeStamp;
	}

	long deviceID() {
		return deviceID;
	}

	boolean isLastData() {
		return lastData;
	}

	/** The value of this channel, replacing one set before. */
	public ChannelData createChannelData(int channelNr) {
		ChannelData d = getChannelData(channelNr);
		if (d != null) channelData.remove(d);
		d = new ChannelData(channelNr);
		channelData.add(d);
		return d;
	}

	/** The value of this channel, or null. */
	public ChannelData getChannelData(int channelNr) {
		for (ChannelData d : channelData) {
			if (d.getChannelNr() == channelNr) return d;
		}
		return null;
	}

	/** Stores these values as the device's current values, replacing the former ones. */
	public void storeAsLastData() throws RemoteException, DBException, SQLException {
		beforeStore();
		DataSet last = (DataSet) duplicate();
		Device d = device != null ? device : factory.getStore().get(Device.class, factory, deviceID);
		last.device = d;
		last.lastData = true;
		last.takeID(d != null ? d.lastData() : null);
		last.store();
	}

	public long getTimeStamp() { return timeStamp; }
	public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
	public int getPeriod() { return period; }
	public void setPeriod(int period) { this.period = period; }
}
