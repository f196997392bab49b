/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): one row of
 * a data package: a time and values for channels 1, 2, ... in order (add) or for given channel
 * numbers (addValue).
 */
package frontoffice.Database.Communication;

import java.util.ArrayList;

public class DataPackageRow {

	private final long time;
	private int period = -1;
	private final ArrayList<Integer> channelNrs = new ArrayList<Integer>();
	private final ArrayList<Double> values = new ArrayList<Double>();

	DataPackageRow(long time) {
		this.time = time;
	}

	public void add(double value) {
		addValue(values.size() + 1, value);
	}

	public void add(int value) {
		add((double) value);
	}

	public void addValue(int channelNr, double value) {
		channelNrs.add(channelNr);
		values.add(value);
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public long getTime() {
		return time;
	}

	/** The period of this row (seconds); unset (-1) means the package's. */
	public int getPeriod() {
		return period;
	}

	public int size() {
		return values.size();
	}

	public int getChannelNr(int index) {
		return channelNrs.get(index);
	}

	public double getValue(int index) {
		return values.get(index);
	}
}
