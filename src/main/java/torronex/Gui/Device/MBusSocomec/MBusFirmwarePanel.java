/*
 * Builds a tab that stores the path of the update file and runs the update on a background thread.
 * The thread runs a boot-start writer, then a start writer, waits out that writer's longest
 * timeout, and then runs one FirmwareWriter per block in order. Each writer is started and joined
 * for up to 60 seconds before the next one runs. The start button and the main panel stay disabled
 * until the finally block of doUpdate re-enables them.
 */
package torronex.Gui.Device.MBusSocomec;

import torronex.Device.Common.BasicReader;
import torronex.Device.MBusSocmec.MBusSocomecDevice;
import torronex.Device.MBusSocmec.Writer.FirmwareWriter;
import torronex.Device.MBusSocmec.Writer.StartBootWriter;
import torronex.Device.MBusSocmec.Writer.StartWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.Main;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Firmware tab of the Socomec M-Bus interface: the slave is switched to its boot loader
 * (StartBootWriter), woken with FF FF (StartWriter), and then gets the '$' blocks of the update
 * file one after the other (FirmwareWriter), each answered with 40.
 */
public class MBusFirmwarePanel extends DeviceSubPanel implements ErrorListener, WriteListener, DataChangeListener {

	private static final long serialVersionUID = -6287403954712201593L;
	/**
	 * Labels and the tab name come from this bundle; a missing key throws when the layout is
	 * built.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.MBusSocomec.Res");
	private JInfoPanel infoPanel;
	MBusSocomecDevice device = null;
	JLabel jLFile = new JLabel();
	JTextField jTFFile = new JTextField();
	JButton jBSelect = new JButton();
	JButton jBStart = new JButton();
	/**
	 * Holds the most recent update thread; a new click replaces it.
	 */
	UpdateThread updateThread = null;

