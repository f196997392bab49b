/*
 * Shows a diagnostic HTML report for a sequencer device and lets the user read fresh diagnostic
 * data or clear the device state. The three-argument constructor only stores the device, so
 * initComponents must run before the panel is used: it builds the widgets and registers the panel
 * as a change listener, and removeListener undoes that registration. The Read button queues
 * readers and starts them through BasicReader.startReader, with this panel as the error, write and
 * ready listener. When the device then reports change type 11180, init rebuilds the HTML. Status
 * text goes to the info panel unless its source is an IPortReader.
 */
package torronex.Gui.Device.Sequencer;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.DeviceState;
import torronex.Device.Sequencer.Reader.SequencerDiagReader;
import torronex.Device.Sequencer.Reader.SequencerSpecialDataReader;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.Writer.SequencerDeviceStateWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Acts as error, write, data-change and ready listener for the reader and writer jobs it starts,
 * so their progress and results come back here.
 */
public class SequencerDiagPanel extends DeviceSubPanel implements ErrorListener, WriteListener, DataChangeListener,
		ReadyListener {
	private JInfoPanel infoPanel;
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.MSL3.Res");

	MainFrame frame = null;
	SequencerDevice device = null;
	JButton jBRead = new JButton();
	JPanel jPanel3 = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	/**
	 * Set once any data change arrives; nothing in this panel reads it back.
	 */
	boolean hasRead = false;
	JPanel jPanel1 = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JEditorPane jEditor = new JEditorPane();
	JButton jBDelDeviceState = new JButton();
	GridBagLayout gridBagLayout2 = new GridBagLayout();

	public SequencerDiagPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds no widgets; initComponents must follow before init or the buttons are used.
	 */
	public SequencerDiagPanel(MainFrame frame, BasicMainPanel panel, SequencerDevice device) {
		super(frame, panel, device);
		this.device = device;
	}

	/**
	 * The editor is made read-only HTML before any text is set, so every string init produces is
	 * rendered as markup, not shown as raw tags.
	 */
	public void initComponents() {
		try {
			jEditor.setEditable(false);
			jEditor.setContentType("text/html");
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		device.addChangeListener(this);
	}

	public String getPanelName() {
		return "Diagnose";
	}

	/**
	 * Picks the report by the device state value: above zero shows the error-flag table from
	 * getDeviceTable; exactly zero shows slave data with an OK or NOT OK verdict; below zero
	 * leaves the editor text unchanged. For example, with value 0 on a serial link the table holds
	 * SlaveID, State, Device type, Build, Verbindung and three Extern rows, each with its hex form
	 * in parentheses.
	 */
	public void init() {
		invalidate();
		String h = null;
		if (device.getDeviceState().getValue() > 0) {
			h = getDeviceTable();
			jEditor.setText("<HTML><BODY>" + h + "</BODY></HTML>");
		} else if (device.getDeviceState().getValue() == 0) {
			h = "<HTML><BODY><TABLE>";
			if (!device.isModbusTCP()) {
				h += "<TR><TD>SlaveID</TD><TD>" + device.getSlaveData().getSlaveID() + "</TD></TR>";
				h += "<TR><TD>State</TD><TD>" + device.getSlaveData().getState() + "</TD></TR>";
				h += "<TR><TD>Device type</TD><TD>" + Toolbox.nvl(device.getSlaveData().getDeviceType())
						+ "</TD></TR>";
				h += "<TR><TD>Build</TD><TD>" + Toolbox.nvl(device.getSlaveData().getVersion()) + "</TD></TR>";
				h += "<TR><TD>Verbindung</TD><TD>" + device.getDeviceInfo().getModem() + "</TD></TR>";
				for (int i = 0; i < 3; i++) {
					h += "<TR><TD>Extern " + (i + 1) + "</TD><TD>" + device.getDeviceInfo().getExtern(i) + "  ("
							+ device.getDeviceInfo().getExternHEX(i) + ")" + "</TD></TR>";
				}
				h += "</TABLE>";
				// The verdict depends only on the slave state: 0 gives green OK, and any other
				// value gives red NOT OK.
				if (device.getSlaveData().getState() == 0) {
					h += "<FONT COLOR=GREEN>OK</FONT>";
				} else {
					h += "<FONT COLOR=RED>NOT OK</FONT>";
				}
			} else {

				h += "<TR><TD>State</TD><TD>" + device.getSlaveData().getState() + "</TD></TR>";
				h += "<TR><TD>Device type</TD><TD>" + device.getSlaveData().getDeviceType() + "</TD></TR>";
				h += "<TR><TD>Build</TD><TD>" + device.getSlaveData().getVersion() + "</TD></TR>";
				h += "</TABLE>";
				if (device.getSlaveData().getState() == 0) {
					h += "<FONT COLOR=GREEN>OK</FONT>";
				} else {
					h += "<FONT COLOR=RED>NOT OK</FONT>";
				}
			}
			h += "</BODY></HTML>";

			jEditor.setText(h);
		}
		validate();
	}

	/**
	 * Returns only a bordered TABLE fragment, which init wraps in HTML and BODY; the slave rows
	 * are added only when the device is not on Modbus TCP.
	 */
	public String getDeviceTable() {
		DeviceState ds = device.getDeviceState();
		String h = "<TABLE BORDER=1>";
		h += "<TR><TD>Externe Relais Fehler</TD><TD>" + ds.isExtRelaisFehler() + "</TD></TR>";
		h += "<TR><TD>Hardwareuhr Fehler</TD><TD>" + ds.isHwUhrFehler() + "</TD></TR>";
		h += "<TR><TD>SPI Fehler</TD><TD>" + ds.isSpiFehler() + "</TD></TR>";
		if (!device.isModbusTCP()) {
			h += "<TR><TD>SlaveID</TD><TD>" + device.getSlaveData().getSlaveID() + "</TD></TR>";
			h += "<TR><TD>State</TD><TD>" + device.getSlaveData().getState() + "</TD></TR>";
			h += "<TR><TD>Device type</TD><TD>" + device.getSlaveData().getDeviceType() + "</TD></TR>";
			h += "<TR><TD>Build</TD><TD>" + device.getSlaveData().getVersion() + "</TD></TR>";
		}

		h += "</TABLE>";
		return h;
	}

	/**
	 * Spreads the low 16 bits of i into a flag array, where b[n] is bit n. For example, i = 5 sets
	 * b[0] and b[2], and all other entries are false. Bits above 15 are ignored.
	 */
	public boolean[] readFlags(int i) {
		boolean[] b = new boolean[16];
		for (int n = 0; n < 16; n++) {
			if ((i & (1 << n)) > 0) {
				b[n] = true;
			} else {
				b[n] = false;
			}
		}
		return b;
	}

	public void save() {
	}

	public void removeListener() {
		if (device != null)
			device.removeChangeListener(this);
	}

	/**
	 * Every change event re-enables the Read button, but only type 11180 rebuilds the report.
	 */
	public void dataChanged(Object o, int type) {
		if (type == 11180) {
			init();
		}
		jBRead.setEnabled(true);
		hasRead = true;
	}

	/**
	 * Turns the bytes into text with the platform default charset, then passes this panel as the
	 * source so write shows the text.
	 */
	public void receive(byte[] b) {
		write(this, new String(b));
	}

	public void writeError(Object o, int type, String error) {
		write(o, type + " " + error);
	}

	/**
	 * Text whose source is an IPortReader is dropped, so raw port traffic does not reach the info
	 * panel.
	 */
	public void write(Object o, String txt) {
		if (!(o instanceof IPortReader)) {
			infoPanel.write(txt);
		}
	}

	public void setInActive() {
		jBRead.setEnabled(false);
		jBDelDeviceState.setEnabled(false);
	}

	public void setActive() {
		jBRead.setEnabled(true);
		jBDelDeviceState.setEnabled(true);
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout2);

		jBRead.setText(res.getString("lesen"));
		jBRead.addActionListener(new MSL3DiagPanel_jBRead_actionAdapter(this));
		jPanel3.setLayout(gridBagLayout2);
		this.setMinimumSize(new Dimension(200, 209));
		jPanel3.setPreferredSize(new Dimension(400, 300));
		jPanel1.setPreferredSize(new Dimension(0, 120));
		jPanel1.setLayout(new BorderLayout());
		jPanel1.setBounds(new Rectangle(156, 257, 10, 10));

		jBDelDeviceState.setText("Gerätestatus löschen");
		jBDelDeviceState.addActionListener(new MSL3DiagPanel_jBDelDeviceState_actionAdapter(this));
		jScrollPane1.getViewport().add(jEditor);

		add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(getInfoPanel());
		add(jPanel3);
		// The scroll pane spans both columns of row 0 and takes all extra space; the two buttons
		// share row 1 below it.
		jPanel3.add(jScrollPane1, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(19, 7, 0, 4), 0, 189));
		jPanel3.add(jBDelDeviceState, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(12, 16, 38, 0), 83, -3));
		jPanel3.add(jBRead, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(13, 39,
				38, 88), 53, -4));
	}

	/**
	 * Locks the whole main panel until isReady unlocks it. The special-data reader is queued only
	 * for non-Modbus-TCP devices and is placed ahead of the diagnostic reader.
	 */
	public void jBRead_actionPerformed(ActionEvent e) {
		panel.setInActive();
		ArrayList<BasicReader> list = new ArrayList();
		if (!device.isModbusTCP()) {
			SequencerSpecialDataReader sr = new SequencerSpecialDataReader(device, true);
			list.add(sr);
		}

		SequencerDiagReader msl3Reader = new SequencerDiagReader(device);
		list.add(msl3Reader);

		BasicReader.startReader(this, this, this, list);
	}

	public void jBDelDeviceState_actionPerformed(ActionEvent e) {
		panel.setInActive();
		// Clears the state in the device model first and then starts a writer for the same device.
		// The main panel stays locked until isReady.
		device.getDeviceState().setValue(0);
		SequencerDeviceStateWriter writer = new SequencerDeviceStateWriter(device);
		BasicReader.startReader(this, this, this, writer);
	}

	/**
	 * Creates the info panel on first use, so jbInit and later calls share one instance.
	 */
	protected JInfoPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
			infoPanel.setPreferredSize(new Dimension(0, 120));
		}
		return infoPanel;
	}

	/**
	 * Called when a started job finishes; unlocks the main panel that the button handlers locked.
	 */
	public void isReady(Object o) throws Exception {
		panel.setActive();
	}
}

/**
 * Forwards Read button clicks to the panel's handler.
 */
class MSL3DiagPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
	SequencerDiagPanel adaptee;

	MSL3DiagPanel_jBRead_actionAdapter(SequencerDiagPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}

/**
 * Forwards clicks on the clear-state button to the panel's handler.
 */
class MSL3DiagPanel_jBDelDeviceState_actionAdapter implements java.awt.event.ActionListener {
	SequencerDiagPanel adaptee;

	MSL3DiagPanel_jBDelDeviceState_actionAdapter(SequencerDiagPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBDelDeviceState_actionPerformed(e);
	}
}
