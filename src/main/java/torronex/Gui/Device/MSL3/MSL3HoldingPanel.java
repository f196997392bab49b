/*
 * Shows a read-only log of holding-register entries from an MSL3 device and lets the user fetch
 * the next block of them. A click on the read button copies the address and count fields into the
 * device and starts an MSL3HoldingReader through BasicReader.startReader, with this panel passed
 * as its listeners. When the device reports a change of type 999888, init rebuilds the log text
 * from device.holdingList() and the address field moves on by one block. Messages and errors go to
 * the info panel below the log, and isReady reactivates the main panel.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.HoldingData;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3HoldingReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.RTIntField;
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
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MSL3HoldingPanel extends DeviceSubPanel implements ErrorListener, WriteListener, DataChangeListener, ReadyListener {

	  private RTIntField rtAddress;
	  private JLabel adresseLabel;
	  private JLabel anzahlLabel;
	  private RTIntField rtCount;
	  private JInfoPanel infoPanel;
	    /**
	     * Copies the bundle reference from MSL3InputPanel when the class loads, so
	     * MSL3InputPanel.reloadResource has to reassign it after the bundle is reloaded.
	     */
	    static ResourceBundle res = MSL3InputPanel.res;

	  MainFrame frame     = null;
	  MSL3Device device = null;
	  JButton jBRead = new JButton();
	 JPanel jPanel3 = new JPanel();
	  BorderLayout borderLayout2 = new BorderLayout();
	  /**
	   * Set when any data-change event arrives; this class never reads it back.
	   */
	  boolean hasRead = false;
	  JPanel jPanel1 = new JPanel();
	  JScrollPane jScrollPane1 = new JScrollPane();
	  JEditorPane jEditor = new JEditorPane();

	  public MSL3HoldingPanel() {
	    try {
	      jbInit();
	    }
	    catch (Exception exception) {
	      exception.printStackTrace();
	    }
	  }

	  public MSL3HoldingPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
	    super(frame, panel, device);
	    this.device = device;

	  }

	  /**
	   * Builds the widgets, sets the default block of 102 entries starting at address 15502, and
	   * registers for device changes. The registration happens even when building throws, and
	   * removeListener undoes it.
	   */
	  public void initComponents() {
	    try {
	      jEditor.setEditable(false);
	      jbInit();
	  	  getRtAddress().setValue(15502);
	  	  getRtCount().setValue(102);

	    }
	    catch (Exception exception) {
	      exception.printStackTrace();
	    }
	    device.addChangeListener(this);
	  }

	  public String getPanelName() {
	    return res.getString("trace_log");
	  }

	  /**
	   * Rebuilds the whole log on each call, one line per HoldingData: address, tab, time string,
	   * the value as at least four upper-case hex digits, then its text form. For value 26 the hex
	   * "1a" is padded to "001a" and shown as "001A"; it matches no code, so its text form is
	   * "001a" itself.
	   */
	  public synchronized void init() {
	    invalidate();
		  String text = "";
		  String v = "";
		  for (HoldingData d : device.holdingList()){
			  v = Integer.toHexString(d.getValue());
			  while( v.length() < 4)
				  v = "0" + v;

			  text = text + d.getAddress()+ "\t" +Toolbox.getTimeString(d.getTime()) + "  " + v.toUpperCase() + "  " + getTextRep(v) + "\r\n";
		  }
		  jEditor.setText(text);
	    validate();
	  }

	/**
	 * Maps a hex status string to a German message. Exact codes of the 10xx and 11xx groups are
	 * checked first, then the two-character prefixes 12, 13, 14, 22, 23 and 24, whose message ends
	 * with the remaining digits as address. Comparisons ignore case, so "11FF" matches "11ff". For
	 * "1234" the result is "MBus Timeout Adr.:34", and unknown codes come back unchanged. The
	 * string needs at least two characters for substring(2).
	 */
	public String getTextRep(String v){
		String ret = "";
		if (v.equalsIgnoreCase("1000"))
			ret = "ok online";
		if (v.equalsIgnoreCase("1001"))
			ret = "ok online u. Ereignisspeicher gelesen";
		if (v.equalsIgnoreCase("1010"))
			ret = "ist bereits online";
		if (v.equalsIgnoreCase("1020"))
			ret = "keine Telnummer";
		if (v.equalsIgnoreCase("1040"))
			ret = " ist bereits online";
		if (v.equalsIgnoreCase("1080"))
			ret = "kein Modem (antwortet nicht)";
		if (v.equalsIgnoreCase("1090"))
			ret = "SMS gesendet";
		if (v.equalsIgnoreCase("1091"))
			ret = "SMS Fehler";
		if (v.equalsIgnoreCase("1100"))
			ret = "Modeminit ok";
		if (v.equalsIgnoreCase("11ff"))
			ret = "keine Modemkommunikation möglich";
		if (v.equalsIgnoreCase("1101"))
			ret = "keine Antwort Analog/ISDNr";
		if (v.equalsIgnoreCase("1102"))
			ret = "keine Antwort auf &w Analog/ISDN";
		if (v.equalsIgnoreCase("1103"))
			ret = "keine Antwort Ethernet";
		if (v.equalsIgnoreCase("1104"))
			ret = "keine Antwort GSM";
		if (v.equalsIgnoreCase("1105"))
			ret = "keine Antwort auf +IPR GSM";
		if (v.equalsIgnoreCase("1106"))
			ret = "PIN Fehler GSM";
		if (v.equalsIgnoreCase("1107"))
			ret = " kein Netz GSM";
		if (v.equalsIgnoreCase("1108"))
			ret = "keine Antwort auf +SSYNC GSM";
		if (v.equalsIgnoreCase("1109"))
			ret = "keine Antwort auf +CPMS (SMS-Abfrage) GSM";
		String adr = v.substring(2);

		if (v.startsWith("12"))
			ret = "MBus Timeout Adr.:" + adr;
		if (v.startsWith("13"))
			ret = "MBus Protokollfehler (CS, Endezeichen) Adr.:" + adr;
		if (v.startsWith("14"))
			ret = "MBus Daten nicht gefunden Adr.:" + adr;
		if (v.startsWith("22"))
			ret = "MBus Timeout Adr.:" + adr;
		if (v.startsWith("23"))
			ret = "ModBus Protokollfehler (CS, Endezeichen) Adr.:" + adr;
		if (v.startsWith("24"))
			ret = "ModBus Daten nicht gefunden Adr.:" + adr;
		if (ret.equalsIgnoreCase(""))
			ret = v;
		return ret;
	}

	  /**
	   * Splits the low 16 bits of state into flags, with flags[i] true when bit i is set; for
	   * state 5, flags 0 and 2 are true and the rest false. Higher bits are ignored.
	   */
	  public boolean[] readFlags(int state) {
	    boolean[] flags = new boolean[16];
	    for (int i = 0; i < 16; i++) {
	      if ( (state & (1 << i)) > 0) {
	        flags[i] = true;
	      }
	      else {
	        flags[i] = false;
	      }
	    }
	    return flags;
	  }

	  public void save() {

	  }

	  public void removeListener() {
	    if (device != null) {
	      device.removeChangeListener(this);
	    }
	  }

	  /**
	   * Every change event re-enables the read button, but only type 999888 also refreshes the log
	   * and advances the address.
	   */
	  public void dataChanged(Object source, int type) {
	    // show the new data and move the address on to the next block
	    if (type == 999888) {
	    	init();
	    	// The address steps by 102 from 15502. After 16522 it goes to 16624, and since that is
	    	// not below 16570, the next event wraps it back to 15502.
	    	if (getRtAddress().getInt() < 16570)
			  getRtAddress().setValue(getRtAddress().getInt() + 102);
	    	else
	    		  getRtAddress().setValue(15502);

	    }
	    jBRead.setEnabled(true);
	    hasRead = true;
	  }

	  public void receive(byte[] data) {
	    write(this, new String(data));
	  }

	  public void writeError(Object source, int type, String text) {
	    write(source, type + " " + text);
	  }

	  /**
	   * Text whose source is an IPortReader is dropped; all other text is appended to the info
	   * panel.
	   */
	  public void write(Object source, String s) {
	    if (!(source instanceof IPortReader)) {
	      infoPanel.write(s);
	    }
	  }

	  public void setInActive() {
	    jBRead.setEnabled(false);
	  }

	  public void setActive() {
	    jBRead.setEnabled(true);
	  }

	  /**
	   * jPanel3 has no layout manager, so each child is placed by the absolute bounds set on it
	   * here or in its lazy getter. jPanel1, holding the info panel, sits at the south edge.
	   */
	  private void jbInit() throws Exception {
	    this.setLayout(borderLayout2);
	    jBRead.setText(res.getString("lesen"));
	    jBRead.setBounds(new Rectangle(250, 27, 118, 22));
	    jBRead.addActionListener(new MSL3HoldingPanel_jBRead_actionAdapter(this));
	    this.setMinimumSize(new Dimension(200, 209));
	    jPanel3.setPreferredSize(new Dimension(400, 300));
	    jPanel3.setLayout(null);
	    jPanel1.setPreferredSize(new Dimension(0, 120));
	    jPanel1.setLayout(new BorderLayout());
	    jPanel1.setBounds(new Rectangle(156, 257, 10, 10));
	    jScrollPane1.getViewport().add(jEditor);
	    jScrollPane1.setBounds(7, 55, 622, 368);
	    this.add(jPanel1, BorderLayout.SOUTH);
	    jPanel1.add(getInfoPanel());
	    this.add(jPanel3);
	    jPanel3.add(jScrollPane1);
	    jPanel3.add(jBRead);
	    jPanel3.add(getRtCount());
	    jPanel3.add(getAnzahlLabel());
	    jPanel3.add(getAdresseLabel());
	    jPanel3.add(getRtAddress());
	  }

	  /**
	   * Disables the main panel before the reader starts; isReady calls setActive once the reader
	   * reports ready. The address and count go to the device before the reader is built from it.
	   */
	  public void jBRead_actionPerformed(ActionEvent e) {

	    panel.setInActive();

	    ArrayList<BasicReader> list = new ArrayList<BasicReader>();

	    device.setHoldingAddress(rtAddress.getInt());
	    device.setHoldingCount(rtCount.getInt());
	    MSL3HoldingReader diagReader = new MSL3HoldingReader(device);
	    list.add(diagReader);
	    BasicReader.startReader(this, this, this, list);
	  }

	  /**
	   * Created on first use; later calls return the same panel.
	   */
	  protected JInfoPanel getInfoPanel() {
	    if (infoPanel == null) {
	      infoPanel = JInfoPanel.create();
	      infoPanel.setPreferredSize(new Dimension(0, 120));
	    }
	    return infoPanel;
	  }

	  public void isReady(Object object) throws Exception {
	    panel.setActive();
	  }
