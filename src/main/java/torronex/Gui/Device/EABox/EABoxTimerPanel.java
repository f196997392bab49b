/*
 * Lets the user read, write and delete one timer program of an EA box, and opens a dialog that
 * lists all programs. The device object carries the record both ways. A read starts an
 * EABoxTimerReader for the program number in the field and disables the main panel; dataChanged
 * then copies device.getTimerData() into the fields and enables the panel again. Writing and
 * deleting put a new TimerData on the device first, and only then start an EABoxTimerWriter, which
 * is given nothing but the device. The small adapter classes at the end forward each button's
 * action to the matching handler method.
 */
package torronex.Gui.Device.EABox;

import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.Reader.EABoxTimerReader;
import torronex.Device.EABox.TimerData;
import torronex.Device.EABox.Writer.EABoxTimerWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.RTIntField;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.WriteListener;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class EABoxTimerPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener, ReceiveListener{
  
  private JInfoPanel infoPanel;
  
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.EABox.Res");

  /**
   * Assigned only by the three-argument constructor; init reads the current record from it and the
   * write and delete handlers store the outgoing record on it.
   */
  EABoxDevice device = null;
  ArrayList<MyTextField> list = new ArrayList<MyTextField>();  
  EABoxTimerReader eaBoxTimerReader = null;
  EABoxTimerWriter eaBoxTimerWriter = null;

  int pause = 1;
  
  /**
   * Builds the layout at once, with the default select components and no device.
   */
  public EABoxTimerPanel() {
    try {
      jbInit();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  
  /**
   * Builds no components; initComponents has to be called afterwards to lay out the panel and
   * register it on the device.
   */
  public EABoxTimerPanel(MainFrame frame, BasicMainPanel panel, EABoxDevice device) {
  	super(frame, panel, device);
    this.device = device;
  }
  
  public void initComponents() {
    try {
    	// The select fields are replaced before jbInit because jbInit adds whatever instances the
    	// fields hold at that moment; replacing them afterwards would leave the old ones on
    	// screen.
    	selectYear = new SelectYear(true);
    	selectMonth1 = new SelectMonth(true);
    	selectMonthDay1 = new SelectMonthDay(true);
    	selectWeekDay1 = new SelectWeekDay(true);
    	selectChannel1 = new SelectChannel(true);
    	selectOnOff1 = new SelectOnOff(true);
      initList();
      titledBorder1.setTitle("Parameter");
      titledBorder1.setTitleJustification(TitledBorder.CENTER);
      jbInit();
      init();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    // Registered even if building the layout threw; removeListener is the matching call that takes
    // the panel off the device again.
    device.addChangeListener(this);
  }
  
  public void initList() {
  }
  
  public String getPanelName() {
    return "Zeitschaltprogramme";
  }

  int toogle = 0;
  JPanel jPanel1 = new JPanel();
  TitledBorder titledBorder1 = new TitledBorder("");
  JButton jBRead = new JButton();
  public boolean isReceived = false;
  JLabel jLabel1 = new JLabel();
  /**
   * Program number field; its arguments 0 and 254 match the "[0..254]" hint in jLabel4, so 255,
   * which the delete-all handler sends, is not offered here.
   */
  RTIntField MyTextField1 = new RTIntField(0,254);
  JButton jBWrite = new JButton();
  JLabel jLabel2 = new JLabel();
  /**
   * Hour fields are given 0 and 24, minute fields 0 and 59.
   */
  RTIntField jTFStartHour = new RTIntField(0,24);
  RTIntField jTFStartMin = new RTIntField(0,59);
  JLabel jLabel3 = new JLabel();
  RTIntField jTFEndHour = new RTIntField(0,24);
  RTIntField jTFEndMin = new RTIntField(0,59);
  SelectYear selectYear = new SelectYear();
  SelectMonth selectMonth1 = new SelectMonth();
  SelectMonthDay selectMonthDay1 = new SelectMonthDay();
  SelectWeekDay selectWeekDay1 = new SelectWeekDay();
  SelectChannel selectChannel1 = new SelectChannel();
  SelectOnOff selectOnOff1 = new SelectOnOff();
  JButton jBDelete = new JButton();
  JButton jBDeleteAll = new JButton();
  /**
   * Absolute positions throughout; jLabel4 and jBReadAll are declared further down but are already
   * created here, since instance field initializers run before any constructor body.
   */
  private void jbInit() throws Exception {
    setLayout(null);
    setSize(new Dimension(637, 383));
    jPanel1.setLayout(null);
    jPanel1.setBorder(titledBorder1);
    jPanel1.setBounds(new Rectangle(14, 77, 448, 208));
    jBRead.setBounds(new Rectangle(214, 13, 96, 24));
    jBRead.setText(res.getString("lesen"));
    jBRead.addActionListener(new EABoxTimerPanel_jBRead_actionAdapter(this));
    jLabel1.setText("Programm:");
    jLabel1.setBounds(new Rectangle(11, 14, 74, 24));
    jBWrite.setBounds(new Rectangle(349, 13, 113, 24));
    jBWrite.setText("Schreiben");
    jBWrite.addActionListener(new EABoxTimerPanel_jBWrite_actionAdapter(this));
    jLabel2.setText("Startzeit:");
    jLabel2.setBounds(new Rectangle(7, 32, 70, 18));
    jTFStartHour.setText("0");
    jTFStartHour.setBounds(new Rectangle(88, 28, 32, 21));
    jTFStartMin.setText("0");
    jTFStartMin.setBounds(new Rectangle(129, 28, 34, 20));
    jLabel3.setText("Endezeit:");
    jLabel3.setBounds(new Rectangle(8, 56, 74, 18));
    jTFEndHour.setText("0");
    jTFEndHour.setBounds(new Rectangle(88, 56, 32, 17));
    jTFEndMin.setText("0");
    jTFEndMin.setBounds(new Rectangle(129, 54, 33, 18));
    jBDelete.setBounds(new Rectangle(215, 39, 95, 24));
    jBDelete.setText("Löschen");
    jBDelete.addActionListener(new EABoxTimerPanel_jBDelete_actionAdapter(this));
    jBDeleteAll.setBounds(new Rectangle(349, 39, 113, 24));
    jBDeleteAll.setText("Alle löschen");
    jBDeleteAll.addActionListener(new EABoxTimerPanel_jBDeleteAll_actionAdapter(this));
    jLabel4.setText("[0..254]");
    jLabel4.setBounds(new Rectangle(150, 14, 56, 23));
    jBReadAll.setBounds(new Rectangle(475, 13, 94, 24));
    jBReadAll.setText("Alle lesen");
    jBReadAll.addActionListener(new EABoxTimerPanel_jBReadAll_actionAdapter(this));
    MyTextField1.setBounds(new Rectangle(100, 14, 45, 23));
    selectWeekDay1.setBounds(new Rectangle(8, 163, 155, 19));
    selectMonthDay1.setBounds(new Rectangle(8, 135, 155, 19));
    selectMonth1.setBounds(new Rectangle(8, 110, 155, 19));
    selectYear.setBounds(new Rectangle(8, 84, 155, 19));
    selectOnOff1.setBounds(new Rectangle(227, 58, 106, 22));
    selectChannel1.setBounds(new Rectangle(228, 29, 105, 18));
    add(jPanel1, null);
    add(jBWrite, null);
    add(jBDeleteAll, null);
    add(jLabel1, null);
    add(MyTextField1, null);
    add(jBRead, null);
    add(jBDelete, null);
    add(jLabel4, null);
    add(jBReadAll, null);
    jPanel1.add(jLabel2, null);
    jPanel1.add(jTFStartHour, null);
    jPanel1.add(jTFStartMin, null);
    jPanel1.add(jLabel3, null);
    jPanel1.add(jTFEndHour, null);
    jPanel1.add(jTFEndMin, null);
    jPanel1.add(selectChannel1, null);
    jPanel1.add(selectOnOff1, null);
    jPanel1.add(selectYear, null);
    jPanel1.add(selectMonth1, null);
    jPanel1.add(selectMonthDay1, null);
    jPanel1.add(selectWeekDay1, null);
    // A new info panel is created and added on each call of jbInit.
    infoPanel = JInfoPanel.create();
    infoPanel.setBounds(14, 297, 448, 86);
    add(infoPanel);
  }

  public void init() {
    TimerData t = device.getTimerData();
    if (t != null) {
    	// Program numbers of 255 and above are shown as 0, so a record read back after "delete
    	// all" (number 255) leaves the field inside its 0..254 range.
    	if (t.getProgramNr() < 255) {
    		this.MyTextField1.setValue(t.getProgramNr());
    	} else {
    		this.MyTextField1.setValue(0);
    	}
      jTFStartHour.setValue(t.getStartHour());
      jTFStartMin.setValue(t.getStartMin());
      jTFEndHour.setValue(t.getEndHour());
      jTFEndMin.setValue(t.getEndMin());
      selectYear.select(t.getYear());
      selectMonth1.select(t.getMonth());
      selectMonthDay1.select(t.getMonthDay());
      selectWeekDay1.select(t.getWeekday());
      selectChannel1.select(t.getChannel());
      selectOnOff1.select(t.getOnOff());
    } else {
    	this.MyTextField1.setValue(0);
    }
    validate();
  }

  public void save() {
    
  }

  public void removeListener() {
    if (device != null) {
      device.removeChangeListener(this);
    }
  }
  
  /**
   * Called when the device reports new data, for example after read; it refreshes the fields and
   * enables the main panel that read disabled. For type 26 the fields are filled a second time.
   */
  public void dataChanged(Object source, int type) {
    isReceived = true;
    init();
    panel.setActive();
    invalidate();
    if (type == 26) {
      init();
    }
    validate();
  }

  /**
   * Besides showing the text, it enables the main panel again so that a failed read does not leave
   * it disabled.
   */
  public void writeError(Object source, int type, String text) {
    write(source, text);
    panel.setActive();
  }
  
  /**
   * Messages whose source is an IPortReader are dropped; all others go to the info panel.
   */
  public void write(Object source, String text) {
    if (!(source instanceof IPortReader)) {
      infoPanel.write(text);
    }
  }

  /**
   * Only a null payload is reported; any other data is ignored here, since results arrive through
   * dataChanged.
   */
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
  }
  
  public void setActive() {
  }
  
  public void finalize() throws Throwable {
    super.finalize();
  }

  public void jBRead_actionPerformed(ActionEvent e) {
    read();
  }
  
  /**
   * Clears old messages, builds a reader for the program number currently typed, then disables the
   * main panel until dataChanged or writeError enables it.
   */
  public void read() {
    infoPanel.reset();
    eaBoxTimerReader = new EABoxTimerReader(device,MyTextField1.getInt());
    BasicReader.startReader(this, this, eaBoxTimerReader);
    panel.setInActive();
  }
  
  /**
   * Registers this panel on the device as its write and error listener.
   */
  public void jTStart_actionPerformed(ActionEvent e) {
    device.setWriteListener(this); 
    device.setErrorListener(this);
  }

  public void jBDelMeterCount_actionPerformed(ActionEvent e) {
  }

  /**
   * Collects every field into one record, e.g. program 3 from 6:30 to 7:15, and stores it on the
   * device before the writer is built, because the writer takes its data from the device.
   */
  public void jBWrite_actionPerformed(ActionEvent e) {
  	TimerData timerData = new TimerData();
  	timerData.setProgramNr(MyTextField1.getInt());
  	timerData.setStartHour(jTFStartHour.getInt());
  	timerData.setStartMin(jTFStartMin.getInt());
  	timerData.setEndHour(jTFEndHour.getInt());
  	timerData.setEndMin(jTFEndMin.getInt());
  	timerData.setMonth(selectMonth1.getMonth());
  	timerData.setYear(selectYear.getYear());
  	timerData.setMonthDay(selectMonthDay1.getMonthDay());
  	timerData.setWeekday(selectWeekDay1.getWeekDay());
  	timerData.setChannel(selectChannel1.getChannel());
  	timerData.setOnOff(selectOnOff1.getOnOff());
  	device.setTimerData(timerData);
    eaBoxTimerWriter = new EABoxTimerWriter(device);
    BasicReader.startReader(this, this, eaBoxTimerWriter);
  }

  public void jBDelete_actionPerformed(ActionEvent e) {
	    // The message is a one-element String array; only YES goes on, so closing the dialog or
	    // answering NO writes nothing.
	    int response = JOptionPane.showConfirmDialog(this,
	        new String[] { "Programm "+MyTextField1.getInt() + " löschen?"},
	        res.getString("loeschen"),
	        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	    if (response == JOptionPane.YES_OPTION) {
	    	// Deleting is a write of an all-zero record for the selected program number.
	    	TimerData timerData = new TimerData();
	    	timerData.setProgramNr(MyTextField1.getInt());
	    	timerData.setStartHour(0);
	    	timerData.setStartMin(0);
	    	timerData.setEndHour(0);
	    	timerData.setEndMin(0);
	    	timerData.setMonth(0);
	    	timerData.setYear(0);
	    	timerData.setMonthDay(0);
	    	timerData.setWeekday(0);
	    	timerData.setChannel(0);
	    	timerData.setOnOff(0);
	    	device.setTimerData(timerData);
	      eaBoxTimerWriter = new EABoxTimerWriter(device);
	      BasicReader.startReader(this, this, eaBoxTimerWriter);
	    }
  }

  public void jBDeleteAll_actionPerformed(ActionEvent e) {
	    int response = JOptionPane.showConfirmDialog(this,
	        new String[] { "Alle Programme löschen?"},
	        res.getString("loeschen"),
	        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	    if (response == JOptionPane.YES_OPTION) {
	    	TimerData timerData = new TimerData();
	    	// program number 255 addresses all programs
	    	timerData.setProgramNr(255);
	    	timerData.setStartHour(0);
	    	timerData.setStartMin(0);
	    	timerData.setEndHour(0);
	    	timerData.setEndMin(0);
	    	timerData.setMonth(0);
	    	timerData.setYear(0);
	    	timerData.setMonthDay(0);
	    	timerData.setWeekday(0);
	    	timerData.setChannel(0);
	    	timerData.setOnOff(0);
	    	device.setTimerData(timerData);
	      eaBoxTimerWriter = new EABoxTimerWriter(device);
	      BasicReader.startReader(this, this, eaBoxTimerWriter);
	    }
  }
  
  
  JLabel jLabel4 = new JLabel();
  JButton jBReadAll = new JButton();

  /**
   * Opens a TimerDialog of 800 by 600, placed 100 pixels right of and 20 below this panel's
   * position.
   */
  public void jBReadAll_actionPerformed(ActionEvent e) {
      TimerDialog dialog = new TimerDialog(this.frame, device);
      dialog.setBounds(this.getX()+100, this.getY()+20, 800,600);
      dialog.setVisible(true);
  }
  
}

/**
 * Each adapter keeps the panel and forwards the button's event to the handler method of the same
 * name.
 */
class EABoxTimerPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
  EABoxTimerPanel adaptee;

  EABoxTimerPanel_jBRead_actionAdapter(EABoxTimerPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBRead_actionPerformed(e);
  }
}

class EABoxTimerPanel_jBWrite_actionAdapter implements java.awt.event.ActionListener {
  EABoxTimerPanel adaptee;

  EABoxTimerPanel_jBWrite_actionAdapter(EABoxTimerPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBWrite_actionPerformed(e);
  }
}

class EABoxTimerPanel_jBDelete_actionAdapter implements java.awt.event.ActionListener {
  EABoxTimerPanel adaptee;

  EABoxTimerPanel_jBDelete_actionAdapter(EABoxTimerPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDelete_actionPerformed(e);
  }

}

class EABoxTimerPanel_jBDeleteAll_actionAdapter implements java.awt.event.ActionListener {
  EABoxTimerPanel adaptee;

  EABoxTimerPanel_jBDeleteAll_actionAdapter(EABoxTimerPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDeleteAll_actionPerformed(e);
  }

}

class EABoxTimerPanel_jBReadAll_actionAdapter implements java.awt.event.ActionListener {
  EABoxTimerPanel adaptee;

  EABoxTimerPanel_jBReadAll_actionAdapter(EABoxTimerPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBReadAll_actionPerformed(e);
  }
}
