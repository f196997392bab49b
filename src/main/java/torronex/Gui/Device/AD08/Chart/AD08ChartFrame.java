/*
 * Shows a window with a device tree on the left and a time chart on the right, and both share one
 * ChartSourceHandler. Selecting a subchannel in the tree adds it to that handler as a chart
 * source, covering from 1 ms after the epoch up to now. A background thread calls reload every
 * period milliseconds, which moves the end of every source's time range to the current time. The
 * "Entfernen" button empties the handler. The constructor must create the handler before jbInit
 * and init, and it starts the reload thread last.
 */
package torronex.Gui.Device.AD08.Chart;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.AD08SubChannel;
import torronex.Gui.Device.EABox2.Chart.DateValueChart;
import torronex.Gui.MainFrame;
import torronex.Gui.SimpleTree.AD08TreePanel;
import torronex.Gui.SimpleTree.SimpleTreeListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;

public class AD08ChartFrame extends JFrame implements SimpleTreeListener {
	private JButton entfernenButton;
	private JPanel panel;
	private JPanel chartPanel;
	private AD08TreePanel treePanel;
	private JSplitPane splitPane;
	
	MainFrame frame = null;
	AD08Device device = null;
	ChartSourceHandler chartSourceHandler = null;

	/**
	 * Milliseconds passed to Thread.sleep between reloads; a value of 0 makes the thread reload
	 * back to back without pausing.
	 */
	long period = 0;
	
	public AD08ChartFrame(MainFrame frame, AD08Device device, long period) {
		super();
		this.frame = frame;
		this.device = device;
		this.period = period;
		setBounds(100, 100, 500, 375);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Created before jbInit and init, because init hands this handler to the chart and tree
		// selections add sources to it.
		this.chartSourceHandler = new ChartSourceHandler();
		jbInit();
		init();
		// Started after init, so the first reload runs once the chart is attached. Reloads run on
		// this background thread, not on the Swing event thread.
		startReload();
		
	}
	
	public void startReload() {
		// Every period milliseconds this calls reload, until the frame has been disposed. An
		// interrupt is only printed and cuts the wait short.
		Thread t = new Thread() {
			public void run() {
				for(;;) {
					try {
						sleep(period);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!isDisplayable())
						break;
					reload();
				}
			}
		};
		t.start();
	}
	
	public void init() {
		// The invalidate/validate pair around adding the chart makes the BorderLayout recompute,
		// so the new chart fills the centre below the button strip.
		chartPanel.invalidate();
		DateValueChart c = new DateValueChart(true,"Chart");
		c.setMinMaxEnabled(false);
		c.setChartSourceHandler(chartSourceHandler);
		chartPanel.add(c,BorderLayout.CENTER);
		chartPanel.validate();
		// Gives the tree the left 200 pixels of the 500-pixel-wide frame.
		this.splitPane.setDividerLocation(200);
	}
	

	private void jbInit() {
		splitPane = new JSplitPane();
		getContentPane().add(splitPane, BorderLayout.CENTER);
		
		treePanel = new AD08TreePanel(device);
		treePanel.addListener(this);
		splitPane.setLeftComponent(treePanel);
		
		chartPanel = new JPanel();
		chartPanel.setLayout(new BorderLayout());
		splitPane.setRightComponent(chartPanel);
		
		panel = new JPanel();
		panel.setPreferredSize(new Dimension(0, 30));
		// A null layout lets setBounds place the button directly; the preferred height of 30
		// reserves that strip above the chart.
		panel.setLayout(null);
		chartPanel.add(panel, BorderLayout.NORTH);
		
		entfernenButton = new JButton();
		entfernenButton.addActionListener(new EntfernenButtonActionListener());
		entfernenButton.setText("Entfernen");
		entfernenButton.setBounds(10, 10, 106, 16);
		panel.add(entfernenButton);
	}
	

	@Override
	public void simpleTreeDoubleClick(MouseEvent e, Object source) {
		// NIX
	}

	@Override
	public void simpleTreeRightMouse(MouseEvent e, Object source) {
		// NIX
	}

	@Override
	public void simpleTreeValueChanged(Object source) {
		// Only subchannel nodes are charted; selecting any other tree node does nothing. Selecting
		// the same subchannel again calls add again.
		if(source instanceof AD08SubChannel) {
			AD08SubChannel c = (AD08SubChannel)source;
			
			// A start of 1 ms means the requested range is all recorded history up to the moment
			// of selection.
			long from = 1;
			long till = System.currentTimeMillis();
			
			chartSourceHandler.add(c,from,till,c.getFullName(),"Zeit",c.getUnit());
		}
	}
	
	public void reload() {
		long from = 1;
		long till = System.currentTimeMillis();

		// Only the end of the range moves forward; the start stays at 1, so each reload requests
		// the whole history again.
		chartSourceHandler.changeTime(from,till);
	}
	
	public void clear() {
		chartSourceHandler.clear();
	}

	private class EntfernenButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent arg0) {
			clear();
		}
	}
}
