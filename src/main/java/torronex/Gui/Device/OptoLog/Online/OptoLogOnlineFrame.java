/*
 * Modal dialog that shows live device data, with a ChartPanel on the left and a ValuePanel on the
 * right, both built for the device in init. The device constructor registers the dialog as a
 * change listener, builds the layout, then starts a thread that waits 1 s and calls read every 5 s
 * while active is true. Each read starts a fresh reader, either the demo reader or the real one
 * through BasicReader.startReader, with this dialog as listener. The listener methods route status
 * and error text to the chart panel. Closing the window clears active and notifies the owning
 * OptoLogOnlinePanel if one is set.
 */
package torronex.Gui.Device.OptoLog.Online;

import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.OptoLog.OnlineValue;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.Reader.OptoLogDemoOnlineReader;
import torronex.Device.OptoLog.Reader.OptoLogOnlineReader;
import torronex.Gui.Device.OptoLog.OptoLogOnlinePanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class OptoLogOnlineFrame extends JDialog
		implements DataChangeListener, ErrorListener, WriteListener {
	private static final long serialVersionUID = 857632474800381998L;
	BorderLayout borderLayout1 = new BorderLayout();
	OptoLogDevice device = null;
	JSplitPane jSplitPane1 = new JSplitPane();
	JPanel jPChartMain = new JPanel();
	JPanel jPDataMain = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	BorderLayout borderLayout3 = new BorderLayout();
	ChartPanel chartPanel = null;
	ValuePanel valuePanel = null;
	boolean isReceived=false;
	/**
	 * Loop flag of the polling thread; windowClosing clears it.
	 */
	boolean active = true;
	boolean demoMode = false;
	OptoLogOnlinePanel optoLogOnlinePanel = null;
	MainFrame frame = null;

	/**
	 * Builds only the layout: it sets no device, creates no panels and starts no polling.
	 */
	public OptoLogOnlineFrame() {
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public OptoLogOnlineFrame(MainFrame frame, OptoLogDevice device) {
		// The second argument makes the dialog modal to its owner.
		super(frame, true);
		try {
			this.device = device;
			device.addChangeListener(this);
			jbInit();
			init();
			// Polls the device every 5 seconds while the dialog is open
			Thread t = new Thread() {
				public void run() {
					try {
						sleep(1000);
						// The thread checks active only after each sleep, so it can stay alive up
						// to 5 s after the window closes.
						while(active) {
							read();
							sleep(5000);
						}
					} catch (InterruptedException e) {}
				}
			};
			t.start();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public void setOptoLogOnlinePanel(OptoLogOnlinePanel optoLogOnlinePanel) {
		this.optoLogOnlinePanel = optoLogOnlinePanel;
	}

	public void setInDemoMode() {
		demoMode = true;
	}

	/**
	 * Creates a new reader on every poll. In demo mode it first sets the max value to 200 and
	 * registers this dialog directly as the device's error and write listener.
	 */
	public void read() {
		isReceived = false;
		if(demoMode) {
			device.getSysPara().setMaxValue1(200);
			OptoLogDemoOnlineReader reader = new OptoLogDemoOnlineReader(device);
			device.setErrorListener(this);
			device.setWriteListener(this);
			reader.start();
		} else {
			OptoLogOnlineReader reader = new OptoLogOnlineReader(device);
			BasicReader.startReader(this,this,reader);
		}
	}

	/**
	 * Any change marks data as received; only type 31 puts the sync state on the chart panel.
	 */
	public void dataChanged(Object source, int type) {
		isReceived = true;
		if (type == 31) {
			OnlineValue v = device.getOnlineValue();
			chartPanel.setText("Sync:" + v.getStateSync());
		}
	}

	/**
	 * Requires the device to be set, because both panels are built from it.
	 */
	public void init() {
		chartPanel = new ChartPanel(device);
		valuePanel = new ValuePanel(device);
		jPChartMain.invalidate();
		jPDataMain.invalidate();

		jPChartMain.add(chartPanel, BorderLayout.CENTER);
		jPDataMain.add(valuePanel, BorderLayout.CENTER);

		jPChartMain.validate();
		jPDataMain.validate();
	}

	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jPChartMain.setLayout(borderLayout2);
		jPDataMain.setLayout(borderLayout3);
		jSplitPane1.setDividerSize(1);
		this.addWindowListener(new OptoLogOnlineFrame_this_windowAdapter(this));
		this.getContentPane().add(jSplitPane1, BorderLayout.CENTER);
		jSplitPane1.add(jPChartMain, JSplitPane.LEFT);
		jSplitPane1.add(jPDataMain, JSplitPane.RIGHT);
		// The chart pane gets the first 500 px of the width.
		jSplitPane1.setDividerLocation(500);
	}

	public void writeError(Object source, int type, String text) {
		chartPanel.setText(text);
	}

	/**
	 * Text from IPortReader sources is dropped; text from all other sources is shown.
	 */
	public void write(Object source, String text) {
		if(!(source instanceof IPortReader)) {
			chartPanel.setText(text);
		}
	}

	/**
	 * Uses the first listed device of type 9. If none exists, device stays null and the
	 * constructor's exception is caught and printed, leaving an empty dialog.
	 */
	public static void main(String[] args) {
		OptoLogDevice device = null;
		for (BasicDevice d : BasicDevice.list()) {
			if (d.getDeviceType() == 9) {
				device = (OptoLogDevice) d;
				break;
			}
		}

		OptoLogOnlineFrame mainFrame = new OptoLogOnlineFrame(null, device);

		mainFrame.setTitle("Online");
		mainFrame.pack();
		mainFrame.setBounds(100, 50, 750, 600);
		mainFrame.setVisible(true);
	}

	/**
	 * Stopping the flag ends polling after the current sleep; onlineReady is then called on the
	 * owning panel.
	 */
	public void this_windowClosing(WindowEvent e) {
		active = false;
		if (optoLogOnlinePanel != null) {
			optoLogOnlinePanel.onlineReady();
		}
	}

}

/**
 * Forwards window closing to the dialog's this_windowClosing.
 */
class OptoLogOnlineFrame_this_windowAdapter extends java.awt.event.WindowAdapter {
	OptoLogOnlineFrame adaptee;

	OptoLogOnlineFrame_this_windowAdapter(OptoLogOnlineFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void windowClosing(WindowEvent e) {
		adaptee.this_windowClosing(e);
	}
}
