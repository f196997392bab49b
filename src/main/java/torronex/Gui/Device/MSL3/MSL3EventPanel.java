/*
 * Lists MSL3 device events in a table for a time range the user enters in two date fields in
 * dd.MM.yyyy HH:mm format. The read button turns both dates into milliseconds, creates an
 * MSL3EventReader and starts it through BasicReader. The device then sends notifications 1511 or
 * 1611, which create or refresh the EventTableModel bound to the table. The cancel button stops
 * the last started reader, and the save button writes the table to a file. With the device
 * constructor, initComponents must run before use.
 */
package torronex.Gui.Device.MSL3;

import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.EventData;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3EventReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.IHasTable;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.SaveableJTable;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.text.DateFormatter;

public class MSL3EventPanel extends DeviceSubPanel implements IHasTable,ErrorListener,WriteListener,ReadyListener,ReceiveListener,DataChangeListener{
  static ResourceBundle res=MSL3InputPanel.res;
  MainFrame frame=null;
  MSL3Device device=null;
  JScrollPane jScrollPane1 = new JScrollPane();
  /**
   * Placeholder instance; initComponents replaces it with EventTable(true) before the layout is
   * built.
   */
  EventTable jTableLP = new EventTable();
  JButton jBRead = new JButton();
  ArrayList<EventData> list = new ArrayList<EventData>();
  EventTableModel model=null;
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel3 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  private JInfoPanel infoPanel;
  JPanel jPanel4 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JSplitPane jSplitPane1 = new JSplitPane();
  BorderLayout borderLayout4 = new BorderLayout();
  JFormattedTextField jFTFrom = new JFormattedTextField();
  JFormattedTextField jFTTill = new JFormattedTextField();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  /**
   * The last started reader, kept so cancel can stop it; null until the first read.
   */
  MSL3EventReader reader=null;
  JButton jBCancel = new JButton();
  
  private JButton speichernButton;
  
  public MSL3EventPanel() {
    try {
      jbInit();
    }catch(Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Builds no UI; initComponents must be called afterwards to lay out the panel and register the
   * listener.
   */
  public MSL3EventPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
    super(frame, panel, device);
    this.device=device;
  }
  public void initComponents(){
    // The table and both date fields are recreated before jbInit, so the layout adds these
    // instances and not the ones from the field initializers.
    jTableLP=new EventTable(true);
    DateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    DateFormatter df = new DateFormatter(format);
    jFTFrom=new JFormattedTextField(df);
    jFTTill=new JFormattedTextField(df);

    try {
    	jbInit();
    	initTime();
      jScrollPane1.getVerticalScrollBar().setValue(1000);
    }catch(Exception e) {
      e.printStackTrace();
    }
    Debug.show();
    // Binds an empty model at start so the table shows its columns before any read.
    createEmtyTable();
    device.addChangeListener(this);
  }
  public String getPanelName(){
    return res.getString("ereignisse");
  }
  /**
   * Example: at 14:37:20 on the 10th, from becomes the 9th at 00:00 and till becomes the 10th at
   * 15:37, because the till time keeps the current minutes.
   */
  public void initTime(){
    Calendar c=Calendar.getInstance();
    // default Zeit von: Mitternacht des Vortags bis jetzt + 1 Stunde
    c.set(Calendar.SECOND,0);
    c.set(Calendar.MINUTE,0);
		c.set(Calendar.HOUR_OF_DAY,0);
    c.add(Calendar.DAY_OF_YEAR, -1);
		jFTFrom.setValue(c.getTime());

    c.setTimeInMillis(System.currentTimeMillis());
    c.add(Calendar.HOUR_OF_DAY,1);
    jFTTill.setValue(c.getTime());

    jScrollPane1.getVerticalScrollBar().setMaximum(1000);
    validate();
  }
  public void init(){
  }
  public void save() {
  }
  public void removeListener(){
    if(device!=null) device.removeChangeListener(this);
  }
  /**
   * When the model was reset by a read, the first 1511 or 1611 builds a new one; after that, both
   * types only fire a data change, and other types do nothing.
   */
  public void dataChanged(Object o,int type){
    if(model==null && (type==1511 || type==1611))
      createTable();
    else {
      if(type==1611) model.fireTableDataChanged();
      else if(type==1511) model.fireTableDataChanged();
    }
  }
  /**
   * The from and till fields must hold Date values, or these lines throw.
   */
  protected void createTable(){
    Date d=null;
    d=(Date)jFTFrom.getValue();
    d.getTime();
    d=(Date)jFTTill.getValue();
    d.getTime();
    model=new EventTableModel(device);
    jTableLP.invalidate();
    jTableLP.setModel(model);
    jTableLP.initColumnSizes();
    jTableLP.validate();
    jBRead.setEnabled(true);
    // Repeats the table layout on a background thread after 500 ms; an interrupt only skips the
    // wait.
    Thread t=new Thread(){
      public void run(){
      	try{sleep(500);}catch(InterruptedException e){};
        jTableLP.invalidate();
        jTableLP.validate();
      }
    };
    t.start();
  }
  /**
   * Same model binding as createTable, without reading the dates, and also scrolls the vertical
   * bar to 1000.
   */
  protected void createEmtyTable(){
    jTableLP.invalidate();
    model=new EventTableModel(device);
    jTableLP.setModel(model);
    jTableLP.initColumnSizes();
    jTableLP.validate();
    jBRead.setEnabled(true);
    jScrollPane1.getVerticalScrollBar().setValue(1000);
  }
  public void receive(byte[] s){
    write(this,new String(s));
  }
  public void writeError(Object o,int u,String s) {
    // Appends CRLF and passes this as the source, so error texts always pass the IPortReader
    // filter in write.
    write(this,u+" "+s+"\r\n");
  }
  /**
   * Text whose source is an IPortReader is dropped; all other text goes to the info panel.
   */
  public void write(Object o,String s){
    if (!(o instanceof IPortReader))
      infoPanel.write(s);
  }
  /**
   * Only the read button is disabled; cancel stays usable so a running read can be stopped.
   */
  public void setInActive(){
    jBRead.setEnabled(false);
  }
  public void setActive(){
    jBRead.setEnabled(true);
  }
  /**
   * jPanel1 has a null layout, so each toolbar child is placed by setBounds: from label and field,
   * till label and field, then the read, cancel and save buttons.
   */
  private void jbInit() throws Exception {
    this.setLayout(borderLayout4);
    jBRead.setBounds(new Rectangle(307, 7, 121, 19));
    jBRead.setText(res.getString("lesen"));
    jBRead.addActionListener(new DeviceEventPanel_jBRead_actionAdapter(this));
    jPanel1.setLayout(null);
    jPanel1.setBorder(BorderFactory.createEtchedBorder());
    jPanel1.setPreferredSize(new Dimension(1, 30));
    jPanel2.setBorder(BorderFactory.createEtchedBorder());
    jPanel2.setLayout(borderLayout1);
    jPanel3.setLayout(borderLayout2);
    jPanel3.setPreferredSize(new Dimension(0, 87));
    jPanel4.setLayout(borderLayout3);
    jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
    this.addComponentListener(new DeviceEventPanel_this_componentAdapter(this));
    jLabel1.setText(res.getString("von"));
    jLabel1.setBounds(new Rectangle(5, 9, 35, 14));
    jLabel2.setText(res.getString("bis"));
    jLabel2.setBounds(new Rectangle(160, 8, 28, 16));
    jBCancel.setBounds(new Rectangle(439, 7, 111, 18));
    jBCancel.setText(res.getString("abbrechen"));
    jBCancel.addActionListener(new DeviceEventPanel_jBCancel_actionAdapter(this));
    jFTTill.setBounds(new Rectangle(191, 7, 104, 18));
    jFTFrom.setBounds(new Rectangle(47, 7, 105, 18));
    jPanel4.add(jPanel1, BorderLayout.NORTH);
    jPanel2.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jTableLP);
    this.add(jSplitPane1, BorderLayout.CENTER);
    jSplitPane1.add(jPanel3, JSplitPane.BOTTOM);
    infoPanel=JInfoPanel.create();
    jPanel3.add(infoPanel, BorderLayout.CENTER);
    jSplitPane1.add(jPanel4, JSplitPane.TOP);
    jPanel4.add(jPanel2, BorderLayout.CENTER);
    jPanel1.add(jLabel1);
    jPanel1.add(jFTFrom, null);
    jPanel1.add(jLabel2, null);
    jPanel1.add(jFTTill, null);
    jPanel1.add(jBRead, null);
    jPanel1.add(jBCancel, null);
    
    speichernButton = new JButton();
    speichernButton.addActionListener(new SpeichernButtonActionListener());
    speichernButton.setText(res.getString("speichern"));
    speichernButton.setBounds(590, 7, 106, 18);
    jPanel1.add(speichernButton);
    // The split pane holds the table on top and the info panel below, with the divider first at
    // 400 pixels.
    jSplitPane1.setDividerLocation(400);
  }

