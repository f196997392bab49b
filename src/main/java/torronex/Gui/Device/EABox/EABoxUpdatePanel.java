/*
 * Uploads a firmware file to an EA box in two steps. The start button saves the chosen path on the
 * device, sets startUpdate and starts a version-number read. When dataChanged then reports type 15
 * while startUpdate is set, it prints the device's version and calls doUpdate, which checks the
 * file and starts an EABoxUpdateWriter with this panel as its ready listener. isReady enables the
 * main panel once that writer has ended. Messages from the readers and writers are shown in the
 * info panel in the lower half of a split pane.
 */
package torronex.Gui.Device.EABox;

import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.Reader.EABoxVersionNrReader;
import torronex.Device.EABox.Writer.EABoxUpdateWriter;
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
import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

public class EABoxUpdatePanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener, ReceiveListener, ReadyListener{
  private JInfoPanel infoPanel;

	/**
	 * Holds the update file path across sessions (save writes it, initComponents reads it) and the
	 * version number shown before the upload.
	 */
	EABoxDevice device = null;
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.MSL.Res");

  ArrayList<MyTextField> list = new ArrayList<MyTextField>();
  
  int pause = 1;
  /**
   * Set by the start button and cleared by dataChanged, so only a version read started by that
   * button leads to an upload.
   */
  boolean startUpdate = false;
  
