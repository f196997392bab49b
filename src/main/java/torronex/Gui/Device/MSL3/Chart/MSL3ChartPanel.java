/*
 * Plots the analog and power values the device model holds as time series in a JFreeChart, one
 * series per channel that has values. dataset is the one collection behind the chart: init empties
 * and refills it from device.analogValues and device.powerValues, and addSeries turns each list of
 * time and value pairs into a series. The start toggle creates a Swing timer whose ticks call
 * start(readers()), and removeListener stops that timer when the panel is dropped.
 */
package torronex.Gui.Device.MSL3.Chart;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3AnalogValueReader;
import torronex.Device.MSL3.Reader.MSL3PowerReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.RTIntField;
import torronex.Gui.Device.MSL3.MSL3BasicPanel;
import torronex.Gui.Device.MSL3.MSL3InputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.Timer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Chart of the analog and power values of an MSL 3 read in this session: "lesen" reads them
 * once, "start" every n seconds until "stopp". One line per analog input (named as configured)
 * and per power channel that has values.
 */
public class MSL3ChartPanel extends MSL3BasicPanel {

	private static final long serialVersionUID = 1L;
	public static ResourceBundle res = MSL3InputPanel.res;
	/**
	 * Shared by the chart built in jbInitForm and by init, so refilling it updates the existing
	 * chart without building a new one.
	 */
	TimeSeriesCollection dataset = new TimeSeriesCollection();
	ChartPanel chartPanel = null;
	JToggleButton jTStart = new JToggleButton();
	/**
	 * Interval between timed reads in seconds, bounded 1 to 3600 and set to 10 in jbInitForm.
	 */
	RTIntField jTFSeconds = new RTIntField(1, 3600);
	/**
	 * Null until the toggle is first selected; each selection creates a new timer.
	 */
	Timer timer = null;

	public MSL3ChartPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return res.getString("diagramm");
	}

	protected boolean canWrite() {
		return false;
	}

	protected void jbInitForm() throws Exception {
		// No title, then the time and value axis labels; the flags turn on the legend and tooltips
		// and leave URLs off.
		JFreeChart chart = ChartFactory.createTimeSeriesChart(null, res.getString("zeit"), res.getString("wert"), dataset, true, true,
				false);
		chartPanel = new ChartPanel(chart);
		chartPanel.setPreferredSize(new Dimension(800, 420));
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(chartPanel, BorderLayout.CENTER);
		jTStart.setText(res.getString("start"));
		jTStart.addActionListener(new MSL3ChartPanel_jTStart_actionAdapter(this));
		jTFSeconds.setColumns(4);
		jTFSeconds.setValue(10);
		buttonPanel.add(jTStart);
		buttonPanel.add(jTFSeconds);
		buttonPanel.add(new JLabel(res.getString("sek_")));
	}

	/** Draws the values the device holds. */
	public void init() {
		// Starts from an empty collection so each call shows every channel's values once.
		dataset.removeAllSeries();
		for (int i = 0; i < device.getAnalogCount(); i++) {
			String name = device.getAnalogInput().getChannelName()[i];
			// An input with a null or empty name is labelled by its number, so the third such
			// input becomes A3.
			addSeries(name == null || name.length() == 0 ? "A" + (i + 1) : name, device.analogValues(i));
		}
		for (int i = 0; i < device.getPower().length; i++) {
			addSeries(res.getString("leistung") + " " + (i + 1), device.powerValues(i));
		}
	}

	void addSeries(String name, ArrayList<long[]> values) {
		// A channel with no values gets no series and no legend entry.
		if (values.size() == 0) return;
		// The suffix is the number of series already added, so two channels with the same name
		// still get distinct keys, such as Temp (0) and Temp (1).
		TimeSeries series = new TimeSeries(name + " (" + dataset.getSeriesCount() + ")");
		for (long[] v : values) {
			// v[0] is the time in milliseconds and v[1] the value; a second value in the same
			// millisecond replaces the first.
			series.addOrUpdate(new Millisecond(new Date(v[0])), v[1]);
		}
		dataset.addSeries(series);
	}

	protected boolean showsChange(int type) {
		return type == 1000 || type == 1013;
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3AnalogValueReader(device));
		list.add(new MSL3PowerReader(device));
		return list;
	}

	public void jTStart_actionPerformed(ActionEvent e) {
		if (jTStart.isSelected()) {
			jTStart.setText(res.getString("stopp"));
			// Math.max keeps the interval at least one second; with an initial delay of 0 the
			// first read runs at once, not after one interval.
			timer = new Timer(Math.max(1, jTFSeconds.getInt()) * 1000, new MSL3ChartPanel_timer_actionAdapter(this));
			timer.setInitialDelay(0);
			timer.start();
		} else {
			jTStart.setText(res.getString("start"));
			if (timer != null) timer.stop();
		}
	}

	public void timer_actionPerformed(ActionEvent e) {
		// Ticks that arrive while jBRead is disabled are dropped, not queued, so they cannot pile
		// up behind a running read.
		if (jBRead.isEnabled()) start(readers());
	}

	public void removeListener() {
		super.removeListener();
		// Stopping the timer here keeps it from firing reads after the panel is removed.
		if (timer != null) timer.stop();
	}
}

/**
 * Forwards clicks on the start toggle to jTStart_actionPerformed.
 */
class MSL3ChartPanel_jTStart_actionAdapter implements ActionListener {
	private MSL3ChartPanel adaptee;

	MSL3ChartPanel_jTStart_actionAdapter(MSL3ChartPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jTStart_actionPerformed(e);
	}
}

/**
 * Forwards each timer tick to timer_actionPerformed.
 */
class MSL3ChartPanel_timer_actionAdapter implements ActionListener {
	private MSL3ChartPanel adaptee;

	MSL3ChartPanel_timer_actionAdapter(MSL3ChartPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.timer_actionPerformed(e);
	}
}
