/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): rows of
 * values of a device, stored together by DBFactory.storeDataPackage.
 */
package frontoffice.Database.Communication;

import java.util.ArrayList;

public class DataPackage {

	private final Device device;
	private int period = -1;
	private final ArrayList<DataPackageRow> rows = new ArrayList<DataPackageRow>();

	private DataPackage(Device device) {
		this.device = device;
	}

	public static DataPackage create(Device device) {
		return new DataPackage(device);
	}

	public Device getDevice() {
		return device;
	}

	/** The period of the rows (seconds); unset (-1) means the device's period. */
	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public DataPackageRow createRow(long time) {
		DataPackageRow row = new DataPackageRow(time);
		rows.add(row);
		return row;
	}

	public ArrayList<DataPackageRow> rows() {
		return rows;
	}
}
