package torronex.Gui.Device.AD08.Chart;

import torronex.Device.AD08.AD08Data;
import torronex.Device.AD08.AD08SubChannel;
import torronex.Gui.Device.EABox2.Chart.ChartDataSource;
import torronex.Gui.Device.EABox2.Chart.IChartSourceHandler;
import torronex.Tools.DateValue;

import java.util.ArrayList;

/**
 * Holds the curves of an AD08 chart (one per AD08SubChannel) and tells its listeners when they
 * change. It is the EA-Box 2 handler for the AD08 sub-channels, so that the EA-Box 2
 * DateValueChart draws it.
 */
public class ChartSourceHandler extends torronex.Gui.Device.EABox2.Chart.ChartSourceHandler {

	ArrayList<ChartDataSource> sources = new ArrayList<ChartDataSource>();
	ArrayList<IChartSourceHandler> listeners = new ArrayList<IChartSourceHandler>();

	public ChartSourceHandler() {
	}

	@Override
	public void addListener(IChartSourceHandler listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public synchronized Iterable<ChartDataSource> chartDataSources() {
		return new ArrayList<ChartDataSource>(sources);
	}

	/** The earliest start of the curves' ranges, 0 without curves. */
	@Override
	public synchronized long getMinTime() {
		long t = 0;
		for (ChartDataSource c : sources) {
			if (t == 0 || c.getFrom() < t) t = c.getFrom();
		}
		return t;
	}

	/** The latest end of the curves' ranges, 0 without curves. */
	@Override
	public synchronized long getMaxTime() {
		long t = 0;
		for (ChartDataSource c : sources) {
			if (c.getTill() > t) t = c.getTill();
		}
		return t;
	}

	@Override
	public void add(Object subChannel, long from, long till, String title, String xLabel, String unit) {
		if (subChannel instanceof AD08SubChannel) {
			synchronized (this) {
				sources.add(new AD08ChartDataSource((AD08SubChannel) subChannel, from, till, title, xLabel, unit));
			}
			fireChanged();
		}
	}

	@Override
	public void changeTime(long from, long till) {
		synchronized (this) {
			for (ChartDataSource c : sources) {
				c.changeTime(from, till);
			}
		}
		fireChanged();
	}

	@Override
	public void clear() {
		synchronized (this) {
			sources.clear();
		}
		fireChanged();
	}

	void fireChanged() {
		for (IChartSourceHandler l : new ArrayList<IChartSourceHandler>(listeners)) {
			l.chartSourceHandlerChanged();
		}
	}

	/**
	 * One curve: the values of an AD08 sub-channel from from till till, with their minimum,
	 * maximum and sum (Double.MAX_VALUE as minimum when there are none).
	 */
	static class AD08ChartDataSource extends ChartDataSource {
		AD08SubChannel subChannel = null;
		long from = 0;
		long till = 0;
		ArrayList<DateValue> values = new ArrayList<DateValue>();
		double minValue = Double.MAX_VALUE;
		double maxValue = -Double.MAX_VALUE;
		double sum = 0;

		AD08ChartDataSource(AD08SubChannel subChannel, long from, long till, String title, String xLabel, String unit) {
			super(null, from, till, title, xLabel, unit);
			this.subChannel = subChannel;
			changeTime(from, till);
		}

		/** Loads the values again for the new range (not yet while the super class is built). */
		@Override
		public void changeTime(long from, long till) {
			if (subChannel == null) return;
			this.from = from;
			this.till = till;
			ArrayList<DateValue> list = new ArrayList<DateValue>();
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;
			double s = 0;
			for (AD08Data d : subChannel.data(from, till)) {
				double v = subChannel.getValue(d);
				list.add(new DateValue(d.getTime(), v));
				min = Math.min(min, v);
				max = Math.max(max, v);
				s += v;
			}
			values = list;
			minValue = min;
			maxValue = max;
			sum = s;
		}

		@Override
		public double getMinValue() {
			return minValue;
		}

		@Override
		public double getMaxValue() {
			return maxValue;
		}

		@Override
		public double getSum() {
			return sum;
		}

		@Override
		public long getFrom() {
			return from;
		}

		@Override
		public long getTill() {
			return till;
		}

		@Override
		public ArrayList<DateValue> values() {
			return values;
		}
	}
}
