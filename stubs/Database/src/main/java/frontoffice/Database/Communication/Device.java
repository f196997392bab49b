/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): a device of
 * the database with its channels, data sets, parameters, states, job, M-Bus devices and clearing
 * sets.
 */
package frontoffice.Database.Communication;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Service.Job;
import frontoffice.Database.SysPara;

public class Device extends DBObject {

	private static final long serialVersionUID = 1L;

	private long deviceLocationID;
	private String name;
	private String description;
	private String shortName;
	private int type;
	private int period;
	private String sourceHost;
	private String sourceName;
	private String sourceID;
	private String portName;
	private boolean syncChannel;
	private long lastSync;
	private long lastMBusCall;

	private transient DeviceLocation deviceLocation;
	private transient ArrayList<Channel> newChannels;

	public Device(DeviceLocation deviceLocation) {
		super(deviceLocation.getDBFactory());
		this.deviceLocation = deviceLocation;
	}

	@Override
	protected void beforeStore() {
		deviceLocationID = ref(deviceLocation, deviceLocationID);
	}

	/** Stores the channels that DeviceType.createChannel made before the device had an id. */
	@Override
	protected void afterStore() throws RemoteException, DBException, SQLException {
		if (newChannels != null) {
			ArrayList<Channel> l = newChannels;
			newChannels = null;
			for (Channel c : l) c.store();
		}
	}

	void addNewChannel(Channel channel) {
		if (newChannels == null) newChannels = new ArrayList<Channel>();
		newChannels.add(channel);
	}

	public static Device findBySourceID(DBFactory factory, String id) {
		return factory.getStore().first(Device.class, factory, d -> id != null && id.equals(d.sourceID), null);
	}

	public static Device findBySourceName(DBFactory factory, String name) {
		return factory.getStore().first(Device.class, factory, d -> name != null && name.equals(d.sourceName), null);
	}

	public static void setDevicesChanged(DBFactory factory, boolean changed) throws RemoteException, DBException, SQLException {
		SysPara.setValue(factory, "COMSERVER_DEVICES_CHANGED", changed);
	}

	long deviceLocationID() {
		return deviceLocationID;
	}

	public DeviceLocation getDeviceLocation() {
		if (deviceLocation == null && deviceLocationID > 0) deviceLocation = DeviceLocation.get(factory, deviceLocationID);
		return deviceLocation;
	}

	@Override
	protected void reloaded() {
		deviceLocation = null;
	}

	private boolean mine(long deviceID) {
		return getid() > 0 && deviceID == getid();
	}

	public DBObjectList<Channel> channels() {
		return factory.getStore().select(Channel.class, factory, c -> mine(c.deviceID()),
				Comparator.comparingInt(Channel::getChannelNr));
	}

	public Channel getChannel(int channelNr) {
		return factory.getStore().first(Channel.class, factory,
				c -> mine(c.deviceID()) && c.getChannelNr() == channelNr, null);
	}

	public Channel createChannel() {
		return new Channel(this);
	}

	public DataSet createDataSet() {
		return new DataSet(this);
	}

	/** The data sets from from till till (both included), oldest first. */
	public DBObjectList<DataSet> dataSets(long from, long till) {
		return factory.getStore().select(DataSet.class, factory,
				d -> mine(d.deviceID()) && !d.isLastData() && d.getTimeStamp() >= from && d.getTimeStamp() <= till,
				Comparator.comparingLong(DataSet::getTimeStamp));
	}

	public DBObjectList<DataSet> dataSetsWithPeriod(int period, long from, long till) {
		return factory.getStore().select(DataSet.class, factory,
				d -> mine(d.deviceID()) && !d.isLastData() && d.getPeriod() == period
						&& d.getTimeStamp() >= from && d.getTimeStamp() <= till,
				Comparator.comparingLong(DataSet::getTimeStamp));
	}