  /**
   * Builds the layout at once, without a device.
   */
  public EABoxUpdatePanel() {
    try {
      jbInit();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  
  /**
   * Builds no components; initComponents must follow.
   */
  public EABoxUpdatePanel(MainFrame frame, BasicMainPanel panel, EABoxDevice device) {
  	super(frame, panel, device);
    this.device = device;
  }
  
  public void initComponents() {
    try {
      initList();
      titledBorder1.setTitle(res.getString("werte"));
      titledBorder1.setTitleJustification(TitledBorder.CENTER);
      jbInit();
      init();
      jSplitPane1.setDividerLocation(.7);
      File file = null;
      // Prefers the path stored on the device; if it is null or empty, it falls back to
      // "EABox.bin", resolved against the working directory.
      if (device.getUpdateFile() != null && device.getUpdateFile().length() > 0) {
      	file = new File(device.getUpdateFile());
      } else {
      	file = new File("EABox.bin");
      }
      // The path is put in the field only if the file exists, so the field stays empty otherwise.
      if (file.exists()) {
        jTFFile.setText(file.getAbsolutePath());
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    device.addChangeListener(this);
  }
  
  public void initList() {
  }
  
  public String getPanelName() {
    return "Firmware update";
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
  JSplitPane jSplitPane1 = new JSplitPane();

  private void jbInit() throws Exception {
    setSize(new Dimension(655, 397));
    this.setLayout(borderLayout1);
    jPMain.setLayout(null);
    jPMain.setPreferredSize(new Dimension(1, 250));
    jPanel1.setLayout(borderLayout2);
    jBStart.setBounds(new Rectangle(48, 182, 125, 25));
    jBStart.setText(res.getString("update_starten"));
    jBStart.addActionListener(new EABoxUpdatePanel_jBStart_actionAdapter(this));
    jBSelect.setBounds(new Rectangle(375, 94, 125, 21));
    jBSelect.setText(res.getString("auswahl"));
    jBSelect.addActionListener(new EABoxUpdatePanel_jBSelect_actionAdapter(this));
    jLabel1.setText(res.getString("datei"));
    jLabel1.setBounds(new Rectangle(18, 68, 255, 21));
    jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
    jSplitPane1.setDividerLocation(.7);
    jTFFile.setBounds(new Rectangle(18, 94, 345, 19));
    this.add(jSplitPane1, java.awt.BorderLayout.CENTER);
    jSplitPane1.add(jPMain, JSplitPane.TOP);
    jSplitPane1.add(jPanel1, JSplitPane.BOTTOM);
    jPanel1.add(getInfoPanel(), java.awt.BorderLayout.CENTER);
    jPMain.add(jBStart, null);
    jPMain.add(jTFFile, null);
    jPMain.add(jLabel1, null);
    jPMain.add(jBSelect, null);
  }

  /**
   * Writes meter count i into the i-th field of list, so the field order must match the device's
   * meter count indexes; with an empty list nothing is written.
   */
  public void init() {
    int i = 0;
    for (MyTextField t : list) {
      t.setText(""+device.getMeterCount()[i]);
      i++;
    }
    validate();
  }
  
  /**
   * Keeps the typed path on the device, where initComponents offers it next time.
   */
  public void save() {
    device.setUpdateFile(jTFFile.getText());
  }
  
  public void removeListener() {
    if (device != null) {
      device.removeChangeListener(this);
    }
  }
  
  /**
   * doUpdate runs on the thread that delivers this event, including its one-second sleep; any type
   * other than 15 and 9999 leaves startUpdate set.
   */
  public void dataChanged(Object source, int type) {
  	// the version number read before an update triggers the actual update
  	if (startUpdate) {
  		if (type == 15) {
		  	write(this, "Aktuelle Version im Gerät: "+device.getVersionNr()+"\n");
		  	doUpdate();
		  	startUpdate = false;
		    isReceived = true;
	  	}
	  	// A version read without an answer ends the request too, so a later read starts no update.
	  	else if (type == 9999)
	  		startUpdate = false;
  	}
  }

  /**
   * The type is put in front of the text, e.g. type 3 with "timeout" is shown as "3 timeout".
   */
  public void writeError(Object source, int type, String text) {
    write(source, type+" "+text);
  }
  
  /**
   * Messages from IPortReader sources go to the debug output instead of the info panel; a failure
   * while writing to the panel is only printed.
   */
  public void write(Object source, String s) {
    if (!(source instanceof IPortReader)) {
      try {
				infoPanel.write(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
    } else {
      Debug.pe(source+" "+s);
    }
  }

  public void receive(byte[] data) {
    try {
      if (data == null) {
        writeError(this, 0, "no data");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public void setInActive() {
    jBStart.setEnabled(false);
  }
  
  /**
   * Start is enabled only when a file path has been entered; an empty field leaves it as it is.
   */
  public void setActive() {
    if (jTFFile.getText() != null && jTFFile.getText().length() > 0) {
	    jBStart.setEnabled(true);
    }
  }
  
  /**
   * After a file is chosen, Start is enabled only if Main.canWrite() allows it.
   */
  public void jBSelect_actionPerformed(ActionEvent e) {
    String name = Toolbox.selectFile(frame, Main.getStartPath(device));
    if (name != null && name.length() > 0) {
      jTFFile.setText(name);
      jBStart.setEnabled(Main.canWrite() ? true : false);
    }
  }

  /**
   * save comes first so the device holds the path, and startUpdate is set before the version read
   * starts so that its answer is not ignored.
   */
  public void jBStart_actionPerformed(ActionEvent e) {
    save();
    startUpdate = true;
    checkVersion();
  }
  
  /**
   * Disables the main panel while the version is read; it is enabled again in doUpdate's error
   * case or in isReady.
   */
  public void checkVersion() {
    EABoxVersionNrReader reader = new EABoxVersionNrReader(device);
    BasicReader.startReader(this, this, reader);
    panel.setInActive();
  }
  
  /**
   * Waits one second on the calling thread before uploading, and ignores interruption. A missing
   * or zero-length file aborts with a message and enables the main panel again; after an upload
   * isReady enables it.
   */
  public void doUpdate() {
    try {
      Thread.sleep(1000);
    } catch (InterruptedException ex) {}
    // The path is read from the field again, and the same text is handed to the writer.
    File file = new File(jTFFile.getText());
    if (file.exists() && file.length() > 0) {
      write(this, "START UPDATE...\n");
      // A list of one, so that isReady is told when the writer has ended.
      ArrayList<BasicReader> writers = new ArrayList<BasicReader>();
      writers.add(new EABoxUpdateWriter(device, jTFFile.getText()));
      BasicReader.startReader(this, this, this, writers);
      panel.setInActive();
    } else {
      write(this, "Ungültige Datei.\n");
      panel.setActive();
    }
  }

  /**
   * The update writer has ended: the device's buttons are enabled again.
   */
  public void isReady(Object source) throws Exception {
    panel.setActive();
  }

	/**
	 * Created on first use; jbInit calls this, so infoPanel exists before any message can be
	 * written.
	 */
	protected JInfoPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
		}
		return infoPanel;
	}
}

/**
 * Forwards the Start button's event to jBStart_actionPerformed.
 */
class EABoxUpdatePanel_jBStart_actionAdapter implements java.awt.event.ActionListener {
  EABoxUpdatePanel adaptee;

  EABoxUpdatePanel_jBStart_actionAdapter(EABoxUpdatePanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBStart_actionPerformed(e);
  }
}

/**
 * Forwards the select button's event to jBSelect_actionPerformed.
 */
class EABoxUpdatePanel_jBSelect_actionAdapter implements java.awt.event.ActionListener {
  EABoxUpdatePanel adaptee;

  EABoxUpdatePanel_jBSelect_actionAdapter(EABoxUpdatePanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBSelect_actionPerformed(e);
  }
}
