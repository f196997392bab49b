/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): the
 * clearing values of a device for one month.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBObject;

public class ClearingSet extends DBObject {

	private static final long serialVersionUID = 1L;

	private long deviceID;
	private int year;
	private int month;

	private transient Device device;

	ClearingSet(Device device, int year, int month) {
		super(device.getDBFactory());
		this.device = device;
		this.year = year;
		this.month = month;
	}

	@Override
	protected void beforeStore() {
		deviceID = ref(device, deviceID);
	}

	long deviceID() {
		return deviceID;
	}

	int getYear() { return year; }
	int getMonth() { return month; }

	public ClearingData createClearingData() {
		return new ClearingData(this);
	}
}
