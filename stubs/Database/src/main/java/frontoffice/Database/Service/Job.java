/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Service): the reading job
 * of a device: when it runs (period 1 day, 2 week, 3 month, 4 interval of hour and minute), on
 * which computer, and its log.
 */
package frontoffice.Database.Service;

import java.util.Comparator;

import frontoffice.Database.Communication.Computer;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;

public class Job extends DBObject {

	private static final long serialVersionUID = 1L;

	private long deviceID;
	private long computerID;
	private String name;
	private String description;
	private int type;
	private int period;
	private int day;
	private int hour;
	private int minute;
	private int tryCount;
	private long lastTime;
	private long nextTime;
	private long validTill;
	private boolean active;

	private transient Device device;
	private transient Computer computer;
	private transient DBObjectList<JobLog> jobLogs;

	public Job(DBFactory factory) {
		super(factory);
	}

	@Override
	protected void beforeStore() {
		deviceID = ref(device, deviceID);
		computerID = ref(computer, computerID);
	}

	/** The jobs of the device with this type (0: of any type), oldest first. */
	public static DBObjectList<Job> getAll(int type, Device device) {
		DBFactory f = device.getDBFactory();
		return f.getStore().select(Job.class, f,
				j -> device.getid() > 0 && j.deviceID == device.getid() && (type == 0 || j.type == type),
				Comparator.comparingLong(Job::getid));
	}

	/** The job of the device with this type (0: of any type), or null. */
	public static Job get(Device device, int type) {
		DBObjectList<Job> l = getAll(type, device);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	public Device getDevice() {
		if (device == null && deviceID > 0) device = factory.getStore().get(Device.class, factory, deviceID);
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
		this.deviceID = device == null ? 0 : device.getid();
	}

	public Computer getComputer() {
		if (computer == null && computerID > 0) computer = factory.getStore().get(Computer.class, factory, computerID);
		return computer;
	}

	public void setComputer(Computer computer) {
		this.computer = computer;
		this.computerID = computer == null ? 0 : computer.getid();
	}

	/** The log of this job, newest first. */
	public DBObjectList<JobLog> jobLogsDesc() {
		if (jobLogs == null) {
			jobLogs = factory.getStore().select(JobLog.class, factory, l -> getid() > 0 && l.jobID() == getid(),
					Comparator.comparingLong(JobLog::getTimeStamp).reversed());
		}
		return jobLogs;
	}

	/** Forgets what was read through this job (its log), so that it is read again. */
	public void reset() {
		jobLogs = null;
	}

	@Override
	protected void reloaded() {
		device = null;
		computer = null;
		jobLogs = null;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public void setType(int type) { this.type = type; }
	public int getPeriod() { return period; }
	public void setPeriod(int period) { this.period = period; }
	public int getDay() { return day; }
	public void setDay(int day) { this.day = day; }
	public int getHour() { return hour; }
	public void setHour(int hour) { this.hour = hour; }
	public int getMinute() { return minute; }
	public void setMinute(int minute) { this.minute = minute; }
	public int getTryCount() { return tryCount; }
	public void setTryCount(int tryCount) { this.tryCount = tryCount; }
	public long getLastTime() { return lastTime; }
	public void setLastTime(long lastTime) { this.lastTime = lastTime; }
	public long getNextTime() { return nextTime; }
	public void setNextTime(long nextTime) { this.nextTime = nextTime; }
	public long getValidTill() { return validTill; }
	public void setValidTill(long validTill) { this.validTill = validTill; }
	public boolean isActive() { return active; }
	public void setIsActive(boolean active) { this.active = active; }
}
