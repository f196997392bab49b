/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Service): one entry of a
 * job's log (type 1 error, 2 start, 3 ok, 10 connect, 11-24 dial results).
 */
package frontoffice.Database.Service;

import frontoffice.Database.DBObject;
import frontoffice.Database.Security.DBUser;

public class JobLog extends DBObject {

	private static final long serialVersionUID = 1L;

	private long jobID;
	private long dbUserID;
	private long timeStamp;
	private String name;
	private String description;
	private int type;
	private long connectTime;
	private long transferredBytes;
	private String message;

	private transient Job job;

	public JobLog(Job job) {
		super(job.getDBFactory());
		this.job = job;
	}

	@Override
	protected void beforeStore() {
		jobID = ref(job, jobID);
	}

	long jobID() {
		return jobID;
	}

	public void setDBUser(DBUser dbUser) {
		this.dbUserID = dbUser == null ? 0 : dbUser.getid();
	}

	public long getTimeStamp() { return timeStamp; }
	public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
	public void setName(String name) { this.name = name; }
	public void setDescription(String description) { this.description = description; }
	public void setType(int type) { this.type = type; }
	public void setConnectTime(long connectTime) { this.connectTime = connectTime; }
	public void setTransferredBytes(long transferredBytes) { this.transferredBytes = transferredBytes; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
}