  private class SpeichernButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent arg0) {
			saveTable();
		}
	}
  
  /**
   * The model is set to null so the next 1511 or 1611 notification builds a fresh model through
   * createTable.
   */
  public void jBRead_actionPerformed(ActionEvent e) {
    panel.setInActive();
    model=null;
    Date d=null;
    d=(Date)jFTFrom.getValue();
    long from=d.getTime();
    d=(Date)jFTTill.getValue();
    long till=d.getTime();
    reader=new MSL3EventReader(device,from,till);
    BasicReader.startReader(this,this,this,reader);
  }

  public void this_componentResized(ComponentEvent e) {
    // Puts the divider at 80 percent of the height on every resize, replacing any position the
    // user dragged it to.
    jSplitPane1.setDividerLocation(0.8);
  }

  /**
   * Does nothing before the first read; otherwise asks the last started reader to stop.
   */
  public void stopIt(){
    if(reader!=null) reader.stopIt();
  }
  public void jBCancel_actionPerformed(ActionEvent e) {
    stopIt();
  }
  public SaveableJTable getSaveableJTable() {
    return jTableLP;
  }
  
  public void saveTable() {
		if (jTableLP != null) {
			jTableLP.saveToFile();
		}
	}
	/**
	 * Called after the reader has finished, and re-enables the main panel.
	 */
	public void isReady(Object o) throws Exception {
    panel.setActive();
	}
}

/**
 * Forwards the read button's action events to the panel.
 */
class DeviceEventPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
  MSL3EventPanel adaptee;

  DeviceEventPanel_jBRead_actionAdapter(MSL3EventPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(java.awt.event.ActionEvent e) {
    adaptee.jBRead_actionPerformed(e);
  }
}

class DeviceEventPanel_jBCancel_actionAdapter implements java.awt.event.ActionListener {
  MSL3EventPanel adaptee;

  DeviceEventPanel_jBCancel_actionAdapter(MSL3EventPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(java.awt.event.ActionEvent e) {
    adaptee.jBCancel_actionPerformed(e);
  }
}

/**
 * Forwards resize events so the panel can reposition its split divider.
 */
class DeviceEventPanel_this_componentAdapter extends java.awt.event.ComponentAdapter {
  MSL3EventPanel adaptee;

  DeviceEventPanel_this_componentAdapter(MSL3EventPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void componentResized(java.awt.event.ComponentEvent e) {
    adaptee.this_componentResized(e);
  }
}
