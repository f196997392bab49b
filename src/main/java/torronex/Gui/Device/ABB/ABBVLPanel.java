/*
 * Shows an ABB device's billing list in a table and writes device messages to an info panel. The
 * read button disables itself and starts a low-priority thread. That thread has the device read
 * the list while recording the raw exchange, and then stores that record. The table is rebuilt
 * only when the device reports a change of type 11 through dataChanged, which also enables the
 * button again. initComponents must follow the three-argument constructor; it registers the panel
 * as a change listener, and removeListener removes it again.
 */
package torronex.Gui.Device.ABB;

import torronex.Device.ABB.ABBDevice;
import torronex.Device.ABB.RawData;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.IHasTable;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.SaveableJTable;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.VLData;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

@SuppressWarnings("unchecked")
public class ABBVLPanel extends DeviceSubPanel implements IHasTable, ErrorListener, WriteListener, ReceiveListener, DataChangeListener {


	/**
	 * Das InfoPanel
	 */
	private JInfoPanel infoPanel;
	/**
	 * Not assigned in this class; the constructor passes the frame only to the superclass.
	 */
	MainFrame frame = null;
	ABBDevice device = null;
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JScrollPane jScrollPane1 = new JScrollPane();
	VLTable jTable1 = new VLTable(true);
	JButton jBRead = new JButton();
	/**
	 * Empty list behind the first model, so the table has no rows until the first type 11 change.
	 */
	ArrayList<VLData> list = new ArrayList();
	VLTableModel model = null;

	/**
	 * Builds the layout immediately, but device stays null with this constructor.
	 */
	public ABBVLPanel() {
		super();
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Components are not built here; initComponents does that later.
	 */
	public ABBVLPanel(MainFrame frame, BasicMainPanel panel, ABBDevice device) {
		super(frame, panel, device);
		this.device = device;
	}

	/**
	 * jbInit, init and then the model, so initColumnSizes works on columns that exist.
	 * addChangeListener sits outside the try and runs even if layout fails.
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
		device.addChangeListener(this);
	}

	// -----------------------------------------------------------------------------
	// Methoden der Klasse DeviceSubPanel
	// -----------------------------------------------------------------------------

	public String getPanelName() {
		return "Verrechnungsliste";
	}

	public void init() {
		jScrollPane1.getVerticalScrollBar().setMaximum(1000);
		this.validate();
	}

	public void save() {
	}

	/**
	 * The null check guards a panel that was made without a device.
	 */
	public void removeListener() {
		if (device != null)
			device.removeChangeListener(this);
	}

	// -----------------------------------------------------------------------------
	// Interface DataChangeListener
	// -----------------------------------------------------------------------------

	public void dataChanged(Object source, int type) {
		// Every change resets the scroll range and reactivates the parent panel; only type 11 also
		// reloads the table.
		init();
		panel.setActive();
		// 11: billing list data changed
		if (type == 11) {
			// The model wraps the device's current billing list; invalidate and validate around
			// setModel make the table lay out again for the new data.
			model = new VLTableModel(device.vlData());
			jTable1.invalidate();
			jTable1.setModel(model);
			jTable1.initColumnSizes();
			jTable1.validate();
			jBRead.setEnabled(true);
		}
	}

	// -----------------------------------------------------------------------------
	// Interface ReceiveListener
	// -----------------------------------------------------------------------------

	public void receive(byte[] data) {
		// The bytes are decoded with the platform default charset.
		write(this, new String(data));
	}

	// -----------------------------------------------------------------------------
	// Interface ErrorListener
	// -----------------------------------------------------------------------------

	public void writeError(Object source, int type, String text) {
		// Written as the numeric type, a space and the text.
		write(this, type + " " + text);
	}

	// -----------------------------------------------------------------------------
	// Interface WriteListener
	// -----------------------------------------------------------------------------

	public void write(Object source, String s) {
		// Exceptions from the info panel are printed and swallowed, so they never reach the
		// reading thread.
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

	private void jbInit() throws Exception {
		// Absolute positioning: the labels and button at the top, the table from y 58, the info
		// panel further down.
		this.setLayout(null);
		jLabel1.setText("von:");
		jLabel1.setBounds(new Rectangle(7, 9, 26, 14));
		jLabel2.setText("bis:");
		jLabel2.setBounds(new Rectangle(141, 9, 23, 15));
		jBRead.setBounds(new Rectangle(285, 6, 121, 19));
		jBRead.setText("Lesen");
		// The adapter below forwards clicks to jBRead_actionPerformed.
		jBRead.addActionListener(new torronex.Gui.Device.ABB.ABBVLPanel_jBRead_actionAdapter(this));
		jScrollPane1.setBounds(new Rectangle(8, 58, 559, 259));
		jScrollPane1.getViewport().add(jTable1);
		this.add(jLabel2, null);
		this.add(jLabel1, null);
		this.add(jBRead, null);
		this.add(jScrollPane1, null);
		this.add(getInfoPanel());
	}

	public void jBRead_actionPerformed(ActionEvent e) {

		// Listeners are set before the thread starts, so every message from this read reaches the
		// info panel.
		device.setWriteListener(this);
		device.setErrorListener(this);
		// Stays disabled until a type 11 change arrives in dataChanged, so a second read cannot be
		// started meanwhile.
		jBRead.setEnabled(false);
		Thread t = new Thread() {
			public void run() {
				// The raw data record is bound to the device's raw data file and to a timestamp of
				// when the read began.
				RawData rawData = new RawData(device.getRawDataFile(), Toolbox
						.getCurrentTimeString("yyyy_MM.dd_HH_mm_ss"));
				// No range is passed, so the whole list is requested; the data itself comes back
				// through dataChanged.
				device.readVL(rawData);
				rawData.store();
			}
		};
		// Low priority so the device exchange does not slow the Swing event thread.
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	/**
	 * Lets the shared saving code reach the table through IHasTable.
	 */
	public SaveableJTable getSaveableJTable() {
		return (jTable1);
	}

	/**
	 * Get the info panel
	 * 
	 * @return info panel
	 */
	protected JInfoPanel getInfoPanel() {
		// Built once; y 334 places it below the scroll pane, which ends at 58 + 259 = 317.
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
			infoPanel.setBounds(7, 334, 560, 112);
		}
		return infoPanel;
	}

}

/**
 * Forwards the read button's clicks to the panel.
 */
class ABBVLPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
	private ABBVLPanel adaptee;

	ABBVLPanel_jBRead_actionAdapter(ABBVLPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}
