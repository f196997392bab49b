/*
 * Builds a panel of command buttons for an MSL 3: choose the update file, start the update,
 * restart the box, lock or release the light, and dump memory from an address. Each button's
 * adapter passes a fixed command string to action_actionPerformed. That method turns the string
 * into one reader or writer and hands the list to the inherited start. The update file path is
 * kept in the device, so init copies it into the field and save writes it back. Dump results
 * arrive through dataChanged, and update writers report completion through updateReady.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.Common.BitTool;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3MemDumpReader;
import torronex.Device.MSL3.Writer.MSL3LockLightWriter;
import torronex.Device.MSL3.Writer.MSL3ResetBoxWriter;
import torronex.Device.MSL3.Writer.MSL3UpdateMBWriter;
import torronex.Device.MSL3.Writer.MSL3UpdateWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.RTIntField;
import torronex.Gui.MainFrame;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * Firmware update of an MSL 3 with the file chosen here, raw (start frame, then 100-byte blocks)
 * or over Modbus (register 8192 on); also the reset of the box, the lock light and the memory
 * dump.
 */
public class MSL3UpdatePanel extends MSL3BasicPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Shares the bundle of MSL3InputPanel, so every key used below must exist there.
	 */
	static ResourceBundle res = MSL3InputPanel.res;
	MyTextField jTFFile = new MyTextField();
	JButton jBFile = new JButton();
	JCheckBox jCBModbus = new JCheckBox();
	JButton jBUpdate = new JButton();
	JButton jBReset = new JButton();
	JButton jBLockOn = new JButton();
	JButton jBLockOff = new JButton();
	/**
	 * Start address of the memory dump, bounded by the field to 0..65535.
	 */
	RTIntField jTFDumpAddress = new RTIntField(0, 65535);
	JButton jBMemDump = new JButton();

	public MSL3UpdatePanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "Update";
	}

	/**
	 * Always false: this panel has no writers() list, because each writer is built per button in
	 * action_actionPerformed.
	 */
	protected boolean canWrite() {
		return false;
	}

	protected void jbInitForm() throws Exception {
		// The inherited read button is hidden since readers() returns an empty list.
		jBRead.setVisible(false);
		JPanel file = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jTFFile.setColumns(40);
		jBFile.setText("...");
		// The command string given to each adapter must match one branch of
		// action_actionPerformed.
		jBFile.addActionListener(new MSL3UpdatePanel_action_actionAdapter(this, "file"));
		file.add(jTFFile);
		file.add(jBFile);
		addRow(res.getString("datei"), file);
		jCBModbus.setText(res.getString("update_ueber_modbus"));
		addRow("", jCBModbus);
		jBUpdate.setText(res.getString("update_starten"));
		jBUpdate.addActionListener(new MSL3UpdatePanel_action_actionAdapter(this, "update"));
		addRow("", jBUpdate);
		JPanel commands = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jBReset.setText(res.getString("box_neu_starten"));
		jBReset.addActionListener(new MSL3UpdatePanel_action_actionAdapter(this, "reset"));
		jBLockOn.setText(res.getString("licht_sperren"));
		jBLockOn.addActionListener(new MSL3UpdatePanel_action_actionAdapter(this, "lockon"));
		jBLockOff.setText(res.getString("licht_freigeben"));
		jBLockOff.addActionListener(new MSL3UpdatePanel_action_actionAdapter(this, "lockoff"));
		commands.add(jBReset);
		commands.add(jBLockOn);
		commands.add(jBLockOff);
		addRow("", commands);
		JPanel dump = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jTFDumpAddress.setColumns(6);
		jBMemDump.setText(res.getString("speicherauszug"));
		jBMemDump.addActionListener(new MSL3UpdatePanel_action_actionAdapter(this, "dump"));
		dump.add(jTFDumpAddress);
		dump.add(jBMemDump);
		addRow(res.getString("adresse_"), dump);
	}

	public void init() {
		jTFFile.setText(device.nvl(device.getUpdateFile()));
	}

	public void save() {
		device.setUpdateFile(jTFFile.getText().trim());
	}

	/**
	 * No change type is claimed here; the dump is handled directly in dataChanged instead.
	 */
	protected boolean showsChange(int type) {
		return false;
	}

	protected ArrayList<BasicReader> readers() {
		return new ArrayList<BasicReader>();
	}

	/** Shows the memory dump when it has arrived. */
	public void dataChanged(Object source, int type) {
		// Prints only for type 112233 and only once a dump is stored in the device.
		if (type == 112233 && device.getMemDump() != null) {
			StringBuilder s = new StringBuilder();
			byte[] d = device.getMemDump();
			for (int i = 0; i < d.length; i++) {
				// Each byte becomes two hex digits; byte indexes 15, 31, 47… end their line with
				// CRLF and all others are followed by a space, so 20 bytes print one line of 16
				// and a second line of 4.
				s.append(BitTool.getHex(BitTool.uInt(d[i]))).append(i % 16 == 15 ? "\r\n" : " ");
			}
			infoPanel.write(s.toString() + "\r\n");
		}
		// Always passes the event on, so the base class still handles every type.
		super.dataChanged(source, type);
	}

	/** The update writers call this when the MSL 3 has restarted after the update. */
	public void updateReady() {
		// Re-enables the main panel before reporting that the update is complete.
		panel.setActive();
		infoPanel.write("Update READY\r\n");
	}

	public void action_actionPerformed(String command) {
		// An unknown command leaves the list empty and start receives no readers; "file" returns
		// early and starts nothing.
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		if (command.equals("file")) {
			// The chooser opens at the path currently in the field.
			JFileChooser chooser = new JFileChooser(jTFFile.getText());
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				jTFFile.setText(chooser.getSelectedFile().getAbsolutePath());
				// Stores the chosen path in the device at once, not only when the update starts.
				save();
			}
			return;
		} else if (command.equals("update")) {
			// Saves first so the writer finds the current file name in the device.
			save();
			if (jCBModbus.isSelected()) {
				MSL3UpdateMBWriter writer = new MSL3UpdateMBWriter(device);
				// The writer gets this panel so that it can call updateReady when it finishes.
				writer.setMsl3UpdatePanel(this);
				list.add(writer);
			} else {
				MSL3UpdateWriter writer = new MSL3UpdateWriter(device);
				writer.setMsl3UpdatePanel(this);
				list.add(writer);
			}
		} else if (command.equals("reset")) {
			list.add(new MSL3ResetBoxWriter(device));
		} else if (command.equals("lockon")) {
			list.add(new MSL3LockLightWriter(device, true));
		} else if (command.equals("lockoff")) {
			list.add(new MSL3LockLightWriter(device, false));
		} else if (command.equals("dump")) {
			// The address is taken from the field at the moment of the click.
			list.add(new MSL3MemDumpReader(device, jTFDumpAddress.getInt()));
		}
		start(list);
	}

	public void setInActive() {
		super.setInActive();
		// Disables only the device commands; the file button and the Modbus checkbox stay usable.
		for (JButton b : new JButton[] { jBUpdate, jBReset, jBLockOn, jBLockOff, jBMemDump }) b.setEnabled(false);
	}

	public void setActive() {
		super.setActive();
		for (JButton b : new JButton[] { jBUpdate, jBReset, jBLockOn, jBLockOff, jBMemDump }) b.setEnabled(true);
	}
}

/**
 * One adapter per button, each fixed to the command string it forwards.
 */
class MSL3UpdatePanel_action_actionAdapter implements ActionListener {
	private MSL3UpdatePanel adaptee;
	private String command;

	MSL3UpdatePanel_action_actionAdapter(MSL3UpdatePanel adaptee, String command) {
		this.adaptee = adaptee;
		this.command = command;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.action_actionPerformed(command);
	}
}