	/** The time of the newest data set, 0 when there is none. */
	public long getLastTimeStamp() {
		DataSet d = factory.getStore().first(DataSet.class, factory, s -> mine(s.deviceID()) && !s.isLastData(),
				Comparator.comparingLong(DataSet::getTimeStamp).reversed());
		return d == null ? 0 : d.getTimeStamp();
	}

	/** The time of the current values (DataSet.storeAsLastData), 0 when there are none. */
	public long getLastTimeStampFromLastData() {
		DataSet d = lastData();
		return d == null ? 0 : d.getTimeStamp();
	}

	DataSet lastData() {
		return factory.getStore().first(DataSet.class, factory, s -> mine(s.deviceID()) && s.isLastData(), null);
	}

	public DBObjectList<DevicePara> deviceParas() {
		return factory.getStore().select(DevicePara.class, factory, p -> mine(p.deviceID()),
				Comparator.comparing(p -> String.valueOf(p.getName())));
	}

	public DevicePara getDevicePara(String name) {
		return factory.getStore().first(DevicePara.class, factory,
				p -> mine(p.deviceID()) && name != null && name.equalsIgnoreCase(p.getName()), null);
	}

	public DevicePara createDevicePara(String name) {
		return new DevicePara(this, name);
	}

	public DeviceState createDeviceState() {
		return new DeviceState(this);
	}

	/** The states stored till time, newest first; at most count of them (0: all). */
	public DBObjectList<DeviceState> deviceStates(int count, long time) {
		DBObjectList<DeviceState> l = factory.getStore().select(DeviceState.class, factory,
				s -> mine(s.deviceID()) && s.getTimeStamp() <= time,
				Comparator.comparingLong(DeviceState::getTimeStamp).reversed());
		while (count > 0 && l.size() > count) l.remove(l.size() - 1);
		return l;
	}

	/** The job of this type (0: of any type). */
	public Job getJob(int type) {
		return Job.get(this, type);
	}

	public MBusDevice createMBusDevice(int counterNr) {
		MBusDevice m = new MBusDevice(this);
		m.setCounterNr(counterNr);
		return m;
	}

	public MBusDevice getMBusByCounterNr(int counterNr, int serialNr, String address) {
		String serial = "" + serialNr;
		return factory.getStore().first(MBusDevice.class, factory,
				m -> mine(m.deviceID()) && m.getCounterNr() == counterNr && serial.equals(m.getSerialNr())
						&& (address == null || address.equals(m.getAddress())), null);
	}

	public MBusDevice getMBusBySerial(int serialNr) {
		String serial = "" + serialNr;
		return factory.getStore().first(MBusDevice.class, factory,
				m -> mine(m.deviceID()) && serial.equals(m.getSerialNr()), null);
	}

	public ClearingSet createClearingSet(int year, int month) {
		return new ClearingSet(this, year, month);
	}

	public ClearingSet getClearingSet(int year, int month) {
		return factory.getStore().first(ClearingSet.class, factory,
				c -> mine(c.deviceID()) && c.getYear() == year && c.getMonth() == month, null);
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setDescription(String description) { this.description = description; }
	public void setShortName(String shortName) { this.shortName = shortName; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getPeriod() { return period; }
	public void setPeriod(int period) { this.period = period; }
	public String getSourceHost() { return sourceHost; }
	public void setSourceHost(String sourceHost) { this.sourceHost = sourceHost; }
	public String getSourceName() { return sourceName; }
	public void setSourceName(String sourceName) { this.sourceName = sourceName; }
	public void setSourceID(String sourceID) { this.sourceID = sourceID; }
	public void setPortName(String portName) { this.portName = portName; }
	public void setSyncChannel(boolean syncChannel) { this.syncChannel = syncChannel; }
	public long getLastSync() { return lastSync; }
	public void setLastSync(long lastSync) { this.lastSync = lastSync; }
	public long getLastMBusCall() { return lastMBusCall; }
	public void setLastMBusCall(long lastMBusCall) { this.lastMBusCall = lastMBusCall; }
}
