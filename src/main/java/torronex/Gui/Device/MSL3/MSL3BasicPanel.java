/*
 * Builds the common layout of an MSL 3 tab and runs its device jobs: a form that the subclass
 * fills through addRow, a button row, and the info panel below them. initComponents builds the
 * widgets, fills them through init() and then registers the tab as a change listener of the
 * device. After that, dataChanged refreshes the form on the Swing thread for the change codes the
 * subclass accepts. Both buttons go through start(), which points the device's listeners at this
 * tab, starts the readers or writers and disables the parent panel. isReady or writeError enables
 * it again.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Base of the MSL 3 tabs that read a group of values from the device and write them back: a form
 * in the middle, the buttons "lesen" and "schreiben" below it and the info panel at the bottom.
 * A tab gives the readers and writers to start; the parent panel stays disabled until they are
 * ready or fail.
 */
public abstract class MSL3BasicPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener, ReadyListener {

	private static final long serialVersionUID = 1L;
	protected MSL3Device device = null;
	protected JInfoPanel infoPanel;
	protected JPanel mainPanel = new JPanel();
	protected JPanel buttonPanel = new JPanel();
	protected JButton jBRead = new JButton();
	protected JButton jBWrite = new JButton();
	BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * Grid row that the next addRow call fills; it only ever counts up, so the form is built once,
	 * in jbInitForm.
	 */
	int formRow = 0;

	public MSL3BasicPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
		this.device = device;
	}

	/** The readers the button "lesen" starts, in this order. */
	protected abstract ArrayList<BasicReader> readers();

	/** The writers the button "schreiben" starts after save(). */
	protected ArrayList<BasicReader> writers() {
		return new ArrayList<BasicReader>();
	}

	/** False for a tab that only reads. */
	protected boolean canWrite() {
		return true;
	}

	/** True when init() shows the value of this change code. */
	protected abstract boolean showsChange(int type);

	/** Builds the form into mainPanel. */
	protected abstract void jbInitForm() throws Exception;

	/**
	 * init() runs only after jbInit has built the widgets. If either step throws, the exception is
	 * printed and swallowed, and the tab is still registered as a change listener.
	 */
	public void initComponents() {
		try {
			jbInit();
			init();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		device.addChangeListener(this);
	}

	/**
	 * canWrite() is asked before the form is built, so a read-only tab never gets the "schreiben"
	 * button. Because jbInitForm runs after the two buttons are added, any button a subclass adds
	 * to buttonPanel comes after them.
	 */
	void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		mainPanel.setLayout(new GridBagLayout());
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		jBRead.setText(MSL3InputPanel.res.getString("lesen"));
		jBRead.addActionListener(new MSL3BasicPanel_jBRead_actionAdapter(this));
		jBWrite.setText(MSL3InputPanel.res.getString("schreiben"));
		jBWrite.addActionListener(new MSL3BasicPanel_jBWrite_actionAdapter(this));
		buttonPanel.add(jBRead);
		if (canWrite()) {
			buttonPanel.add(jBWrite);
		}
		jbInitForm();
		// Form and buttons sit in the NORTH of a wrapper, which keeps them at their preferred
		// height; the info panel in CENTER takes the remaining space.
		JPanel north = new JPanel(new BorderLayout());
		north.add(mainPanel, BorderLayout.NORTH);
		north.add(buttonPanel, BorderLayout.CENTER);
		add(north, BorderLayout.NORTH);
		add(getInfoPanel(), BorderLayout.CENTER);
	}

	/** Adds one row "label: field" to the form. */
	protected void addRow(String label, JComponent field) {
		addRow(new JLabel(label), field);
	}

	/**
	 * Column 0 holds the label with no weight; column 1 holds the field with weightx 1, so it
	 * stretches horizontally. Example: the third call puts both components into grid row 2 and
	 * leaves formRow at 3.
	 */
	protected void addRow(JComponent label, JComponent field) {
		mainPanel.add(label, new GridBagConstraints(0, formRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 8, 3, 8), 0, 0));
		mainPanel.add(field, new GridBagConstraints(1, formRow, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(3, 0, 3, 8), 0, 0));
		formRow++;
	}

	/**
	 * Undoes the registration made in initComponents; it does nothing when no device is set.
	 */
	public void removeListener() {
		if (device != null) device.removeChangeListener(this);
	}

	/**
	 * Device events may arrive from reader threads, so init() is queued on the Swing event thread
	 * rather than called directly; change codes that showsChange rejects are ignored.
	 */
	public void dataChanged(Object source, int type) {
		if (showsChange(type)) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					init();
				}
			});
		}
	}

	public void jBRead_actionPerformed(ActionEvent e) {
		start(readers());
	}

	/** Copies the fields into the device, keeps them in its parameter file and writes them. */
	public void jBWrite_actionPerformed(ActionEvent e) {
		save();
		try {
			device.save();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		start(writers());
	}

	/**
	 * The info panel is cleared for the new job, and the device's write and error output is routed
	 * to this tab. The parent panel stays disabled until isReady or writeError calls
	 * panel.setActive.
	 */
	protected void start(ArrayList<BasicReader> list) {
		infoPanel.reset();
		device.setWriteListener(this);
		device.setErrorListener(this);
		BasicReader.startReader(this, this, this, list);
		panel.setInActive();
	}

	/**
	 * Only the two base buttons are handled here; subclasses override setInActive and setActive to
	 * add their own buttons.
	 */
	public void setInActive() {
		jBRead.setEnabled(false);
		jBWrite.setEnabled(false);
	}

	public void setActive() {
		jBRead.setEnabled(true);
		jBWrite.setEnabled(true);
	}

	/**
	 * An error ends the wait as well: the parent panel is enabled again and the text goes to the
	 * info panel.
	 */
	public void writeError(Object source, int type, String text) {
		panel.setActive();
		write(source, text);
	}

	/**
	 * Text whose source is an IPortReader is dropped; everything else is appended to the info
	 * panel.
	 */
	public void write(Object source, String text) {
		if (!(source instanceof IPortReader)) {
			infoPanel.write(text);
		}
	}

	public void isReady(Object object) {
		panel.setActive();
		this.write(object, "READY\r\n");
	}

	/**
	 * Created on first call, which jbInit makes; start() and write() use the field directly, so
	 * they rely on jbInit having run. A preferred width of 0 leaves the width to the layout.
	 */
	protected JInfoPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
			infoPanel.setPreferredSize(new Dimension(0, 120));
		}
		return infoPanel;
	}

	/** The number in the text, 0 when it is none. */
	protected static int toInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}

/**
 * Forwards a click on "lesen" to jBRead_actionPerformed.
 */
class MSL3BasicPanel_jBRead_actionAdapter implements ActionListener {
	private MSL3BasicPanel adaptee;

	MSL3BasicPanel_jBRead_actionAdapter(MSL3BasicPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}

/**
 * Forwards a click on "schreiben" to jBWrite_actionPerformed.
 */
class MSL3BasicPanel_jBWrite_actionAdapter implements ActionListener {
	private MSL3BasicPanel adaptee;

	MSL3BasicPanel_jBWrite_actionAdapter(MSL3BasicPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBWrite_actionPerformed(e);
	}
}
