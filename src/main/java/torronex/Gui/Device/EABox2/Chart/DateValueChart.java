/*
 * Shows measurement series as a zoomable JFreeChart time-series chart inside a Swing panel and can
 * save it as a JPEG or print it. Series are grouped by unit: map holds one TimeSeriesCollection
 * per upper-cased unit, and mapR holds the index of the renderer and range axis that unit uses.
 * The first unit added takes over the collection and left axis built in createChart, and each
 * further unit gets its own axis on the right. When bound to a ChartSourceHandler, a change
 * notification clears the chart and rebuilds every series from the handler's data sources.
 */
package torronex.Gui.Device.EABox2.Chart;

import torronex.Tools.DateValue;
import torronex.Tools.FOFormat;
import torronex.Tools.Toolbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class DateValueChart extends JPanel implements IChartSourceHandler {
	
	int NO_SUCH_PAGE = java.awt.print.Printable.NO_SUCH_PAGE;
	int PAGE_EXISTS = java.awt.print.Printable.PAGE_EXISTS;

	private static final long serialVersionUID = -3858264809953145386L;
	protected boolean stack = false;
	protected ArrayList<Object> sourceObjectList = null;
	ChartSourceHandler chartSourceHandler = null;
	
	
	JFreeChart jfreechart = null;
	XYPlot xyplot = null;
	boolean noData = true;
	/**
	 * Keys are upper-case units, so "v" and "V" share one collection; createChart seeds the first
	 * entry under "KW".
	 */
	HashMap<String, TimeSeriesCollection> map = new HashMap<String, TimeSeriesCollection>();
	/**
	 * Maps an upper-case unit to the index of the dataset, renderer and range axis it is drawn
	 * with; 0 is the axis created by createChart.
	 */
	HashMap<String, Integer> mapR = new HashMap<String, Integer>();
	/**
	 * Counts the series coloured by the factor version of addValues across all units; it picks
	 * both the colour and the renderer series index whose paint is set.
	 */
	int coloredLineNumber = 0;
	XYItemRenderer renderer = null;
	/**
	 * Index of the most recently created range axis; createAxis advances it before adding an axis.
	 */
	int currentAxis = 0;
	BorderLayout borderLayout1 = new BorderLayout();
	boolean zeroLine = false;
	long firstDate = 0;
	String title = null;
	ChartPanel chartpanel = null;
	/** 
	 * wenn true, dann wird zum Namen Min, Max und Summe in der Legende angezeigt
	 */
	boolean minMaxEnabled = true;
	
	
	


	private static Color CHART_COLORS[] = { Color.BLUE, Color.RED,
			Color.GREEN, Color.CYAN, Color.MAGENTA, Color.ORANGE, Color.pink,
			Color.GRAY, };

	/**
	 * createChart must run before the ChartPanel is built, because the panel wraps the chart it
	 * creates.
	 */
	public DateValueChart(boolean zeroLine, String title) {
		this.zeroLine = zeroLine;
		this.title = title;
		setLayout(borderLayout1);
		createChart();
		chartpanel = new ChartPanel(jfreechart, false);
		chartpanel.setPreferredSize(new java.awt.Dimension(500, 300));
		chartpanel.setMouseZoomable(true, true);
		add(chartpanel, BorderLayout.CENTER);

	}

	private void createChart() {

		// The dataset is registered under the placeholder unit "KW" at index 0;
		// getTimeseriescollection re-keys it to the first real unit requested.
		String unit = "KW";
		TimeSeriesCollection timeseriescollection = new TimeSeriesCollection();
		map.put(unit, timeseriescollection);
		mapR.put(unit, 0);

		// The flags after the dataset turn on the legend and tooltips and leave URLs off.
		jfreechart = ChartFactory.createTimeSeriesChart("", "Zeit", unit,
				timeseriescollection, true, true, false);

		if (title != null)
			jfreechart.setTitle(title);
		jfreechart.setBackgroundPaint(java.awt.Color.white);
		xyplot = (XYPlot) jfreechart.getPlot();
		xyplot.setBackgroundPaint(java.awt.Color.white);
		xyplot.setDomainGridlinePaint(java.awt.Color.black);
		xyplot.setRangeGridlinePaint(java.awt.Color.black);
		xyplot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
		xyplot.setDomainCrosshairVisible(true);
		xyplot.setRangeCrosshairVisible(true);
		xyplot.setRangeZeroBaselineVisible(true);
		renderer = xyplot.getRenderer();
		for (int i = 0; i < DateValueChart.CHART_COLORS.length; i++) {
		}

		NumberAxis numberaxis = (NumberAxis) xyplot.getRangeAxis();
		// With zeroLine true the auto-ranged axis always reaches 0; with false it fits only the
		// data.
		numberaxis.setAutoRangeIncludesZero(zeroLine);

	}



	public void addValues(String title, String unit, ArrayList<DateValue> list) {
		TimeSeries timeseries = null;
		timeseries = new TimeSeries(title);	
		
		
		// A sample whose millisecond is already in the series makes TimeSeries.add throw; the
		// exception is printed and only that sample is dropped.
		for (DateValue t : list) {
			try {
				timeseries.add(new FixedMillisecond(new Date(t.getTime())),t.getValue());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		timeseries.setDomainDescription(title);
		// No paint is set here, so the series is drawn with the renderer's own default paint for
		// its position.
		getTimeseriescollection(unit).addSeries(timeseries);
	}

	/**
	 * When the value changes, inserts the new value 1000 ms after the previous sample, so the line
	 * steps instead of sloping. Samples (0 s, 5) and (10 s, 7) give 0 s:5, 1 s:7, 10 s:7. If
	 * samples are exactly 1000 ms apart, no step point is added.
	 */
	public void addValuesStairs(String title, String unit, ArrayList<DateValue> list) {
		TimeSeries timeseries = null;
		timeseries = new TimeSeries(title);	
		double lastValue=Double.NaN;
		long  lastTime=0;
		for (DateValue t : list) {
			try {				
				// NaN in lastValue marks the first sample, so no step point can come before it.
				if ( !Double.isNaN(lastValue) &&  t.getValue()!=lastValue && lastTime+1000 != t.getTime() ) 
					timeseries.add(new FixedMillisecond(new Date(lastTime+1000)),t.getValue());
				timeseries.add(new FixedMillisecond(new Date(t.getTime())),t.getValue());
				lastValue=t.getValue();
				lastTime = t.getTime();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		timeseries.setDomainDescription(title);
		getTimeseriescollection(unit).addSeries(timeseries);
	}

	public void addValues(String title, String unit, double factor, ArrayList<DateValue> list) {

		TimeSeries timeseries = null;
		timeseries = new TimeSeries(title);		
		for (DateValue t : list) {
			try {
				timeseries.add(new FixedMillisecond(new Date(t.getTime())),t.getValue() * factor);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		timeseries.setDomainDescription(title);
		 
		// This call must come before the renderer lookup below, because it is what puts the unit
		// into mapR; a unit missing from mapR would make the Integer unboxing fail.
		TimeSeriesCollection timeSeriesCollection = getTimeseriescollection(unit);
		 
		// Colours cycle through CHART_COLORS: the ninth coloured series (coloredLineNumber 8) gets
		// index 0, blue again. The paint is set on the unit's renderer before the series is added.
		xyplot.getRenderer(mapR.get(unit.toUpperCase())).setSeriesPaint(coloredLineNumber, CHART_COLORS[coloredLineNumber%CHART_COLORS.length]);
		coloredLineNumber++;
		timeSeriesCollection.addSeries(timeseries);		
		
	}

	boolean isFirst = true;

	/**
	 * Example: the first call with "V" takes the KW collection, relabels axis 0 to "V" and maps V
	 * to 0. A later "A" finds no collection, so createAxis makes axis 1 on the right and the new
	 * dataset is put at index 1 and mapped to that axis. A further "v" returns the V collection.
	 */
	public TimeSeriesCollection getTimeseriescollection(String unit) {
		TimeSeriesCollection timeseriescollection = null;
		timeseriescollection = map.get(unit.toUpperCase());
		// On the first call the lookup result is replaced by the placeholder collection whatever
		// the unit is, so the first series always lands on the left axis.
		if (isFirst) {
			// die erste Kurve wird auf die neue Einheit verbogen
			timeseriescollection = map.get("KW");
			map.remove("KW");
			map.put(unit.toUpperCase(), timeseriescollection);
			xyplot.getRangeAxis(0).setLabel(unit);
			mapR.put(unit.toUpperCase(), 0);
			isFirst = false;
		}

		if (timeseriescollection == null) {
			timeseriescollection = new TimeSeriesCollection();
			getAxis(unit);
			// The dataset index is currentAxis, which createAxis has just advanced when no axis
			// had this label, so dataset, renderer and axis share one index.
			xyplot.setDataset(currentAxis, timeseriescollection);
			xyplot.mapDatasetToRangeAxis(currentAxis, currentAxis);
			
			map.put(unit.toUpperCase(), timeseriescollection);
		}
		return timeseriescollection;
	}

	/**
	 * Finds a range axis by its label, ignoring case, and creates a new one only when none
	 * matches.
	 */
	public NumberAxis getAxis(String unit) {
		NumberAxis numberAxis = null;
		NumberAxis n = null;
		int count = xyplot.getRangeAxisCount();
		for (int i = 0; i < count; i++) {
			n = (NumberAxis) xyplot.getRangeAxis(i);
			if (n.getLabel().equalsIgnoreCase(unit)) {
				numberAxis = n;
				break;
			}
		}
		if (numberAxis == null)
			numberAxis = createAxis(unit);

		return numberAxis;
	}

	/**
	 * Each new axis takes the next index, sits on the right side, gets its own
	 * StandardXYItemRenderer at that index and is recorded in mapR under the upper-case unit.
	 */
	public NumberAxis createAxis(String unit) {
		NumberAxis numberaxis = new NumberAxis(unit);
		// Reserves a fixed space of 10 for the axis instead of sizing it to its tick labels.
		numberaxis.setFixedDimension(10D);
		numberaxis.setAutoRangeIncludesZero(zeroLine);
		numberaxis.setLabelPaint(Color.blue);
		numberaxis.setTickLabelPaint(Color.blue);
		currentAxis++;
		xyplot.setRangeAxis(currentAxis, numberaxis);
		xyplot.setRangeAxisLocation(currentAxis, AxisLocation.BOTTOM_OR_RIGHT);
		StandardXYItemRenderer standardxyitemrenderer = new StandardXYItemRenderer();
		xyplot.setRenderer(currentAxis, standardxyitemrenderer);
		mapR.put(unit.toUpperCase(), currentAxis);
		return numberaxis;
	}

	public void addValuesStairs(String title, String unit, double factor, ArrayList<DateValue> list) {

		TimeSeries timeseries = null;
		timeseries = new TimeSeries(title);		
		double lastValue=Double.NaN;
		long lastTime = 0;
		for (DateValue t : list) {
			try {				
				// Unlike the unscaled version, a step point here also needs lastTime above 0.
				// Values are compared unscaled but plotted multiplied by factor, and no series
				// colour is set.
				if ( !Double.isNaN(lastValue) &&  t.getValue()!=lastValue && lastTime>0 && lastTime+1000 != t.getTime() ) 
					timeseries.add(new FixedMillisecond(new Date(lastTime+1000)),t.getValue() * factor);

				timeseries.add(new FixedMillisecond(new Date(t.getTime())),t.getValue() * factor);
				lastValue=t.getValue();
				lastTime = t.getTime();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		timeseries.setDomainDescription(title);
		getTimeseriescollection(unit).addSeries(timeseries);
	
	}

	/**
	 * Rebuilds the chart from scratch: createChart seeds a new KW collection, isFirst lets the
	 * next unit take it over, and the old ChartPanel is swapped for one wrapping the new chart.
	 * chartSourceHandlerChanged calls validate after refilling so the swap shows.
	 */
	public void clear() {
		map.clear();
		mapR.clear();
		createChart();
		coloredLineNumber=0;
		isFirst=true;
		currentAxis=0;
		remove(chartpanel);
		chartpanel = new ChartPanel(jfreechart, false);
		chartpanel.setPreferredSize(new java.awt.Dimension(500, 300));
		chartpanel.setMouseZoomable(true, true);
		add(chartpanel, BorderLayout.CENTER);

	}

	/**
	 * Saves at the panel's current on-screen size; any failure is rethrown with the file name in
	 * the message.
	 */
	public void store(String imageName) throws Exception {
		try {
			ChartUtils.saveChartAsJPEG(new File(imageName), jfreechart,
					this.getWidth(), this.getHeight());
		} catch (Exception exc) {
			throw new Exception("\nError: Image storing to '" + imageName
					+ "' failed: " + exc.getMessage());
		}
	}

	/**
	 * ChartSourceHandler wird hinzugefügt
	 * 
	 * @param chartSourceHandler
	 */
	public void setChartSourceHandler(ChartSourceHandler chartSourceHandler) {
		this.chartSourceHandler = chartSourceHandler;
		// Registers this chart with the handler as a listener; chartSourceHandlerChanged later
		// reads the sources and times from this same handler.
		chartSourceHandler.addListener(this);
	}

	public void chartSourceHandlerChanged() {
		clear();
		for (ChartDataSource c : chartSourceHandler.chartDataSources()){
			// When the source's minimum is Double.MAX_VALUE, only the plain title is used even if
			// minMaxEnabled is on. Every branch uses the factor version with factor 1, so each
			// series gets a CHART_COLORS paint.
			if (c.getMinValue()!=Double.MAX_VALUE  ) {
				if (minMaxEnabled)
					addValues(c.getTitle() + " Min.:"+ FOFormat.formatNumber(c.getMinValue()) + " Max.:"+ FOFormat.formatNumber(c.getMaxValue()) + " Sum.:"+ FOFormat.formatNumber(c.getSum()), c.getYLable(), 1, c.values());
				else
					addValues(c.getTitle() , c.getYLable(), 1, c.values());
			}else{
				addValues(c.getTitle() , c.getYLable(), 1, c.values());
			}
		}
		// The title is set after all series are added; validate then lays out the ChartPanel that
		// clear put in.
		checkTime();
		validate();
		System.gc();
	}


	public void checkTime() {
		String s="";
		// With a positive minimum time, the handler's time range is appended in day.month.year
		// hour:minute form; otherwise only the title and a trailing space remain.
		if ( chartSourceHandler.getMinTime()> 0 )
			 s = Toolbox.getTimeString("dd.MM.yyyy HH:mm",chartSourceHandler.getMinTime()) + " - " + Toolbox.getTimeString("dd.MM.yyyy HH:mm",chartSourceHandler.getMaxTime());
		jfreechart.setTitle(new TextTitle(title+" "+s, this.getFont()));
	}

	
	/**
	 * Druckt den Chart
	 */
	public void print() {
		PrinterJob printJob = PrinterJob.getPrinterJob();
		// The image is rendered at the panel's current size and wrapped in PrintableImg; landscape
		// is requested, and cancelling the dialog prints nothing.
		BufferedImage img = jfreechart.createBufferedImage(this.getWidth(), this.getHeight()); 
		
		PrintableImg printMan = new PrintableImg(img);
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet(); 
		aset.add(OrientationRequested.LANDSCAPE);  
		if (printJob.printDialog(aset)) {
			printJob.setPrintable(printMan);
			try {
				printJob.print(aset);
			} catch (PrinterException e) {
				e.printStackTrace();
			}
		}
	}



	public boolean isMinMaxEnabled() {
		return minMaxEnabled;
	}



	public void setMinMaxEnabled(boolean minMaxEnabled) {
		this.minMaxEnabled = minMaxEnabled;
	}
	
	
}
