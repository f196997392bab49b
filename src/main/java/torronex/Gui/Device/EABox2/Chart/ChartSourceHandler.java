/*
 * Keeps the list of chart curves behind the handler's own lock and notifies registered listeners
 * after each add, range change or clear. Readers get copies of the list, and notification runs
 * after the lock is released, so a listener can call back into the synchronized getters.
 */
package torronex.Gui.Device.EABox2.Chart;

import torronex.Device.EABox2.EABox2SubChannel;

import java.util.ArrayList;

/**
 * Holds the curves of a chart and tells its listeners when they change.
 */
public class ChartSourceHandler {

	ArrayList<ChartDataSource> sources = new ArrayList<ChartDataSource>();
	ArrayList<IChartSourceHandler> listeners = new ArrayList<IChartSourceHandler>();

	public ChartSourceHandler() {
	}

	public void addListener(IChartSourceHandler listener) {
		// A listener that is already in the list, as judged by equals, is not added again.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized Iterable<ChartDataSource> chartDataSources() {
		return new ArrayList<ChartDataSource>(sources);
	}

	/** The earliest start of the curves' ranges, 0 without curves. */
	public synchronized long getMinTime() {
		long t = 0;
		for (ChartDataSource c : sources) {
			// 0 stands for "not set yet", so the first curve's start is taken; for starts 500 and
			// 200 the result is 200.
			if (t == 0 || c.getFrom() < t) t = c.getFrom();
		}
		return t;
	}

	/** The latest end of the curves' ranges, 0 without curves. */
	public synchronized long getMaxTime() {
		long t = 0;
		for (ChartDataSource c : sources) {
			if (c.getTill() > t) t = c.getTill();
		}
		return t;
	}

	public void add(Object subChannel, long from, long till, String title, String xLabel, String unit) {
		// Objects of any other type are ignored, and the listeners are not notified.
		if (subChannel instanceof EABox2SubChannel) {
			synchronized (this) {
				sources.add(new ChartDataSource((EABox2SubChannel) subChannel, from, till, title, xLabel, unit));
			}
			fireChanged();
		}
	}

	public void changeTime(long from, long till) {
		synchronized (this) {
			// All curves get the same range, and each one reloads its values while the lock is
			// held.
			for (ChartDataSource c : sources) {
				c.changeTime(from, till);
			}
		}
		fireChanged();
	}

	public void clear() {
		synchronized (this) {
			sources.clear();
		}
		fireChanged();
	}

	void fireChanged() {
		// Iterates a copy, so a listener may register further listeners while it is being
		// notified.
		for (IChartSourceHandler l : new ArrayList<IChartSourceHandler>(listeners)) {
			l.chartSourceHandlerChanged();
		}
	}
}
