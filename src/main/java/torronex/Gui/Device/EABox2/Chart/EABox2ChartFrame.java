/*
 * Opens a window with the device's channel tree on the left and a chart on the right. Selecting a
 * sub-channel in the tree adds it to a ChartSourceHandler for the span from 1 ms after the epoch
 * to now, and the DateValueChart is bound to that same handler. A background thread keeps moving
 * the end of that span to the current time. The Entfernen button clears the handler.
 */
package torronex.Gui.Device.EABox2.Chart;

import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EABox2.EABox2SubChannel;
import torronex.Gui.MainFrame;
import torronex.Gui.SimpleTree.EABox2TreePanel;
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

public class EABox2ChartFrame extends JFrame implements SimpleTreeListener {
	private JButton entfernenButton;
	private JPanel panel;
	private JPanel chartPanel;
	private EABox2TreePanel treePanel;
	private JSplitPane splitPane;
	MainFrame frame =null;
	EABox2Device device = null;
	ChartSourceHandler chartSourceHandler = null;
	long period = 0;

	public EABox2ChartFrame(MainFrame frame,EABox2Device device,long period) {
		this.frame = frame; 
		this.device = device;
		this.period = period;
		setBounds(100, 100, 500, 375);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		// The handler is created before jbInit and init because init binds the chart to it; jbInit
		// must come before init, which adds to chartPanel and sets the splitPane divider.
		chartSourceHandler = new ChartSourceHandler();				
	
		jbInit();
		init();
		startReload();
	}

	public void startReload() {
		
		// Each pass waits period ms, then reloads, until the frame has been disposed; an interrupt
		// only cuts the wait short. A negative period makes sleep throw IllegalArgumentException.
		Thread t = new Thread(){
			public void run() {
				while (true) {
					try {
						// A period of 0 makes sleep return at once, so reloads run back to back.
						sleep(period);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// isDisplayable turns false once the frame is disposed, for example through
					// DISPOSE_ON_CLOSE, which ends the thread.
					if (!isDisplayable())
						break;
					reload();
				}
			}
		};
		t.start();
	}
	
	public void init() {
		chartPanel.invalidate();		
		// true makes the chart's value axes include zero in their auto-range.
		DateValueChart c =	new DateValueChart(true,"Chart");
		c.setMinMaxEnabled(false);//Min,Max und Summe wird nicht gezeigt
		c.setChartSourceHandler(chartSourceHandler);
		chartPanel.add(c,BorderLayout.CENTER);
		chartPanel.validate();
		splitPane.setDividerLocation(200);
	}
	
	
	private void jbInit() {
		splitPane = new JSplitPane();
		getContentPane().add(splitPane, BorderLayout.CENTER);

		treePanel = new EABox2TreePanel(device);
		treePanel.addListener(this);
		splitPane.setLeftComponent(treePanel);

		chartPanel = new JPanel();
		chartPanel.setLayout(new BorderLayout());
		splitPane.setRightComponent(chartPanel);

		panel = new JPanel();
		// The button bar uses a null layout, so its height comes only from this preferred size and
		// the button's place from its absolute bounds.
		panel.setPreferredSize(new Dimension(0, 30));
		panel.setLayout(null);
		chartPanel.add(panel, BorderLayout.NORTH);

		entfernenButton = new JButton();
		entfernenButton.addActionListener(new EntfernenButtonActionListener());
		entfernenButton.setText("Entfernen");
		entfernenButton.setBounds(10, 10, 106, 16);
		panel.add(entfernenButton);
	}

	public void simpleTreeDoubleClick(MouseEvent e, Object source) {
		
	}

	public void simpleTreeRightMouse(MouseEvent e, Object source) {
		
	}

	public void simpleTreeValueChanged(Object source) {
		System.out.println("simpleTreeValueChanged:"+source);
		// Only sub-channels are charted; any other selected node is only logged.
		if ( source instanceof EABox2SubChannel ) {
			System.out.println("simpleTreeValueChanged");
			EABox2SubChannel c = (EABox2SubChannel)source;
			// Starting at 1 ms after the epoch makes the span cover everything up to the moment of
			// selection.
			long from = 1;
			long till = System.currentTimeMillis();
			chartSourceHandler.add(c, from, till, c.getFullName(), "Zeit", c.getUnit());
		}
	}
	
	public void reload() {
		long from = 1;
		// Same start as a new selection, with the end moved to the current time so newer samples
		// are included.
		long till = System.currentTimeMillis();
		chartSourceHandler.changeTime(from, till);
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