/**
 * Lazily created once with absolute bounds, as jPanel3 has no layout manager; the address field
 * below follows the same pattern.
 */
protected RTIntField getRtCount() {
	if (rtCount == null) {
		rtCount = new RTIntField();
		rtCount.setBounds(new Rectangle(10, 29, 88, 20));
	}
	return rtCount;
}

protected JLabel getAnzahlLabel() {
	if (anzahlLabel == null) {
		anzahlLabel = new JLabel();
		anzahlLabel.setText("Anzahl:");
		anzahlLabel.setBounds(new Rectangle(10, 13, 85, 16));
	}
	return anzahlLabel;
}

protected JLabel getAdresseLabel() {
	if (adresseLabel == null) {
		adresseLabel = new JLabel();
		adresseLabel.setText("Adresse:");
		adresseLabel.setBounds(new Rectangle(124, 13, 66, 16));
	}
	return adresseLabel;
}

protected RTIntField getRtAddress() {
	if (rtAddress == null) {
		rtAddress = new RTIntField();
		rtAddress.setBounds(new Rectangle(124, 29, 88, 20));
	}
	return rtAddress;
}
	}

class MSL3HoldingPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
  MSL3HoldingPanel adaptee;

  MSL3HoldingPanel_jBRead_actionAdapter(MSL3HoldingPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(java.awt.event.ActionEvent e) {
    adaptee.jBRead_actionPerformed(e);
  }
}
