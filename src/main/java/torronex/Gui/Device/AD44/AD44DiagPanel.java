/*
 * Shows diagnosis counters and texts read from an AD44Device, and lets the user clear those
 * counters. The Lesen button queues several readers through BasicReader.startReader, with this
 * panel as the error, write and ready listener. When the readers finish, isReady formats the
 * device's diagnosis values into the text area, while writeError and write send messages to the
 * info panel. The three-argument constructor builds no widgets, so initComponents must run before
 * any method that touches them.
 */
package torronex.Gui.Device.AD44;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.Reader.AD44DiagReader;
import torronex.Device.AD44.Reader.AD44MessageTextReader;
import torronex.Device.AD44.Reader.AD44SpecialDataReader;
import torronex.Device.Common.BasicReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextArea;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class AD44DiagPanel extends DeviceSubPanel 
                           implements DataChangeListener,
                                      ErrorListener,
                                      WriteListener,ReadyListener{
  private MyTextArea jTADiag;
  private JInfoPanel infoPanel;
  private JButton jBClearCounter;
  private JButton lesenButton;
  private JPanel panel_1;
  private JPanel panel;
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.AD44.Res");
  MainFrame frame = null;
  AD44Device device = null;
  String unit="\u00b0C";
  /**
   * Builds the widgets only and leaves device null; init, readData, writeData and isReady all need
   * the device, which only the three-argument constructor sets.
   */
  public AD44DiagPanel() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public AD44DiagPanel(MainFrame frame,BasicMainPanel mainPanel,AD44Device device){ 
    super(frame,mainPanel,device);
    this.device = device;
  }
  
  /**
   * Registration comes last, so change events arrive only after the widgets exist. An exception in
   * any step is printed and skips the remaining steps, including registration.
   */
  public void initComponents(){
    try {
      jbInit();
      init();
      device.addChangeListener(this);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String getPanelName(){
    return "Diagnose";
  }
  
  public void init(){
    device.getDataFileName();
    this.validate();
  }

  public void save(){
  }

  public void removeListener(){
    if (device!=null) device.removeChangeListener(this);
  }
  
  /**
   * Id 9999 sends an error line to the info panel, which write suppresses when the source is an
   * IPortReader. Ids 196 and 197 rerun init. Every id, including unknown ones, ends by re-enabling
   * the Lesen button.
   */
  public synchronized void dataChanged(Object source,int id){
    if (id==9999){
      write(source,"\r\nERROR");
    } 
    else if (id==196 || id==197) {
      init();
    }
    setActive();
  }
                               
  private void jbInit() throws Exception {
    this.setPreferredSize(new Dimension(668, 400));
    this.setLayout(new BorderLayout());
    this.setMinimumSize(new Dimension(0, 0));
    panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.setPreferredSize(new Dimension(0, 100));
    this.add(panel, BorderLayout.SOUTH);
    infoPanel =  JInfoPanel.create();
    panel.add(infoPanel,BorderLayout.CENTER);
    panel_1 = new JPanel();
    // With a null layout, every child of panel_1 sits at the absolute setBounds pixels below and
    // does not reflow when the panel is resized.
    panel_1.setLayout(null);
    this.add(panel_1, BorderLayout.CENTER);
    lesenButton = new JButton();
    lesenButton.addActionListener(new LesenButtonActionListenerA());
    lesenButton.setText("Lesen");
    lesenButton.setBounds(22, 92, 93, 23);
    panel_1.add(lesenButton);
    jBClearCounter = new JButton();
    jBClearCounter.addActionListener(new JBClearCounterActionListener());
    jBClearCounter.setText("Clear Counter");
    jBClearCounter.setBounds(22, 28, 140, 26);
    panel_1.add(jBClearCounter);
    jTADiag = new MyTextArea();
    jTADiag.setBorder(new EtchedBorder(1));
    jTADiag.setBounds(264, 33, 328, 243);
    panel_1.add(jTADiag);
  }

  /**
   * Disables only the Lesen button and has no null check, so it must not run before jbInit.
   */
  public void setInActive(){
    lesenButton.setEnabled(false);
  }

  public void setActive(){
    if (lesenButton!=null) lesenButton.setEnabled(true);
  }
 
  /**
   * Queues four diagnosis readers with types 12, 13, 11 and 14 in that order, then the
   * special-data and message-text readers. The button is disabled right after, and isReady,
   * writeError or dataChanged enable it again.
   */
  public void readData(){
    ArrayList<BasicReader>  doList = new ArrayList<BasicReader>();
    AD44DiagReader reader = new AD44DiagReader(device,12);
    doList.add(reader);
    reader = new AD44DiagReader(device,13);
    doList.add(reader);
    reader = new AD44DiagReader(device,11);
    doList.add(reader);
    reader = new AD44DiagReader(device,14);
    doList.add(reader);    
    AD44SpecialDataReader specialDataReader = new AD44SpecialDataReader(device);
    doList.add(specialDataReader);
    AD44MessageTextReader messageTextReader = new AD44MessageTextReader(device);
    doList.add(messageTextReader);    
    BasicReader.startReader(this,this,this,doList);
    setInActive();
  }

  public void writeData(){
    // type 10 clears the diagnosis counters
    AD44DiagReader reader = new AD44DiagReader(device,10);
    BasicReader.startReader(this,this,this,reader);
    setInActive();
  }

  public void writeError(Object source,int id,String text){
    setActive();
    write(source,text);
  }  

  public void write(Object source,String text){
    // Messages whose source is an IPortReader are dropped; an exception from the info panel is
    // printed and ignored.
    if (!(source instanceof IPortReader)){
      try{
        infoPanel.write(text);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
  
  private class LesenButtonActionListenerA implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      readData();
    }
  }
  private class JBClearCounterActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      writeData();
    }
  }

  /**
   * Builds six CRLF-terminated lines, four counters from device.getAD44Diag() followed by the
   * special-data and message texts, and replaces the whole text area rather than appending.
   */
  public void isReady(Object source){
      setActive();
      String text = "Anzahl CRC-Fehler: " + device.getAD44Diag().getExeptionErrorCount()+"\r\n";
      text += "Kommunikationsfehler: " + device.getAD44Diag().getCommunictationErrorCount()+"\r\n";
      text += "Anzahl Telegramme: " + device.getAD44Diag().getMessageCount()+"\r\n";
      text += "Anzahl Telegramme: " + device.getAD44Diag().getSlaveMessageCount()+"\r\n";
      text += Toolbox.nvl(device.getSpecialDataText()) +"\r\n";
      text += Toolbox.nvl(device.getMessageText()) +"\r\n";
      jTADiag.setText(text);
  }
  
}
