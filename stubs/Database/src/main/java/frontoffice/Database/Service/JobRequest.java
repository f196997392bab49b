/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Service): a request (placed
 * by the FrontOffice programs) to read a device for a time span now; status 1 waiting, 2 running,
 * 3 done, 4 failed.
 */
package frontoffice.Database.Service;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBObject;

public class JobRequest extends DBObject {

	private static final long serialVersionUID = 1L;

	private long deviceID;
	private int type;
	private int status;
	private long timeStamp;
	private long fromTime;
	private long tillTime;

	private JobRequest() {
		super(null);
	}

	public Device getDevice() {
		return factory.getStore().get(Device.class, factory, deviceID);
	}

	public int getType() { return type; }
	public int getStatus() { return status; }
	public long getTimeStamp() { return timeStamp; }
	public long getFromTime() { return fromTime; }
	public long getTillTime() { return tillTime; }
	public void setStatus(int status) { this.status = status; }
}
