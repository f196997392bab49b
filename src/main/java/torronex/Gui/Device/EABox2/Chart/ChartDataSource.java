/*
 * Holds one chart curve. The constructor stores the labels and calls changeTime, which loads the
 * sub-channel's data for the range and turns each record into a time and value pair through the
 * sub-channel. In the same pass it computes the minimum, maximum and sum, and the getters hand out
 * these results until the next changeTime.
 */
package torronex.Gui.Device.EABox2.Chart;

import torronex.Device.EABox2.EABox2Data;
import torronex.Device.EABox2.EABox2SubChannel;
import torronex.Tools.DateValue;

import java.util.ArrayList;

/**
 * One curve of the chart: the values of a sub-channel from from till till, with their minimum,
 * maximum and sum (Double.MAX_VALUE as minimum when there are none).
 */
public class ChartDataSource {

	EABox2SubChannel subChannel = null;
	long from = 0;
	long till = 0;
	String title = null;
	String xLabel = null;
	String unit = null;
	ArrayList<DateValue> values = new ArrayList<DateValue>();
	double minValue = Double.MAX_VALUE;
	/**
	 * Starts below every value, so the first value replaces it; with no data it stays at
	 * -Double.MAX_VALUE.
	 */
	double maxValue = -Double.MAX_VALUE;
	double sum = 0;

	public ChartDataSource(EABox2SubChannel subChannel, long from, long till, String title, String xLabel, String unit) {
		this.subChannel = subChannel;
		this.title = title;
		this.xLabel = xLabel;
		this.unit = unit;
		changeTime(from, till);
	}

	/** Loads the values again for the new range. */
	public void changeTime(long from, long till) {
		this.from = from;
		this.till = till;
		ArrayList<DateValue> list = new ArrayList<DateValue>();
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		double s = 0;
		// For the values 3, 1 and 4 the loop gives a minimum of 1, a maximum of 4 and a sum of 8.
		for (EABox2Data d : subChannel.data(from, till)) {
			double v = subChannel.getValue(d);
			list.add(new DateValue(d.getTime(), v));
			min = Math.min(min, v);
			max = Math.max(max, v);
			s += v;
		}
		// The fields are replaced only after the loop, so the list and its statistics always
		// belong to the same range.
		values = list;
		minValue = min;
		maxValue = max;
		sum = s;
	}

	public double getMinValue() {
		return minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public double getSum() {
		return sum;
	}

	public String getTitle() {
		return title;
	}

	public String getXLable() {
		return xLabel;
	}

	public String getYLable() {
		return unit;
	}

	public long getFrom() {
		return from;
	}

	public long getTill() {
		return till;
	}

	/**
	 * Returns the stored list itself, not a copy. changeTime replaces this list rather than
	 * changing it.
	 */
	public ArrayList<DateValue> values() {
		return values;
	}
}
