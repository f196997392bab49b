/*
 * Swing panel that lets the user pick a firmware file for an EABox2 device and send it to the
 * device. The Start button sets startUpdate and calls doUpdate at once; doUpdate saves the chosen
 * path on the device and hands an update writer to BasicReader.startReader, passing this panel for
 * every listener argument. Pressing Enter in the file field instead runs a version-number reader
 * first; when it reports ready, isReady sees startUpdate still set and chains into doUpdate. The
 * owning main panel is set inactive while a job runs and active again by isReady once no update is
 * pending.
 */
package torronex.Gui.Device.EABox2;

import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EABox2.Reader.EABox2VersionNrReader;
import torronex.Device.EABox2.Writer.EABox2UpdateWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Main;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class EABox2UpdatePanel
	extends DeviceSubPanel
	implements ReadyListener, DataChangeListener, ErrorListener,
		WriteListener, ReceiveListener {
	private JInfoPanel infoPanel;

	/**
	 * Set only by the three-argument constructor; init, save, removeListener and both update
	 * actions read it.
	 */
	EABox2Device device = null;
	
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.SV9.Res");


	int pause = 1;
	/**
	 * Set by the Start button and by Enter in the file field, cleared by doUpdate, so isReady
	 * starts at most one update per request.
	 */
	boolean startUpdate = false;

	/**
	 * Builds the layout straight away, whereas the three-argument constructor leaves that to
	 * initComponents.
	 */
	public EABox2UpdatePanel() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds no widgets; initComponents must run before the panel is shown.
	 */
	public EABox2UpdatePanel(MainFrame frame, BasicMainPanel panel, EABox2Device device) {
		super(frame, panel, device);
		this.device = device;
	}

	/**
	 * Order matters: jbInit lays out the widgets, init copies the stored path into the field, and
	 * the field is then overwritten with the absolute path only if that file exists. The panel
	 * also registers as a change listener here, which removeListener undoes.
	 */
	public void initComponents() {
		try {
			initList();
			
			titledBorder1.setTitle(res.getString("werte"));
			titledBorder1.setTitleJustification(TitledBorder.CENTER);
			jbInit();
			init();

			// An empty or missing stored path leaves f null, so the field keeps whatever text init
			// put there.
			File f = null;
			if (device.getUpdateFile() != null && 
				device.getUpdateFile().length() > 0) {
				f = new File(device.getUpdateFile());
			}
			if (f != null && f.exists()) {
				jTFFile.setText(f.getAbsolutePath());
			}

			device.addChangeListener(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public void initList() {
	}

	public String getPanelName(){ 
		return "Firmware update";
	}


  /**
   * jPMain uses no layout manager, so every widget needs the fixed bounds set here; the info panel
   * sits in a 120-pixel strip at the bottom.
   */
  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    jPMain.setLayout(null);
    this.add(jPMain);
    jPMain.setPreferredSize(new Dimension(0, 0));
    jPMain.setMinimumSize(new Dimension(0, 0));

    jBStart.setBounds(new Rectangle(48, 182, 125, 25));
    jBStart.setText(res.getString("update_starten"));
    jBStart.addActionListener(new DeviceUpdatePanel_jBStart_actionAdapter(this));
    jBSelect.setBounds(new Rectangle(375, 94, 125, 21));
    jBSelect.setText(res.getString("auswahl"));
    jBSelect.addActionListener(new DeviceUpdatePanel_jBSelect_actionAdapter(this));
    jLabel1.setText(res.getString("datei"));
    jLabel1.setBounds(new Rectangle(18, 68, 255, 21));
    jTFFile.addKeyListener(new DeviceUpdatePanel_jTFFile_keyAdapter(this));
    jTFFile.setBounds(new Rectangle(18, 94, 345, 19));
    jPMain.add(jBStart, null);
    jPMain.add(jTFFile, null);
    jPMain.add(jLabel1, null);
    jPMain.add(jBSelect, null);
    jPanel1.setLayout(borderLayout2);
    jPanel1.setPreferredSize(new Dimension(0, 120));
    this.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(getInfoPanel(), BorderLayout.CENTER);
  }

	public void init() {
		int i = 0;
		if(device.getUpdateFile() != null) jTFFile.setText(device.getUpdateFile());
		validate();
	}

	/**
	 * Copies the field text to the device before saving; a failed save is only printed, so
	 * doUpdate still goes on to start the writer.
	 */
	public void save() {
		device.setUpdateFile(jTFFile.getText());
		try {
			device.save();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void removeListener() {
		if(device != null) device.removeChangeListener(this);
	}

	/**
	 * Records any device change in the public isReceived flag.
	 */
	public void dataChanged(Object source, int id) {
		isReceived = true;
	}

	public void writeError(Object source, int code, String description) {
		write(source, code + " " + description);
	}

	/**
	 * Messages whose source is an IPortReader go to debug output; all others, including this
	 * panel's own, go to the info panel.
	 */
	public void write(Object source, String text) {
		if (!(source instanceof IPortReader)) {
			infoPanel.write(text);
		} else {
			Debug.pe(source + " " + text);
		}
	}

	int toogle = 0;
	TitledBorder titledBorder1 = new TitledBorder("");
	public boolean isReceived = false;

	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPMain = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JButton jBStart = new JButton();
	MyTextField jTFFile = new MyTextField();
	JButton jBSelect = new JButton();
	JLabel jLabel1 = new JLabel();

	/**
	 * Only a null buffer is handled, reported as "0 no data"; other data is accepted without
	 * action.
	 */
	public void receive(byte[] allData) {
		try {
			if (allData == null) {
				writeError(this, 0, "no data");
				return;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setInActive() {
		jBStart.setEnabled(false);
	}

	/**
	 * With an empty file field the Start button keeps its current state; otherwise Main.canWrite
	 * decides.
	 */
	public void setActive() {
		if (jTFFile.getText() == null || jTFFile.getText().length() <= 0)
			return;
		jBStart.setEnabled(Main.canWrite());
	}

	public void jBSelect_actionPerformed(ActionEvent e) {
		String path = Main.getStartPath(device);
		String s = Toolbox.selectFile(frame, path);
		if (s != null && s.length() > 0) {
			jTFFile.setText(s);
			jBStart.setEnabled(Main.canWrite());
		}
	}

	public void jBStart_actionPerformed(ActionEvent e) {
		startUpdate = true;
		doUpdate();
	}

	/**
	 * Reads the device version first; the reader's ready callback lands in isReady, which starts
	 * the update if startUpdate is still set.
	 */
	public void checkVersion() {
		EABox2VersionNrReader reader = new EABox2VersionNrReader(device);
		BasicReader.startReader(this, this, this, reader);
		panel.setInActive();
	}

	/**
	 * The flag is cleared before the writer starts, so the writer's own ready callback reactivates
	 * the main panel instead of starting another update.
	 */
	public void doUpdate() {
		write(this, "START UPDATE...\n");
		startUpdate = false;

		save();
		EABox2UpdateWriter writer = new EABox2UpdateWriter(device);
		BasicReader.startReader(this, this, this, writer);
		panel.setInActive();
	}

	public void jTFFile_keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
		  startUpdate = true;
    	checkVersion();
		}
	}

	/**
	 * Created lazily; jbInit calls this, so write can use infoPanel once the layout has been
	 * built.
	 */
	protected JInfoPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
			infoPanel.setPreferredSize(new Dimension(0, 120));
			infoPanel.setMinimumSize(new Dimension(0, 120));
		}
		return infoPanel;
	}

	/**
	 * Ready callback for both the version reader and the update writer, told apart only by
	 * startUpdate.
	 */
	public void isReady(Object obj) throws Exception {
		if (startUpdate) {
			doUpdate();
			return;
		}
		panel.setActive();
	}

}

/**
 * Forwards Start button clicks to the panel.
 */
class DeviceUpdatePanel_jBStart_actionAdapter implements java.awt.event.ActionListener {
	EABox2UpdatePanel adaptee;

	DeviceUpdatePanel_jBStart_actionAdapter(EABox2UpdatePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBStart_actionPerformed(e);
	}
}

/**
 * Forwards Select button clicks to the panel.
 */
class DeviceUpdatePanel_jBSelect_actionAdapter implements java.awt.event.ActionListener {
	EABox2UpdatePanel adaptee;

	DeviceUpdatePanel_jBSelect_actionAdapter(EABox2UpdatePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBSelect_actionPerformed(e);
	}
}

/**
 * Forwards key releases in the file field, so Enter can start the version check.
 */
class DeviceUpdatePanel_jTFFile_keyAdapter extends java.awt.event.KeyAdapter {
	EABox2UpdatePanel adaptee;

	DeviceUpdatePanel_jTFFile_keyAdapter(EABox2UpdatePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void keyReleased(KeyEvent e) {
		adaptee.jTFFile_keyReleased(e);
	}
}
