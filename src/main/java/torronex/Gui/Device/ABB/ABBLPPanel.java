/*
 * Shows an ABB device's load profile in a table for a date range the user picks, and writes device
 * messages to an info panel. The read button starts a low-priority background thread. That thread
 * asks the device for the profile between the two date fields and then stores the raw exchange.
 * The thread does not fill the table: the table is rebuilt when the device reports a data change
 * of type 10 through dataChanged. initComponents must run after the three-argument constructor,
 * because that constructor builds no components; it also registers the panel as the device's
 * change listener, which removeListener undoes.
 */
package torronex.Gui.Device.ABB;

import torronex.DataRow;
import torronex.Device.ABB.ABBDevice;
import torronex.Device.ABB.RawData;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.IHasTable;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.SaveableJTable;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.ILon.LPTable;
import torronex.Gui.MainFrame;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.RTDateField;
import torronex.Tools.ReceiveListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

@SuppressWarnings("unchecked")
public class ABBLPPanel extends DeviceSubPanel implements IHasTable, ErrorListener, WriteListener, ReceiveListener, DataChangeListener {


	/**
	 * Das InfoPanel
	 */
	private JInfoPanel infoPanel;
	/**
	 * Left null here; the frame handed to the constructor goes only to the superclass.
	 */
	MainFrame frame = null;
	/**
	 * Typed as ABBDevice so readLP and lpData can be called without a cast; stays null after the
	 * no-argument constructor.
	 */
	ABBDevice device = null;
	JLabel jLabel1 = new JLabel();
	RTDateField jTFFrom = new RTDateField();
	RTDateField jTFTill = new RTDateField();
	JLabel jLabel2 = new JLabel();
	JScrollPane jScrollPane1 = new JScrollPane();
	LPTable jTable1 = new LPTable(true);
	JButton jBRead = new JButton();
	/**
	 * Empty list behind the first table model, so the table has no rows until the first
	 * load-profile change arrives.
	 */
	ArrayList<DataRow> list = new ArrayList();
	LPTableModel model = null;

	/**
	 * Builds the layout at once, unlike the three-argument constructor; device stays null, so
	 * nothing is registered with a device.
	 */
	public ABBLPPanel() {
		super();
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Only stores the device; the components are laid out later by initComponents.
	 */
	public ABBLPPanel(MainFrame frame, BasicMainPanel panel, ABBDevice device) {
		super(frame, panel, device);
		this.device = device;
	}

	/**
	 * Order matters: jbInit adds the components, init sets the default dates, and only then does
	 * the table get a model, so initColumnSizes has columns to size. The change listener is added
	 * outside the try, so it is registered even if layout throws.
	 */
	public void initComponents() {
		try {
			jbInit();
			init();
			
			model = new LPTableModel(list);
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
		return "Lastprofil";
	}

	/**
	 * Sets the range to the whole previous day by zeroing hour, minute and second. For example, at
	 * 14:30 on some day, till becomes that day at 00:00:00 and from becomes the day before at
	 * 00:00:00.
	 */
	public void init() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);

		jTFTill.setDate(c.getTime());
		c.add(Calendar.DAY_OF_YEAR, -1);
		jTFFrom.setDate(c.getTime());
		jScrollPane1.getVerticalScrollBar().setMaximum(1000);
		this.validate();
	}

	/**
	 * The null check covers a panel built with the no-argument constructor.
	 */
	public void removeListener() {
		if (device != null)
			device.removeChangeListener(this);
	}

	public void save() {
	}

	// -----------------------------------------------------------------------------
	// Interface DataChangeListener
	// -----------------------------------------------------------------------------

	public void dataChanged(Object source, int type) {
		// Every notification resets the date range and reactivates the parent panel, whatever its
		// type.
		init();
		panel.setActive();
		// 10: load profile data changed
		if (type == 10) {
			
			// The new model wraps the device's own profile list, not the panel's list, and the
			// read button is enabled again once the data is in.
			model = new LPTableModel(device.lpData());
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
		// Decodes the bytes with the platform default charset and logs them as text.
		write(this, new String(data));
	}

	// -----------------------------------------------------------------------------
	// Interface ErrorListener
	// -----------------------------------------------------------------------------

	public void writeError(Object source, int type, String text) {
		// Logged as the numeric type, a space, then the text; for example, type 3 with text
		// timeout gives "3 timeout".
		write(this, type + " " + text);
	}

	// -----------------------------------------------------------------------------
	// Interface WriteListener
	// -----------------------------------------------------------------------------

	public void write(Object source, String s) {
		// Exceptions from the info panel are printed and swallowed, so a failed log line never
		// reaches the caller, which may be the reading thread.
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
		// Absolute layout: every component has fixed pixel bounds, with the date fields and the
		// button in a row at the top, the table below them and the info panel at the bottom.
		this.setLayout(null);
		jLabel1.setText("von:");
		jLabel1.setBounds(new Rectangle(7, 9, 26, 14));
		jLabel2.setText("bis:");
		jLabel2.setBounds(new Rectangle(141, 9, 23, 15));
		jBRead.setBounds(new Rectangle(285, 6, 121, 19));
		jBRead.setText("Lesen");
		// The adapter forwards clicks to jBRead_actionPerformed.
		jBRead.addActionListener(new torronex.Gui.Device.ABB.ABBLPPanel_jBRead_actionAdapter(this));
		jScrollPane1.setBounds(new Rectangle(8, 58, 559, 259));
		jTFTill.setBounds(new Rectangle(167, 8, 102, 15));
		jTFFrom.setBounds(new Rectangle(36, 8, 100, 15));
		jScrollPane1.getViewport().add(jTable1);
		this.add(jLabel2, null);
		this.add(jTFTill, null);
		this.add(jLabel1, null);
		this.add(jBRead, null);
		this.add(jScrollPane1, null);
		this.add(jTFFrom, null);
		// getInfoPanel creates the info panel on first use, so it exists before any message is
		// written.
		this.add(getInfoPanel());
	}

	public void jBRead_actionPerformed(ActionEvent e) {

		// Listeners are set before the thread starts, so messages and errors from this read go to
		// this panel.
		device.setWriteListener(this);
		device.setErrorListener(this);
		Thread t = new Thread("ABBLPPanelRead") {
			public void run() {
				// The raw data record is tied to the device's raw data file and to the start time
				// in year_month_day_hour_minute_second form; it is stored only after readLP
				// returns.
				RawData rawData = new RawData(device.getRawDataFile(), Toolbox
						.getCurrentTimeString("yyyy_MM_dd_HH_mm_ss"));
				// getTime turns both dates into epoch milliseconds; the profile itself arrives
				// later through dataChanged, not as a return value.
				device.readLP(jTFFrom.getDate().getTime(), jTFTill.getDate().getTime(),
						rawData);
				rawData.store();
			}
		};
		// Minimum priority keeps the device exchange from competing with the Swing event thread.
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	/**
	 * Exposes the table through IHasTable so it can be saved.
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
		// Created once and then reused; y 336 places it below the scroll pane, which ends at 58 +
		// 259 = 317.
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
			infoPanel.setBounds(10, 336, 557, 110);
		}
		return infoPanel;
	}

}

/**
 * Forwards action events from the read button to the panel's handler.
 */
class ABBLPPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
	private ABBLPPanel adaptee;

	ABBLPPanel_jBRead_actionAdapter(ABBLPPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}
