/*
 * Edits and drives the load-profile memory configuration of an AD44Device. The panel offers one
 * checkbox for what to log, buttons to read or write the configuration and to delete, start or
 * stop the memory, and read-only fields for record capacity. Each device operation saves the
 * checkbox state into the device's LPConfig where needed, builds a list of readers or writers, and
 * passes it to BasicReader.startReader with this panel as the error, write and ready listener.
 * When a run completes, isReady derives the capacity figures from LPConfig and the interval
 * duration. setAD44LPPanel must be called before writeData or writeStopPeriod, because both call
 * reloadTabPanel on that field.
 */
package torronex.Gui.Device.AD44;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.LPConfig;
import torronex.Device.AD44.Reader.AD44LPConfigReader;
import torronex.Device.AD44.Writer.AD44DeleteWriter;
import torronex.Device.AD44.Writer.AD44LPConfigWriter;
import torronex.Device.AD44.Writer.AD44StartMemoryWriter;
import torronex.Device.Common.BasicReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class AD44LPConfigPanel extends DeviceSubPanel 
                                   implements DataChangeListener,
                                        ErrorListener,
                                        WriteListener,ReadyListener{
  private MyTextField jTFCount;
  private JLabel anzahlLabel;
  private JLabel stundenLabel;
  private MyTextField jTFHour;
  private JLabel speichertiefeLabel;
  private JLabel tageLabel;
  private MyTextField jTFDay;
  private JButton jBStopPeriod;
  private JButton jBStartPeriod;
  private JButton jBDelPeriod;
  private JPanel panel_2;
  private JCheckBox cbMomentan;
  private JInfoPanel infoPanel;
  private JButton schreibenButton;
  private JButton lesenButton;
  private JPanel panel_1;
  private JPanel panel;
  /**
   * The field shares its type's name; it is read only by writeData and writeStopPeriod and set
   * only through setAD44LPPanel.
   */
  AD44LPPanel AD44LPPanel =null;
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.AD44.Res");
  MainFrame frame = null;
  AD44Device device = null;
  public AD44LPConfigPanel() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public AD44LPConfigPanel(MainFrame frame,BasicMainPanel mainPanel,AD44Device device){ 
    super(frame,mainPanel,device);
    this.device = device;
  }
  
  /**
   * Widgets are built before init reads the checkbox state from LPConfig, and listener
   * registration comes last. An exception in any step is printed and skips the rest.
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
    return res.getString("speicherkonfiguration");
  }
  
  /**
   * Only the checkbox reflects device state here; isReady fills the day, hour and count fields.
   */
  public void init(){
    cbMomentan.setSelected(device.getLPConfig().isMomentan());
    this.validate();
  }

  /**
   * The config value is rebuilt from 0 on every call, so setConfig receives either 0 or 8
   * depending only on the checkbox before device.save() runs. Failures are printed, not rethrown,
   * so the calling write method carries on.
   */
  public void save(){
    try{
      int config =0;
      // bit 8: log instantaneous values
      if (cbMomentan.isSelected()) config = (config | 8);
      device.getLPConfig().setConfig(config);
      device.save();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void removeListener(){
    if (device!=null) device.removeChangeListener(this);
  }
  
  /**
   * Id 9999 writes an error line, suppressed for IPortReader sources. Id 317 reloads the checkbox
   * from LPConfig. Every id ends by re-enabling the Lesen button.
   */
  public synchronized void dataChanged(Object source,int id){
    if (id==9999){
      write(source,"\r\nERROR");
    } 
    else if ( id==317) {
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
    panel_1.setLayout(null);
    this.add(panel_1, BorderLayout.CENTER);
    lesenButton = new JButton();
    lesenButton.addActionListener(new LesenButtonActionListenerA());
    lesenButton.setText("Lesen");
    lesenButton.setBounds(36, 211, 93, 23);
    panel_1.add(lesenButton);
    schreibenButton = new JButton();
    schreibenButton.addActionListener(new SchreibenButtonActionListener());
    schreibenButton.setText("Schreiben");
    schreibenButton.setBounds(148, 209, 106, 26);
    panel_1.add(schreibenButton);
    panel_2 = new JPanel();
    TitledBorder panelBorder = new TitledBorder(null, "Zu loggende Werte", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
    panel_2.setBorder(panelBorder);
    panel_2.setLayout(null);
    panel_2.setBounds(36, 40, 218, 149);
    panel_1.add(panel_2);
    cbMomentan = new JCheckBox();
    cbMomentan.setBounds(10, 23, 165, 24);
    panel_2.add(cbMomentan);
    cbMomentan.setText("Momentanwerte");
    jBDelPeriod = new JButton();
    jBDelPeriod.addActionListener(new JBDelPeriodActionListener());
    jBDelPeriod.setText("Speicher löschen");
    jBDelPeriod.setBounds(345, 40, 161, 26);
    panel_1.add(jBDelPeriod);
    jBStartPeriod = new JButton();
    jBStartPeriod.addActionListener(new JBStartPeriodActionListener());
    jBStartPeriod.setText("Speicher starten");
    jBStartPeriod.setBounds(345, 83, 161, 26);
    panel_1.add(jBStartPeriod);
    jBStopPeriod = new JButton();
    jBStopPeriod.addActionListener(new JBStopPeriodActionListener());
    jBStopPeriod.setText("Speicher stoppen");
    jBStopPeriod.setBounds(345, 129, 161, 26);
    panel_1.add(jBStopPeriod);
    jTFDay = new MyTextField();
    jTFDay.setEditable(false);
    jTFDay.setBounds(395, 212, 38, 20);
    panel_1.add(jTFDay);
    tageLabel = new JLabel();
    tageLabel.setText("Tage");
    tageLabel.setBounds(439, 214, 44, 16);
    panel_1.add(tageLabel);
    speichertiefeLabel = new JLabel();
    speichertiefeLabel.setText("Speichertiefe:");
    speichertiefeLabel.setBounds(296, 214, 93, 16);
    panel_1.add(speichertiefeLabel);
    jTFHour = new MyTextField();
    jTFHour.setEditable(false);
    jTFHour.setBounds(478, 212, 26, 20);
    panel_1.add(jTFHour);
    stundenLabel = new JLabel();
    stundenLabel.setText("Stunden");
    stundenLabel.setBounds(510, 214, 66, 16);
    panel_1.add(stundenLabel);
    anzahlLabel = new JLabel();
    anzahlLabel.setText("Anzahl:");
    anzahlLabel.setBounds(296, 240, 77, 16);
    panel_1.add(anzahlLabel);
    jTFCount = new MyTextField();
    jTFCount.setEditable(false);
    jTFCount.setBounds(396, 238, 56, 20);
    panel_1.add(jTFCount);
  }

  public void setInActive(){
    lesenButton.setEnabled(false);
  }

  public void setActive(){
    if (lesenButton!=null) lesenButton.setEnabled(true);
  }
 
  public void readData(){
    ArrayList<BasicReader>  doList = new ArrayList<BasicReader>();
    AD44LPConfigReader reader = new AD44LPConfigReader(device);
    doList.add(reader);
    BasicReader.startReader(this,this,this,doList);
    setInActive();
  }

  public void writeData(){
   // Shows the same delete-memory warning as writeDeletePeriod. JOptionPane.OK_OPTION has the same
   // value as YES_OPTION, so Yes proceeds, while No or closing the dialog does nothing.
   int wahl =  JOptionPane.showConfirmDialog(this,
       new String[] {"Alle Daten des Speichers werden gelöscht.\r\nFortfahren?"},
       "Speicher löschen",
       JOptionPane.YES_NO_OPTION,
       JOptionPane.WARNING_MESSAGE);
   if (wahl==JOptionPane.OK_OPTION){
    // save() runs first, so the configuration writer sends the checkbox state just stored in
    // LPConfig.
    save();
    ArrayList<BasicReader>  doList = new ArrayList<BasicReader>();
    AD44LPConfigWriter writer = new AD44LPConfigWriter(device);
    doList.add(writer);
    BasicReader.startReader(this,this,this,doList);
    setInActive();
    // Called as soon as startReader returns, not from isReady; it needs the AD44LPPanel field to
    // have been set through setAD44LPPanel.
    AD44LPPanel.reloadTabPanel();
   }
  }

  /**
   * Follows the same steps as writeStartPeriod except that the writer flag is true instead of
   * false and the tab panel is reloaded afterwards. No confirmation is asked.
   */
  public void writeStopPeriod(){
    save();
    ArrayList<BasicReader>  doList = new ArrayList<BasicReader>();
    AD44StartMemoryWriter writer = new AD44StartMemoryWriter(device,true);
    doList.add(writer);
    BasicReader.startReader(this,this,this,doList);
    setInActive();
    AD44LPPanel.reloadTabPanel();
  }
  
  public void writeStartPeriod(){
   save();
   ArrayList<BasicReader>  doList = new ArrayList<BasicReader>();
   AD44StartMemoryWriter writer = new AD44StartMemoryWriter(device,false);
    doList.add(writer);
    BasicReader.startReader(this,this,this,doList);
    setInActive();
  }

  /**
   * Confirms the same way as writeData, then saves the configuration and queues an
   * AD44DeleteWriter. The tab panel is not reloaded here.
   */
  public void writeDeletePeriod(){
    int wahl =  JOptionPane.showConfirmDialog(this,
        new String[] {"Alle Daten des Speichers werden gelöscht.\r\nFortfahren?"},
        "Speicher löschen",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE);
    if (wahl==JOptionPane.OK_OPTION){
    save();
    ArrayList<BasicReader>  doList = new ArrayList<BasicReader>();
    AD44DeleteWriter writer = new AD44DeleteWriter(device);
     doList.add(writer);
     BasicReader.startReader(this,this,this,doList);
     setInActive();
    }
   }
  
  public void writeError(Object source,int id,String text){
    setActive();
    write(source,text);
  }  

  public void write(Object source,String text){
    // Messages from IPortReader sources are dropped; an exception from the info panel is printed
    // and ignored.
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
  private class SchreibenButtonActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      writeData();
    }
  }
  private class JBStopPeriodActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      writeStopPeriod();
    }
  }
  private class JBDelPeriodActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      writeDeletePeriod();
    }
  }
  private class JBStartPeriodActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      writeStartPeriod();
    }
  }
  

  /**
   * Computes capacity in double arithmetic. Records = (memory size + 2) / bytes per record,
   * records per day = 1440 / (interval / 60), and days = records / records per day, split into
   * whole days and remaining hours by truncation. For example, memory size 65534 and 16 bytes give
   * 4096 records; interval 600 gives 10 minutes and 144 records per day; 4096 / 144 = 28.44 days,
   * shown as 28 days and 10 hours, since 0.444 × 24 = 10.67 truncates to 10.
   */
  public void isReady(Object source){
      setActive();
      LPConfig l =device.getLPConfig()  ;
      double endAdresse = l.getMemorySize()+2L;
      double byteCount = l.getByteCount() ;
      double anzahl = endAdresse/byteCount;
      double intervall= device.getIntervallDauer();
      // An interval of 0 makes the divisor 1440 / 0.0 infinite, so days and hours show 0. A byte
      // count of 0 makes the record count infinite, and the int casts then yield
      // Integer.MAX_VALUE.
      double dayGes  = anzahl/(1440/(intervall/60)); //1440 Minunten pro Tag
      int day = (int)dayGes;
      double r = dayGes - day;
      int  hour = (int)(r*24);
      jTFDay.setText(""+day); 
      jTFHour.setText(""+hour);
      jTFCount.setText(""+(int)anzahl);
  }

  public AD44LPPanel getAD44LPPanel() {
    return AD44LPPanel;
  }

  public void setAD44LPPanel(AD44LPPanel AD44LPPanel) {
    this.AD44LPPanel = AD44LPPanel;
  }
  
}
