/*
 * Reads the load profile for the time window entered in the two date fields and shows it in an
 * LPTable. It is a read-only tab: canWrite() returns false, so "schreiben" never appears.
 * readers() creates an MSL3PeriodReader from the two field values and keeps it, so that
 * "abbrechen" can stop it. init replaces the table model with a new one built from the device, so
 * the columns follow the device's current channels.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3PeriodReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.DateFormatter;

/**
 * Load profile of an MSL 3 for a time window (function 0x65): one column per logged channel. The
 * table's menu copies, saves and exports it in the FO format (.fof).
 */
public class MSL3LPPanel extends MSL3BasicPanel {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = MSL3InputPanel.res;
	LPTable jTableLP = null;
	LPTableModel model = null;
	JScrollPane jScrollPane = new JScrollPane();
	/**
	 * The fields parse and show dates in the pattern dd.MM.yyyy HH:mm; their value is a Date.
	 */
	JFormattedTextField jFTFrom = new JFormattedTextField(new DateFormatter(new SimpleDateFormat("dd.MM.yyyy HH:mm")));
	JFormattedTextField jFTTill = new JFormattedTextField(new DateFormatter(new SimpleDateFormat("dd.MM.yyyy HH:mm")));
	JButton jBCancel = new JButton();
	/**
	 * The reader of the last started read; it stays null until "lesen" has been pressed once.
	 */
	MSL3PeriodReader reader = null;

	public MSL3LPPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return res.getString("lastprofil");
	}

	protected boolean canWrite() {
		return false;
	}

	protected void jbInitForm() throws Exception {
		jTableLP = new LPTable(device, true);
		mainPanel.setLayout(new BorderLayout());
		JPanel time = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jFTFrom.setColumns(12);
		jFTTill.setColumns(12);
		time.add(new JLabel(res.getString("von")));
		time.add(jFTFrom);
		time.add(new JLabel(res.getString("bis")));
		time.add(jFTTill);
		mainPanel.add(time, BorderLayout.NORTH);
		jScrollPane.getViewport().add(jTableLP);
		jScrollPane.setPreferredSize(new Dimension(900, 400));
		mainPanel.add(jScrollPane, BorderLayout.CENTER);
		jBCancel.setText(res.getString("abbrechen"));
		jBCancel.addActionListener(new MSL3LPPanel_jBCancel_actionAdapter(this));
		// setInActive is not overridden, so this button stays enabled during a read, unlike
		// "lesen".
		buttonPanel.add(jBCancel);
		// Default window: from midnight at the start of the previous day until one hour from now.
		// Example: at 14:20 the window runs from 00:00 of the day before to 15:20 today.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.add(Calendar.DAY_OF_YEAR, -1);
		jFTFrom.setValue(c.getTime());
		c.setTimeInMillis(System.currentTimeMillis());
		c.add(Calendar.HOUR_OF_DAY, 1);
		jFTTill.setValue(c.getTime());
	}

	/** A new model whenever the channels may have changed. */
	public void init() {
		model = new LPTableModel(device);
		// Column sizes are computed after the new model is set, so they match the new columns.
		jTableLP.setModel(model);
		jTableLP.initColumnSizes();
	}

	protected boolean showsChange(int type) {
		// Only change codes 1711 and 1712 rebuild the model.
		return type == 1711 || type == 1712;
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// The window is passed to the reader as epoch milliseconds taken from the two Date values.
		reader = new MSL3PeriodReader(device, ((Date) jFTFrom.getValue()).getTime(), ((Date) jFTTill.getValue()).getTime());
		list.add(reader);
		return list;
	}

	public void jBCancel_actionPerformed(ActionEvent e) {
		// Stops only the reader of the most recent read; before the first read the button does
		// nothing.
		if (reader != null) reader.stopIt();
	}
}

/**
 * Forwards a click on "abbrechen" to jBCancel_actionPerformed.
 */
class MSL3LPPanel_jBCancel_actionAdapter implements ActionListener {
	private MSL3LPPanel adaptee;

	MSL3LPPanel_jBCancel_actionAdapter(MSL3LPPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBCancel_actionPerformed(e);
	}
}