	public MBusFirmwarePanel() {
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MBusFirmwarePanel(MainFrame frame, BasicMainPanel panel, MBusSocomecDevice device) {
		super(frame, panel, device);
		this.device = device;
	}

	public void initComponents() {
		try {
			jbInit();
			init();
			// Set only after jbInit and init have both succeeded; after an exception it stays
			// false.
			built = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Registered even if building failed; removeListener undoes it.
		device.addChangeListener(this);
	}

	public String getPanelName() {
		return res.getString("firmware");
	}

	public void init() {
		jTFFile.setText(Toolbox.nvl(device.getUpdateFile()));
	}

	public void save() {
		// Before the fields exist, the text field is empty, and saving would overwrite the stored
		// path with an empty string.
		if (!built) return;
		device.setUpdateFile(jTFFile.getText().trim());
	}

	/** set once the components are built: save takes nothing from empty fields */
	boolean built = false;

	public void removeListener() {
		if (device != null) device.removeChangeListener(this);
	}

	public void dataChanged(Object source, int type) {
	}

	public void writeError(Object source, int type, String text) {
		write(source, type + " " + text);
	}

	public void write(Object source, String text) {
		try {
			getInfoPanel().write(text);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setInActive() {
		// Only the start button is disabled; file selection stays usable during an update.
		jBStart.setEnabled(false);
	}

	public void setActive() {
		jBStart.setEnabled(true);
	}

	private void jbInit() throws Exception {
		this.setLayout(null);
		jLFile.setText(res.getString("datei"));
		jLFile.setBounds(new Rectangle(8, 16, 80, 25));
		jTFFile.setBounds(new Rectangle(90, 16, 380, 25));
		jBSelect.setText("...");
		jBSelect.setBounds(new Rectangle(480, 16, 40, 25));
		jBSelect.addActionListener(new MBusFirmwarePanel_jBSelect_actionAdapter(this));
		jBStart.setText(res.getString("update"));
		jBStart.setBounds(new Rectangle(90, 52, 140, 25));
		jBStart.addActionListener(new MBusFirmwarePanel_jBStart_actionAdapter(this));
		this.add(jLFile, null);
		this.add(jTFFile, null);
		this.add(jBSelect, null);
		this.add(jBStart, null);
		this.add(getInfoPanel(), null);
	}

	public void jBSelect_actionPerformed(ActionEvent e) {
		String name = Toolbox.selectFile(frame, Main.getStartPath(device));
		// A cancelled or empty selection leaves the current path unchanged.
		if (name != null && name.length() > 0) {
			jTFFile.setText(name);
		}
	}

	public void jBStart_actionPerformed(ActionEvent e) {
		// Saving first puts the typed path into the device, from which FirmwareWriter.getList
		// builds the blocks.
		save();
		setInActive();
		panel.setInActive();
		// The update runs off the event thread, because each run call blocks in join for up to 60
		// seconds.
		updateThread = new UpdateThread();
		updateThread.start();
	}

	/**
	 * Runs one writer and waits for its end.
	 */
	boolean run(BasicReader writer) throws InterruptedException {
		// Starts the writer with this panel as its error and text listener.
		BasicReader.startReader(this, this, writer);
		// Waits at most 60000 ms. The result is true only if the writer has ended by then.
		writer.join(60000);
		return !writer.isAlive();
	}

	/**
	 * The update: boot loader start, wake-up, then every block; it stops at the first block that
	 * is not taken.
	 */
	public boolean doUpdate() {
		boolean ok = false;
		try {
			// Built before any writer runs, so an exception here ends the update before the device
			// is touched.
			ArrayList<FirmwareWriter> list = FirmwareWriter.getList(device);
			StartBootWriter startBootWriter = new StartBootWriter(device);
			run(startBootWriter);
			// Without a working boot start, no block is sent.
			if (startBootWriter.isHasError()) {
				write(this, "Bootloader: Fehler\r\n");
				return false;
			}
			StartWriter startWriter = new StartWriter(device);
			run(startWriter);
			// the boot loader takes the start characters, then a pause, before the first block
			Thread.sleep(startWriter.getEndFinder().getMaxTimeOut());
			// Counts the blocks sent so far, the failing one included: an error in the 3rd of 10
			// blocks writes "Block 3/10: Fehler".
			int i = 0;
			ok = true;
			for (FirmwareWriter f : list) {
				// Blocks go strictly in list order, and each one is joined before the next is
				// started.
				run(f);
				i++;
				if (f.isHasError()) {
					write(this, "Block " + i + "/" + list.size() + ": Fehler\r\n");
					ok = false;
					break;
				}
			}
			// On success, i equals list.size().
			if (ok) write(this, "Update OK: " + i + " Blöcke\r\n");
		}
		catch (Exception ex) {
			// Any exception, InterruptedException from the sleep or the join included, only writes
			// its message here.
			write(this, "Error:" + ex.getMessage() + "\r\n");
			ex.printStackTrace();
		}
		finally {
			// Runs on every path, the early return after a boot error included, so the buttons
			// always come back.
			setActive();
			panel.setActive();
		}
		return ok;
	}

	/**
	 * Carries doUpdate onto its own thread; its result is not kept.
	 */
	class UpdateThread extends Thread {
		public void run() {
			doUpdate();
		}
	}

	protected JInfoPanel getInfoPanel() {
		// Created once, on the first call, which comes from jbInit.
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
			infoPanel.setBounds(8, 334, 560, 112);
		}
		return infoPanel;
	}
}

class MBusFirmwarePanel_jBSelect_actionAdapter implements ActionListener {
	private MBusFirmwarePanel adaptee;

	MBusFirmwarePanel_jBSelect_actionAdapter(MBusFirmwarePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBSelect_actionPerformed(e);
	}
}

class MBusFirmwarePanel_jBStart_actionAdapter implements ActionListener {
	private MBusFirmwarePanel adaptee;

	MBusFirmwarePanel_jBStart_actionAdapter(MBusFirmwarePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBStart_actionPerformed(e);
	}
}
