/*
 * Reads register values from an ABB device into a table and writes device messages to an info
 * panel. A click on read disables the button and starts a low-priority background thread. That
 * thread calls readRegister, puts the result in the list and rebuilds the table model on the Swing
 * event thread, where the button is enabled again. Unlike the load-profile and billing-list
 * panels, this class neither registers itself as a change listener nor records raw data, so its
 * table is filled only by the read button. initComponents must run after the three-argument
 * constructor, which builds no components.
 */
package torronex.Gui.Device.ABB;

import torronex.Device.ABB.ABBDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.WriteListener;
import torronex.VLData;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

@SuppressWarnings("unchecked")
public class ABBRegisterPanel extends DeviceSubPanel implements ErrorListener, WriteListener, ReceiveListener {

	/**
	 * Das InfoPanel
	 */
	private JInfoPanel infoPanel;
	MainFrame frame = null;
	ABBDevice device = null;
	BasicMainPanel panel = null;
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JScrollPane jScrollPane1 = new JScrollPane();
	VLTable jTable1 = new VLTable(true);
	JButton jBRead = new JButton();
	/**
	 * Holds the last register result; each read replaces the whole list rather than changing it.
	 */
	ArrayList<VLData> list = new ArrayList();
	VLTableModel model = null;

	/**
	 * Lays out the components at once; device stays null with this constructor.
	 */
	public ABBRegisterPanel() {
		super();
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Only stores the device; layout and the table model come later from initComponents.
	 */
	public ABBRegisterPanel(MainFrame frame, BasicMainPanel panel, ABBDevice device) {
		super(frame, panel, device);
		this.device = device;

	}

	/**
	 * jbInit first, so the table sits in the scroll pane before it gets its empty model and its
	 * column sizes.
	 */
	public void initComponents() {
		try {
			jbInit();
			init();
			model = new VLTableModel(list);
			jTable1.setModel(model);
			jTable1.initColumnSizes();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	// -----------------------------------------------------------------------------
	// Methoden der Klasse DeviceSubPanel
	// -----------------------------------------------------------------------------

	public String getPanelName() {
		return "Register";
	}

	/**
	 * Only resets the scroll range and the layout; no date fields are laid out, although the
	 * von/bis labels are.
	 */
	public void init() {
		jScrollPane1.getVerticalScrollBar().setMaximum(1000);
		this.validate();
	}

	public void save() {
	}

	// -----------------------------------------------------------------------------
	// Interface DataChangeListener
	// -----------------------------------------------------------------------------

	public void dataChanged(Object source, int type) {
		// This class never adds itself to the device, so this runs only when other code calls it
		// directly.
		init();
		panel.setActive();
	}

	// -----------------------------------------------------------------------------
	// Interface ReceiveListener
	// -----------------------------------------------------------------------------

	public void receive(byte[] data) {
		// Turns the bytes into a String with the platform default charset before logging them.
		write(this, new String(data));
	}

	// -----------------------------------------------------------------------------
	// Interface ErrorListener
	// -----------------------------------------------------------------------------

	public void writeError(Object source, int type, String text) {
		// The line has the form type, space, text; for example, type 5 with text "no answer" gives
		// "5 no answer".
		write(this, type + " " + text);
	}

	// -----------------------------------------------------------------------------
	// Interface WriteListener
	// -----------------------------------------------------------------------------

	public void write(Object source, String s) {
		// Any exception from the info panel is printed and dropped, so the device code that called
		// this keeps running.
		try {
			getInfoPanel().write(s);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setInActive() {
		jBRead.setEnabled(false);
	}

	public void setActive() {
		jBRead.setEnabled(true);
	}

	/**
	 * Empty, because this panel never adds itself as a change listener.
	 */
	public void removeListener() {
	}

	private void jbInit() throws Exception {
		// Fixed pixel bounds with no layout manager; the button sits at the top, the table below
		// it and the info panel at the bottom.
		this.setLayout(null);
		jLabel1.setText("von:");
		jLabel1.setBounds(new Rectangle(7, 9, 26, 14));
		jLabel2.setText("bis:");
		jLabel2.setBounds(new Rectangle(141, 9, 23, 15));
		jBRead.setBounds(new Rectangle(285, 6, 121, 19));
		jBRead.setText("Lesen");
		jBRead.addActionListener(new torronex.Gui.Device.ABB.ABBRegisterPanel_jBRead_actionAdapter(this));
		jScrollPane1.setBounds(new Rectangle(8, 58, 559, 259));
		jScrollPane1.getViewport().add(jTable1);
		this.add(jLabel2, null);
		this.add(jLabel1, null);
		this.add(jBRead, null);
		this.add(jScrollPane1, null);
		this.add(getInfoPanel());
	}

	public void jBRead_actionPerformed(ActionEvent e) {

		// Device output and errors during the read are sent to this panel's info panel.
		device.setWriteListener(this);
		device.setErrorListener(this);
		// Disabled before the thread starts, so a second click cannot start another read; the
		// posted Swing task enables it again.
		jBRead.setEnabled(false);
		// Minimum priority and a background thread keep the serial or network exchange off the
		// Swing event thread.
		Thread t = new Thread() {
			public void run() {
				// The list is replaced by the device's result, and the table gets a new model
				// built on it on the Swing event thread.
				list = device.readRegister();

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						model = new VLTableModel(list);
						jTable1.invalidate();
						jTable1.setModel(model);
						jTable1.initColumnSizes();
						jTable1.validate();
						jBRead.setEnabled(true);
					}
				});
				// After posting the table update, the thread waits 100 ms before it ends; an
				// interrupt during that wait is ignored.
				try {
					sleep(100);
				} catch (InterruptedException ex) {
				}
			}
		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	/**
	 * Get the info panel
	 * 
	 * @return info panel
	 */
	protected JInfoPanel getInfoPanel() {
		// Created on first use; y 335 places it just below the scroll pane, which ends at 317,
		// with a height of 96 pixels.
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
			infoPanel.setBounds(10, 335, 557, 96);
		}
		return infoPanel;
	}

}

/**
 * Passes the read button's action events to the panel.
 */
class ABBRegisterPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
	private ABBRegisterPanel adaptee;

	ABBRegisterPanel_jBRead_actionAdapter(ABBRegisterPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}
