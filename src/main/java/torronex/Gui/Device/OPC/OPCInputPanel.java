/*
 * Input panel of an OPC device. It browses the gateway's namespace one level at a time in a table,
 * turns a selected item into a channel, and lists the current values of all channels. Namespace
 * reads run on their own thread, and value reads go through BasicReader; both hand their results
 * back to the Swing event thread. The sub-tabs are the history panel and, when the database is
 * active and a first job exists, the job tab.
 */
package torronex.Gui.Device.OPC;

import torronex.Device.Common.BasicReader;
import torronex.Device.Common.DBHandler;
import torronex.Device.OPC.OPCChannel;
import torronex.Device.OPC.OPCDevice;
import torronex.Device.OPC.OPCPath;
import torronex.Device.OPC.Reader.OPCChannelValueReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.Toolbox;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Input panel of an OPC gateway: the connection tab with the namespace of the gateway (read a
 * level, make an item a channel) and the current values of the channels, the history ("lastprofil") tab and, with an active database,
 * the job tab.
 */
public class OPCInputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = 3619244811365270118L;

	BorderLayout borderLayout1 = new BorderLayout();
	OPCDevice device = null;
	JobInputPanel jobInputPanel = null;
	OPCPathTableModel pathModel = null;
	JScrollPane jSPPaths = new JScrollPane();
	JTable jTablePaths = new JTable();
	JButton jBReadPaths = new JButton();
	JButton jBNewChannel = new JButton();
	JButton jBReadValues = new JButton();
	JTextArea jTAValues = new JTextArea();

	/**
	 * Gibt an, ob die Datanbank geladen ist
	 */
	boolean dbActive = false;

	public OPCInputPanel() {
		super();
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The namespace table, its three buttons and the value area are placed with absolute bounds
	 * below y = 424.
	 */
	public OPCInputPanel(MainFrame frame, BasicMainPanel panel, OPCDevice device) {
		super(frame, panel, device);
		this.device = device;
		dbActive = DBHandler.getDefault().isActive();
		pathModel = new OPCPathTableModel(device);
		jTablePaths.setModel(pathModel);
		jSPPaths.setBounds(new Rectangle(10, 424, 500, 200));
		jSPPaths.setViewportView(jTablePaths);
		jBReadPaths.setText("Pfade lesen");
		jBReadPaths.setBounds(new Rectangle(10, 630, 190, 26));
		jBReadPaths.addActionListener(new OPCInputPanel_jBReadPaths_actionAdapter(this));
		jBNewChannel.setText("Als Kanal anlegen");
		jBNewChannel.setBounds(new Rectangle(210, 630, 190, 26));
		jBNewChannel.addActionListener(new OPCInputPanel_jBNewChannel_actionAdapter(this));
		jBReadValues.setText("Werte lesen");
		jBReadValues.setBounds(new Rectangle(410, 630, 100, 26));
		jBReadValues.addActionListener(new OPCInputPanel_jBReadValues_actionAdapter(this));
		JScrollPane jSPValues = new JScrollPane(jTAValues);
		jSPValues.setBounds(new Rectangle(10, 662, 500, 100));
		this.add(jSPPaths, null);
		this.add(jBReadPaths, null);
		this.add(jBNewChannel, null);
		this.add(jBReadValues, null);
		this.add(jSPValues, null);
	}

	/**
	 * Reads the current value of every channel and lists them when the reader is done.
	 */
	public void jBReadValues_actionPerformed(ActionEvent e) {
		jTAValues.setText("");
		// Normal output is discarded and each error is appended as its own line. When the reader
		// finishes, one line per channel (name, value, time) is built and set on the event thread.
		BasicReader.startReader((s, t) -> {}, (s, type, t) -> jTAValues.append(t + "\n"), s -> {
			StringBuilder b = new StringBuilder();
			for (OPCChannel c : device.opcChannel()) {
				b.append(c.getName() + ": " + c.getValue() + " (" + Toolbox.getTimeString(c.getTime()) + ")\n");
			}
			SwingUtilities.invokeLater(() -> jTAValues.setText(b.toString()));
		}, new OPCChannelValueReader(device));
	}

	/**
	 * Reads the level below the selected path (the root when no row is selected) and shows it.
	 */
	public void jBReadPaths_actionPerformed(ActionEvent e) {
		int row = jTablePaths.getSelectedRow();
		// With no row selected, an OPCPath with empty strings is used as the root of the
		// namespace.
		final OPCPath root = row < 0 ? new OPCPath(device, "", "", "") : pathModel.getRow(row);
		// The namespace query runs off the event thread so the GUI keeps responding. Only the
		// table update is posted back with invokeLater.
		new Thread("OPCPaths_" + device.getName()) {
			public void run() {
				final ArrayList<OPCPath> list = device.opcPaths(root);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Each read replaces the table with the level just read, so selecting a
						// row and reading again steps one level down.
						pathModel.values().clear();
						pathModel.addRows(list);
					}
				});
			}
		}.start();
	}

	/**
	 * The selected item becomes a channel with the next channel number; Save keeps it.
	 */
	public void jBNewChannel_actionPerformed(ActionEvent e) {
		int row = jTablePaths.getSelectedRow();
		if (row >= 0) {
			OPCPath p = pathModel.getRow(row);
			// The number comes from the channel count: with three channels, the new one gets 4.
			// With no selection nothing happens.
			device.createOPCChannel(p.getPath(), p.getName(), device.opcChannel().size() + 1, p.getOPCDataType());
		}
	}

	/**
	 * Built once on the first call: the history tab, then the job tab when the database is active
	 * and the database device has job 0. Errors in that check are printed and the job tab is
	 * skipped.
	 */
	public ArrayList<DeviceSubPanel> subPanels() {
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new OPCLPPanel(frame, panel, device));
			try {
				if (dbActive && device.getDBDevice() != null && device.getDBDevice().getJob(0) != null) {
					jobInputPanel = new JobInputPanel(frame, device.getDBDevice());
					subPanels.add(jobInputPanel);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return subPanels;
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
	}

	public void connectionWasClosed() {
		//Nichts machen
	}
}

/**
 * Forwards clicks on "Pfade lesen" to the panel.
 */
class OPCInputPanel_jBReadPaths_actionAdapter implements java.awt.event.ActionListener {
	OPCInputPanel adaptee;

	OPCInputPanel_jBReadPaths_actionAdapter(OPCInputPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBReadPaths_actionPerformed(e);
	}
}

/**
 * Forwards clicks on "Als Kanal anlegen" to the panel.
 */
class OPCInputPanel_jBNewChannel_actionAdapter implements java.awt.event.ActionListener {
	OPCInputPanel adaptee;

	OPCInputPanel_jBNewChannel_actionAdapter(OPCInputPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBNewChannel_actionPerformed(e);
	}
}

/**
 * Forwards clicks on "Werte lesen" to the panel.
 */
class OPCInputPanel_jBReadValues_actionAdapter implements java.awt.event.ActionListener {
	OPCInputPanel adaptee;

	OPCInputPanel_jBReadValues_actionAdapter(OPCInputPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBReadValues_actionPerformed(e);
	}
}
