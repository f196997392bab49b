/*
 * Sub-panel for the battery and alert settings of an MSL3 device. It shows the battery reading
 * (read-only), an alert delay and an alert text, and runs device reads and writes through
 * BasicReader. init copies the device's net data into the fields, and save copies the fields back
 * into the net data just before a write. Read and write start readers with this panel passed three
 * times as listener. The host panel is made inactive when they start and active again when they
 * report ready or an error. While the panel is registered, change notifications from the device
 * reload the fields.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3AkkuReader;
import torronex.Device.MSL3.Reader.MSL3NetDataReader;
import torronex.Device.MSL3.Writer.MSL3NetDataWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.RTIntField;
import torronex.Gui.Common.RTTextArea;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MSL3AkkuPanel extends DeviceSubPanel implements DataChangeListener,ErrorListener,WriteListener,ReadyListener
{
	private JInfoPanel infoPanel;
	static ResourceBundle res = MSL3InputPanel.res;  
	private JPanel mainPanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel3 = new JLabel();
  MyTextField jTFAkku = new MyTextField();
  MainFrame frame = null;
  MSL3Device device = null;
  JButton jBRead = new JButton();
  JButton jBWrite = new JButton();
  JPanel jPanel2 = new JPanel();
  JLabel jLabel7 = new JLabel();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	RTTextArea jTAAlertNetText = new RTTextArea(30);
  boolean channelOne = false;
  boolean channelTwo = false;
  JLabel jLabel2 = new JLabel();
  JLabel jLabel4 = new JLabel();
  RTIntField jTFAlertDelay = new RTIntField(0,65000);
  JLabel jLabel5 = new JLabel();

  /**
   * Builds the layout only and leaves device null.
   */
  public MSL3AkkuPanel() 
  {
    try 
    {
      jbInit();
    }
    catch(Exception exception) 
    {
      exception.printStackTrace();
    }
  }


	/**
	 * Stores the device but builds nothing; initComponents must be called afterwards to lay out
	 * the fields, fill them and register the panel.
	 */
	public MSL3AkkuPanel(MainFrame frame,BasicMainPanel panel,MSL3Device device)
	{
		super(frame,panel,device);
		this.device = device;
	}
	
  public void initComponents()
  {
    try 
    {
      jbInit();
      init();
    }
    catch(Exception exception) 
    {
      exception.printStackTrace();
    }
    // Registered only after the fields are filled; removeListener undoes this.
    device.addChangeListener(this);
  }

	public String getPanelName()  {	return res.getString("akku"); }
	
  synchronized public void init() 
  {
  	jTAAlertNetText.setText(device.getNetData().getAlertText());
  	// The stored battery value is divided by 1000, so 12345 is shown as 12.345.
  	jTFAkku.setText(device.getNetData().getAkku()/1000.0+"");
  	jTFAlertDelay.setText(""+device.getNetData().getAlertDelay());
    validate();
  }

  /**
   * Copies only the alert text and delay back; the battery field is display-only and is never
   * written.
   */
  public void save()
  {
  	device.getNetData().setAlertText(jTAAlertNetText.getText());
  	device.getNetData().setAlertDelay(jTFAlertDelay.getInt());
  }

  public void removeListener() 
  {
    if(device != null) device.removeChangeListener(this);
  }
  
  public void dataChanged(Object source,int type)
  {
    // Only change types 1004 and 1500 refresh the fields; other types are ignored.
    if(type == 1004 || type == 1500) init();
  }
  
  private void jbInit() throws Exception 
  {
    this.setLayout(borderLayout2);
    // mainPanel and jPanel2 use absolute positioning, so every component's bounds are set by hand.
    mainPanel.setLayout(null);
    add(mainPanel, BorderLayout.CENTER);
    jLabel1.setFont(new Font("Dialog", 0, 13));
    jLabel1.setText(res.getString("akku_"));
    jLabel1.setBounds(new Rectangle(72, 17, 112, 21));
    jTFAkku.setEditable(false);
    jTFAkku.setText("");
    jTFAkku.setBounds(new Rectangle(129, 63, 72, 22));
    jBRead.setBounds(new Rectangle(22, 254, 117, 26));
    jBRead.setText(res.getString("lesen"));
    jBRead.addActionListener(new DeviceAkkuPanel_jBRead_actionAdapter(this));
    jBWrite.setBounds(new Rectangle(186, 254, 135, 26));
    jBWrite.setText(res.getString("schreiben"));
    jBWrite.addActionListener(new DeviceAkkuPanel_jBWrite_actionAdapter(this));
    jLabel7.setText("mV");
    jLabel7.setBounds(new Rectangle(206, 63, 44, 22));
    jTAAlertNetText.setText("");
    jTAAlertNetText.setBounds(new Rectangle(11, 175, 324, 37));
    jTAAlertNetText.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanel2.setLayout(null);
    jPanel2.setBorder(BorderFactory.createEtchedBorder());
    jPanel2.setBounds(new Rectangle(22, 5, 347, 226));
    jLabel3.setText(res.getString("spannung"));
    jLabel3.setBounds(new Rectangle(9, 62, 89, 24));
    jLabel2.setText(res.getString("alarmtext"));
    jLabel2.setBounds(new Rectangle(9, 150, 245, 22));
    jLabel4.setText(res.getString("alarmverzoegerung_"));
    jLabel4.setBounds(new Rectangle(9, 95, 112, 22));
    jTFAlertDelay.setText("");
    jTFAlertDelay.setBounds(new Rectangle(129, 95, 72, 22));
    jLabel5.setText(res.getString("sek_"));
    jLabel5.setBounds(new Rectangle(206, 95, 70, 22));
    mainPanel.add(jBRead, null);
    mainPanel.add(jBWrite, null);
    mainPanel.add(jPanel2, null);
    jPanel2.add(jLabel1, null);
    jPanel2.add(jLabel2, null);
    jPanel2.add(jLabel4, null);
    jPanel2.add(jLabel3, null);
    jPanel2.add(jTFAkku, null);
    jPanel2.add(jTFAlertDelay, null);
    jPanel2.add(jLabel5, null);
    jPanel2.add(jLabel7, null);
    jPanel2.add(jTAAlertNetText, null);
    // Calling getInfoPanel here creates infoPanel, which the read and write actions then reset
    // without a null check.
    add(getInfoPanel(),BorderLayout.SOUTH);
  }

  public void jBRead_actionPerformed(ActionEvent e) 
  {
  	infoPanel.reset();

    // Routes the device's error and write messages to this panel for the read.
    device.setWriteListener(this);
    device.setErrorListener(this);

    ArrayList<BasicReader> list = new ArrayList<BasicReader>();
   	// Queues a net data reader and a battery reader in one list, so a single start covers both.
   	MSL3NetDataReader reader = new MSL3NetDataReader(device);
   	list.add(reader);
   	
   	MSL3AkkuReader readerakku = new MSL3AkkuReader(device);
   	list.add(readerakku);
   	
   	BasicReader.startReader(this,this,this, list);
    // The host panel stays disabled until isReady or writeError calls panel.setActive().
    panel.setInActive();
  }

  public void jBWrite_actionPerformed(ActionEvent e) 
  {
  	infoPanel.reset();
  	
  	// The fields are saved into the net data before the writer is created, so the writer sends the
  	// values currently shown.
  	save();
  	
    ArrayList<BasicReader> list = new ArrayList<BasicReader>();
   	MSL3NetDataWriter reader = new MSL3NetDataWriter(device);
   	list.add(reader);
   	
  	BasicReader.startReader(this,this,this, list);
   	panel.setInActive();
  }
 
  public void setInActive()
  {
  	jBRead.setEnabled(false);
  	jBWrite.setEnabled(false);
  }
  
  public void setActive()
  {
  	// While MSL3ParaPanelAlt.readPeriodActive is set, the buttons stay disabled even when the
  	// panel is activated.
  	if(!MSL3ParaPanelAlt.readPeriodActive)
  	{
	  	jBRead.setEnabled(true);
	  	jBWrite.setEnabled(true);
  	}
  }


	@Override
	public void writeError(Object source, int type, String text) 
	{
		panel.setActive();
		write(source,text);
	}

	public void write(Object source,String text)
	{
		// Messages whose source is an IPortReader are dropped; all others go to the info panel.
		if(!(source instanceof IPortReader))
		{
			infoPanel.write(text);	
		}
	}

	@Override
	public void isReady(Object object) 
	{
		panel.setActive();
		this.write(object,"READY\r\n");
	}
	
	protected JInfoPanel getInfoPanel()
	{
		// Created once, on the first call. The bounds matter only in an absolute layout;
		// BorderLayout SOUTH uses the preferred height of 120.
		if(infoPanel == null)
		{
			infoPanel = JInfoPanel.create();
			infoPanel.setPreferredSize(new Dimension(0,120));
			infoPanel.setBounds(22,303,347, 120);
		}
		return infoPanel;
	}
}

/**
 * Forwards clicks on the read button to the panel's jBRead_actionPerformed.
 */
class DeviceAkkuPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
  MSL3AkkuPanel adaptee;

  DeviceAkkuPanel_jBRead_actionAdapter(MSL3AkkuPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(java.awt.event.ActionEvent e) {
    adaptee.jBRead_actionPerformed(e);
  }
}

/**
 * Forwards clicks on the write button to the panel's jBWrite_actionPerformed.
 */
class DeviceAkkuPanel_jBWrite_actionAdapter implements java.awt.event.ActionListener {
  MSL3AkkuPanel adaptee;

  DeviceAkkuPanel_jBWrite_actionAdapter(MSL3AkkuPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(java.awt.event.ActionEvent e) {
    adaptee.jBWrite_actionPerformed(e);
  }
}
