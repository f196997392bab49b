/*
 * Draws one interval period as a live chart. setValue stores each per-second sample in a map keyed
 * by its second and mirrors it into the work series, which is drawn as a filled area. setMax and
 * setTrend each move the end point of their own line series to the period's last second and
 * relabel it. createChart runs once from the constructor and must finish before any setter,
 * because every setter uses xyplot and the series fields. A sample whose second is lower than the
 * previous one starts a new period and clears the chart. calcTrend derives the trend from the same
 * map and passes it to setTrend.
 */
package torronex.Gui.Device.OptoLog.Online;

import torronex.Debug;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Gui.Device.OptoLog.SecValue;
import torronex.Tools.Toolbox;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class FreeChart extends JPanel {

	private static final long serialVersionUID = 3885053262171730922L;
	JFreeChart jfreechart = null;
	XYPlot xyplot = null;
	NumberAxis secAxis = null;
	boolean noData = true;
	XYSeries workSeries = null;
	XYSeries maxSeries = null;
	XYSeries trendSeries = null;
	BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * Kept so setValue can offset its label and setTrend can test for an overlapping label.
	 */
	double max = 0.0;
	double trend = 0.0;
	/**
	 * One SecValue per second of the period; a repeated second updates the stored object in place.
	 */
	HashMap<Integer, SecValue> map = new HashMap<Integer, SecValue>();
	XYTextAnnotation xytextannotation = null;
	XYTextAnnotation xytrendannotation = null;
	XYTextAnnotation annotation = null;
	ValueMarker valuemarker = null;
	/**
	 * The second of the previous sample; a smaller incoming second marks the start of a new
	 * period.
	 */
	int oldTime = 0;
	/**
	 * Period length in seconds, set by the constructor from the interval in minutes (15 min gives
	 * 900). It is the x of the max and trend end points and the upper bound of the tick units.
	 */
	Integer PERIOD_SEC = 900;
	OptoLogDevice device = null;
	
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.OptoLog.Res");

	public FreeChart(OptoLogDevice device) {
		this.device = device;
		// Must be set before createChart, whose tick-unit loop runs up to PERIOD_SEC.
		PERIOD_SEC = device.getInterval() * 60;
		setLayout(borderLayout1);
		createChart();
		// The qualified name selects JFreeChart's panel, because the simple name ChartPanel in
		// this package is a different class that takes a device.
		org.jfree.chart.ChartPanel chartpanel = new org.jfree.chart.ChartPanel(jfreechart, false);
		chartpanel.setPreferredSize(new Dimension(500, 300));
		chartpanel.setMouseZoomable(true, true);
		add(chartpanel, BorderLayout.CENTER);
	}

	public void setValue(SecValue value) {
		// An equal second does not reset. Example: oldTime 890, next sample at second 5, so the
		// chart is cleared and retitled for the next period.
		if (oldTime > value.getSec()) {
			clear();
			String title = getTitleText();
			jfreechart.setTitle(title);
		}
		oldTime = value.getSec();

		SecValue v = map.get(value.getSec());
		if(v == null) {
			v = value;
			map.put(v.getSec(), v);
		} else {
			v.setValue(value.getValue());
		}
		try {
			// Removing a second that is not yet in the series throws; the exception is swallowed
			// so a new second simply goes on to addOrUpdate.
			workSeries.remove(new Integer(v.getSec()));
		} catch (Exception e) {}
		workSeries.addOrUpdate(new Integer(v.getSec()), new Double(v.getValue()));
		if (annotation != null) {
			xyplot.removeAnnotation(annotation);
		}
		// The label sits at x = 50 s and is raised by max/30 above the value, so with max 300 it
		// is drawn 10 units above the point.
		annotation = new XYTextAnnotation("" + v.getValue(), 50, v.getValue()
				+ (max / 30));
		annotation.setFont(new Font("SansSerif", Font.PLAIN, 9));
		annotation.setRotationAngle(0.0D);
		xyplot.addAnnotation(annotation);

		// The crosshairs are not locked on data, so they stay exactly at the latest sample's
		// second and value instead of snapping to the nearest point.
		xyplot.setDomainCrosshairVisible(true);
		xyplot.setDomainCrosshairLockedOnData(false);

		xyplot.setRangeCrosshairVisible(false);
		xyplot.setDomainCrosshairValue(v.getSec());

		xyplot.setRangeCrosshairVisible(true);
		xyplot.setRangeCrosshairLockedOnData(false);
		xyplot.setRangeCrosshairValue(v.getValue());
	}

	/**
	 * Needs at least one sample: an empty map makes list.get(0) throw. The mean rise over the
	 * first sample of a straight line is reached at half the elapsed time. Samples 0 s=10, 60
	 * s=20, 120 s=30 give avg 10, deltaT 60, trend 10/60*900 = 150. A span of 0 s divides by
	 * zero and yields NaN or infinity.
	 */
	public double calcTrend() {
		ArrayList<SecValue> list = new ArrayList<SecValue>(map.values());
		sortByTime(list);
		SecValue first = list.get(0);
		SecValue last = list.get(list.size() - 1);
		double sum = 0;
		int count = 0;
		for (SecValue s : list) {
			count++;
			sum += s.getValue() - first.getValue();
		}
		double avg = sum / count;
		double deltaT = (last.getSec() - first.getSec()) / 2.0d;
		double trend = (avg / deltaT) * PERIOD_SEC;
		setTrend(trend);
		return trend;
	}

	/**
	 * Sorts ascending by second; equal seconds compare as equal.
	 */
	public static synchronized void sortByTime(ArrayList<SecValue> list) {

		Comparator<SecValue> myComparator = new Comparator<SecValue>() {
			public int compare(SecValue o1, SecValue o2) {
				int result = 0;
				result = o1.getSec() - o2.getSec();
				return result;
			}
		};

		Collections.sort(list, myComparator);
	}

	/**
	 * Clears only the samples; the max and trend points and their labels stay. oldTime returns to
	 * 0 so the next sample is not taken as another rollover.
	 */
	public void clear() {
		workSeries.clear();
		map.clear();
		oldTime = 0;
	}

	public void setMax(double max) {
		this.max = max;
		try {
			// The max series keeps its point at 0 from createMaxDataset, so after this the red
			// line runs from (0, 0) to (PERIOD_SEC, max).
			maxSeries.remove(PERIOD_SEC);
		} catch (Exception e) {
		}
		maxSeries.addOrUpdate(PERIOD_SEC, new Double(max));

		// Replaces the previous red label, which starts as the empty placeholder from createChart.
		xyplot.removeAnnotation(xytextannotation);
		xytextannotation = new XYTextAnnotation("" + max, 850, max);
		xytextannotation.setFont(new Font("SansSerif", Font.PLAIN, 9));
		xytextannotation.setPaint(Color.RED);
		xytextannotation.setRotationAngle(0.0D);
		xyplot.addAnnotation(xytextannotation);
	}

	public void setTrend(double trend) {
		this.trend = trend;
		try {
			trendSeries.remove(PERIOD_SEC);
		} catch (Exception e) {
		}
		// The trend series holds the origin plus this end point, so the blue line goes from (0, 0)
		// to the projected value.
		trendSeries.addOrUpdate(PERIOD_SEC, new Double(trend));

		// Check for overwriting the text
		double x = 850;
		double y = trend;

		xyplot.removeAnnotation(xytrendannotation);
		// If the trend is within about 2 % of max, its label is shifted down and left. Example:
		// max 300, trend 297: 302.94 > 300 and 291.06 < 300, so the label goes to (840, 291.06).
		if(trend*1.02 > max && trend*0.98 < max) {
			Debug.printerr("trend:"+trend+" "+max);
			y = y * 0.98d;
			x -= 10d;
		}
		xytrendannotation = new XYTextAnnotation("" + trend, x, y);
		xytrendannotation.setFont(new Font("SansSerif", Font.PLAIN, 9));
		xytrendannotation.setPaint(Color.BLUE);
		xytrendannotation.setRotationAngle(0.0D);
		xyplot.addAnnotation(xytrendannotation);
	}

	/**
	 * Starts flat at zero across the whole period; setMax later lifts the end point.
	 */
	private XYSeries createMaxDataset() {
		// Max series
		maxSeries = new XYSeries(res.getString("max"));
		maxSeries.add(0, 0d);
		maxSeries.add((device.getInterval() * 60), 0d);

		return maxSeries;
	}

	private XYSeries createWorkDataset() {
		// Work
		workSeries = new XYSeries(res.getString("arbeit"));
		return workSeries;
	}

	private XYSeries createTrendDataset() {
		// Trend
		trendSeries = new XYSeries(res.getString("trend"));
		trendSeries.add(0, 0d);
		return trendSeries;
	}

	private JFreeChart createChart() {
		// The max collection goes to the factory as the primary dataset, so it gets the factory's
		// default renderer at index 0, which is cast further down.
		XYSeriesCollection xyseriescollection = new XYSeriesCollection();
		xyseriescollection.addSeries(createMaxDataset());

		XYSeriesCollection trendXySeries = new XYSeriesCollection();
		trendXySeries.addSeries(createTrendDataset());
		
		XYSeriesCollection xyseriescollection2 = new XYSeriesCollection();
		xyseriescollection2.addSeries(createWorkDataset());
		String title = getTitleText();
		jfreechart = ChartFactory.createXYLineChart(title, // chart title
				res.getString("zeitmin"), // x axis label
				res.getString("leistung")+" ["+OptoLogDevice.unit+"]", // y axis label
				xyseriescollection, // data
				PlotOrientation.VERTICAL, true, // include legend
				true, // tooltips
				false // urls
		);

		xyplot = jfreechart.getXYPlot();
		// With zero margins the domain axis spans exactly the data range.
		xyplot.getDomainAxis().setLowerMargin(0d);
		xyplot.getDomainAxis().setUpperMargin(0d);
		
		xyplot.setDomainCrosshairVisible(true);

		// Empty placeholder labels, so the first setMax and setTrend have a label to remove.
		xytextannotation = new XYTextAnnotation("", 850, 15);
		xytextannotation.setFont(new Font("SansSerif", Font.PLAIN, 9));
		xytextannotation.setRotationAngle(0.0D);

		xytrendannotation = new XYTextAnnotation("", 850, 15);
		xytrendannotation.setFont(new Font("SansSerif", Font.PLAIN, 9));
		xytrendannotation.setRotationAngle(0.0D);

		xyplot.addAnnotation(xytextannotation);
		xyplot.addAnnotation(xytrendannotation);

		NumberAxis numberaxis = (NumberAxis) xyplot.getDomainAxis();
		numberaxis.setAutoRangeIncludesZero(false);
		
		TickUnits tickunits = new TickUnits();
		// Offers tick sizes in steps of 60 s up to the period (16 values for 900 s), so ticks fall
		// on whole minutes.
		for (int i = 0; i <= PERIOD_SEC; i = i + 60) {
			tickunits.add(new NumberTickUnit(i, new SecTick()));
		}
		numberaxis.setStandardTickUnits(tickunits);
		
		xyplot.setDomainAxis(numberaxis);

		// Relies on createXYLineChart installing an XYLineAndShapeRenderer at index 0.
		XYLineAndShapeRenderer xylineandshaperenderer = (XYLineAndShapeRenderer) xyplot
				.getRenderer(0);

		XYLineAndShapeRenderer trendrenderer = new XYLineAndShapeRenderer();
		xylineandshaperenderer.setSeriesPaint(0, Color.RED);
		trendrenderer.setSeriesPaint(0, Color.BLUE);

		trendrenderer.setDefaultShapesVisible(false);
		trendrenderer.setDefaultStroke(new BasicStroke(0.5f));
		xyplot.setDataset(1, trendXySeries);
		xyplot.setRenderer(1, trendrenderer);
		
		// The work samples go to dataset slot 2 and are drawn as a yellow area with a black
		// outline.
		XYAreaRenderer xyarearenderer = new XYAreaRenderer();
		xyplot.setDataset(2, xyseriescollection2);
		xyarearenderer.setSeriesPaint(0, Color.YELLOW);
		xyarearenderer.setDefaultOutlinePaint(Color.BLACK);
		xyarearenderer.setOutline(true);
		xyplot.setRenderer(2, xyarearenderer);
		
		return jfreechart;
	}

	/**
	 * Rounds the current time plus one minute down to a quarter hour (to the full hour when the
	 * interval is 60), then adds the interval. For example, 10:29 becomes 10:30, giving the span
	 * 10:30 to 10:45 for a 15-minute interval. Seconds are not cleared.
	 */
	public String getTitleText() {
		String ret = null;
		// Next quarter hour
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 1);
		int min = c.get(Calendar.MINUTE);
		if (min < 15 || device.getInterval() == 60) {
			min = 0;
		} else if (min < 30) {
			min = 15;
		} else if (min < 45) {
			min = 30;
		} else {
			min = 45;
		}
		c.set(Calendar.MINUTE, min);

		long from = c.getTimeInMillis();

		c.add(Calendar.MINUTE, device.getInterval());
		ret = Toolbox.getTimeString("dd.MM.yyyy HH:mm", from) + " - "
				+ Toolbox.getTimeString("dd.MM.yyyy HH:mm", c.getTimeInMillis());
		return ret;
	}

	/**
	 * Writes a JPEG at the panel's current size. Any failure is rethrown as a plain Exception
	 * carrying the path and the message but not the cause.
	 */
	public void store(String imageName) throws Exception {

		try {
			ChartUtils.saveChartAsJPEG(new File(imageName), jfreechart, getWidth(), getHeight());
		} catch (Exception ex) {
			throw new Exception("\nError: Image storing to '" + imageName
					+ "' failed: " + ex.getMessage());
		}
	}
}
