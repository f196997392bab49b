/*
 * Holds one time stamp and its value array; getValueArray hands out the stored array itself, so
 * changes made to it show up in this row.
 */
package torronex.JSon.TCPConnector;

/**
 * One row of a JSON profile or current-value answer: its time and one value per channel.
 */
public class TimeData {
	long time;
	double[] values;

	public TimeData(long time, double[] values) {
		this.time = time;
		this.values = values;
	}

	public long getTime() {
		return time;
	}

	public double[] getValueArray() {
		return values;
	}
}
