/*
 * Stands in for the FrontOffice database library (frontoffice.Database): the connection to one
 * database, built from the settings the caller passes. No server is contacted: it works on the
 * database kept under the work folder (DBStore).
 */
package frontoffice.Database;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.Computer;
import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobRequest;

public class DBFactory {

	/** Name of the location that takes devices without an address. */
	static final String DEFAULT_LOCATION = "Standard";

	private static final AtomicInteger synStores = new AtomicInteger();

	private final String host;
	private final String instance;
	private final String user;
	private final DBStore store;
	private volatile boolean closed = false;

	DBFactory(String host, String instance, String user) {
		this.host = host;
		this.instance = instance;
		this.user = user;
		this.store = DBStore.get();
	}

	public DBStore getStore() {
		return store;
	}

	public Job createJob() {
		return new Job(this);
	}

	public Computer createComputer() {
		return new Computer(this);
	}

	/** The computer stored with this name (case ignored) and IP, or null. */
	public Computer findComputer(String name, String ip) {
		return store.first(Computer.class, this,
				c -> name != null && name.equalsIgnoreCase(c.getName()) && (ip == null || ip.equals(c.getIP())), null);
	}

	/** The computer of this host; it is stored when the database does not know it yet. */
	public Computer getComputer() throws RemoteException, DBException, SQLException {
		InetAddress a;
		try {
			a = Toolbox.getHost();
		} catch (UnknownHostException e) {
			throw new SQLException(e);
		}
		Computer c = findComputer(a.getHostName(), a.getHostAddress());
		if (c == null) {
			c = createComputer();
			c.setName(a.getHostName());
			c.setIP(a.getHostAddress());
			c.store();
		}
		return c;
	}

	public DeviceLocation createDeviceLocation() {
		return new DeviceLocation(this);
	}

	public DeviceLocation findDeviceLocation(String name) {
		return store.first(DeviceLocation.class, this, l -> name != null && name.equals(l.getName()), null);
	}

	/** The location of devices without an address; it is stored on first use. */
	public DeviceLocation getDefaultDeviceLocation() throws RemoteException, DBException, SQLException {
		DeviceLocation l = findDeviceLocation(DEFAULT_LOCATION);
		if (l == null) {
			l = createDeviceLocation();
			l.setName(DEFAULT_LOCATION);
			l.store();
		}
		return l;
	}

	public DBObjectList<DeviceLocation> deviceLocations() {
		return store.select(DeviceLocation.class, this, null, Comparator.comparing(l -> String.valueOf(l.getName())));
	}

	public Device findDevice(String name) {
		return store.first(Device.class, this, d -> name != null && name.equals(d.getName()), null);
	}

	public DBObjectList<JobRequest> jobRequests() {
		return store.select(JobRequest.class, this, null, Comparator.comparingLong(JobRequest::getTimeStamp));
	}

	/** The requests of this type in this status (1 waiting, 2 running, 3 done, 4 failed), oldest first. */
	public DBObjectList<JobRequest> jobRequests(int type, int status) {
		return store.select(JobRequest.class, this, r -> r.getType() == type && r.getStatus() == status,
				Comparator.comparingLong(JobRequest::getTimeStamp));
	}

	/**
	 * Stores each row of the package as a data set of its device: the values go to the channels
	 * in their order (or to the numbers given), corrected by the channel's offset and factor. The
	 * newest row also becomes the device's current values (DataSet.storeAsLastData). Rows whose time
	 * is stored already are left out; then a DBException UNIQUE tells of them.
	 */
	public void storeDataPackage(DataPackage dataPackage) throws RemoteException, DBException, SQLException {
		synStores.incrementAndGet();
		try {
			Device device = dataPackage.getDevice();
			HashMap<Integer, Channel> channels = new HashMap<Integer, Channel>();
			for (Channel c : device.channels()) channels.putIfAbsent(c.getChannelNr(), c);
			DBException duplicate = null;
			DataSet newest = null;
			for (DataPackageRow row : dataPackage.rows()) {
				DataSet dataSet = device.createDataSet();
				dataSet.setTimeStamp(row.getTime());
				int period = row.getPeriod() >= 0 ? row.getPeriod()
						: (dataPackage.getPeriod() >= 0 ? dataPackage.getPeriod() : device.getPeriod());
				dataSet.setPeriod(period);
				for (int i = 0; i < row.size(); i++) {
					int nr = row.getChannelNr(i);
					double value = row.getValue(i);
					ChannelData data = dataSet.createChannelData(nr);
					data.setValue(value);
					Channel channel = channels.get(nr);
					data.setCorrectedValue(channel == null ? value : (value + channel.getOffset()) * channel.getFactor());
				}
				try {
					dataSet.store();
				} catch (DBException e) {
					if (e.getID() != DBException.UNIQUE) throw e;
					duplicate = e;
				}
				if (newest == null || dataSet.getTimeStamp() >= newest.getTimeStamp()) newest = dataSet;
			}
			if (newest != null && newest.getTimeStamp() >= device.getLastTimeStampFromLastData()) {
				newest.storeAsLastData();
			}
			if (duplicate != null) throw duplicate;
		} finally {
			synStores.decrementAndGet();
		}
	}

	/** True while a data package is being stored. */
	public static boolean isSynStoreActive() {
		return synStores.get() > 0;
	}

	public DBObjectList<Medium> mediums() {
		return Medium.list(this);
	}

	public Medium getMedium(int type) {
		return Medium.get(this, type);
	}

	public boolean isValid() {
		return !closed;
	}

	/** Answers as long as the connection is open. */
	public boolean getAutoCommit() throws DBException {
		if (closed) throw new DBException(DBException.NO_CONNECTION, "connection closed: " + host + " " + instance + " " + user);
		return true;
	}

	public void closeAllConnections() {
		closed = true;
	}
}
