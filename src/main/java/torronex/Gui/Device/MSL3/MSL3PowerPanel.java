/*
 * Swing panel that shows four power readings and four editable meter constants of an MSL3 device,
 * and reads them once or on a repeating timer. initComponents builds the fixed-position layout,
 * fills the index-aligned field lists, copies the device arrays into the fields through init and
 * registers for device change events. Read and write actions hand a reader or writer object to
 * BasicReader with this panel as listener, disable the owning main panel, and rely on isReady to
 * enable it again. dataChanged refreshes the fields when results arrive, and the polling thread
 * waits on the isReceived flag, which dataChanged and stopReading set.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.DigitalImpuls;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3MeterConstReader;
import torronex.Device.MSL3.Reader.MSL3PowerReader;
import torronex.Device.MSL3.Writer.MSL3MeterConstWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.RTIntField;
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
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

/**
 * Acts as its own ready, change, error, write and receive listener, so every background reader
 * started here reports back into this object.
 */
public class MSL3PowerPanel extends DeviceSubPanel implements ReadyListener, DataChangeListener, ErrorListener, WriteListener, ReceiveListener
{
  private JButton jBWriteMeterConst;

  private JButton jBReadMeterConst;

  private TitledBorder titledBorder1_1;

  private RTIntField jTFMeterConst2;

  private RTIntField jTFMeterConst3;

  private RTIntField jTFMeterConst1;

  private RTIntField jTFMeterConst4;

  private JLabel jLNr8;

  private JLabel jLNr7;

  private JLabel jLNr6;

  private JLabel jLNr5;

  private JPanel jPMeterConst;
	/**
	 * Uses a null layout, so every child placed in it needs explicit bounds, as set in jbInit and
	 * the lazy getters.
	 */
	JPanel mainPanel = new JPanel();
  private JInfoPanel infoPanel;
  /**
   * Kept as the MSL3 type so the power and meter-constant arrays can be reached; null when the
   * no-argument constructor is used.
   */
  MSL3Device device = null;
  /**
   * Index i of this list shows device.getPower()[i]; the order set in initList is what init relies
   * on.
   */
  ArrayList<MyTextField> listPower = new ArrayList<MyTextField>();
	/**
	 * Index i maps to device.getMeterConst()[i] in both directions: init writes to the fields and
	 * save reads from them.
	 */
	ArrayList<RTIntField> listMeterConst = new ArrayList<RTIntField>();
  /**
   * Shared by the one-shot read and the polling thread; stopReading and each new poll cycle stop
   * the instance held here before it is dropped.
   */
  MSL3PowerReader mslMeterPowerReader = null;
  /**
   * Poll interval in seconds, parsed from jTFSecond when polling starts; the thread sleeps 1000 *
   * pause milliseconds per wait step.
   */
  int pause = 1;
  /**
   * Shares the resource bundle of MSL3InputPanel, so both panels look up their texts in the same
   * bundle.
   */
  static ResourceBundle res = MSL3InputPanel.res;

  /**************************************************************************/
  public MSL3PowerPanel()
  {
    // Builds only the layout; initList, init and listener registration are not run here, and
    // device stays null.
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**************************************************************************/
  public MSL3PowerPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device)
  {
    // Keeps the device in the typed field as well, for MSL3-specific access.
    super(frame, panel, device);
    this.device = device;
  }

  /**************************************************************************/
  @Override
  public void initComponents()
  {
    try
    {
      // The order below matters: jbInit creates the fields, initList fills the lists, and only
      // then can init walk the lists to copy device values in.
      titledBorder1.setTitle(" " + res.getString("werte") + " ");
					titledBorder1.setTitleJustification(TitledBorder.CENTER);
			jbInit();
			initList();
			// Overrides the "0" that jbInit puts in the interval field, so polling defaults to
			// every 2 seconds.
			jTFSecond.setText("2");
      init();
      device.addChangeListener(this);
      // Channel names from the device configuration replace the default meter labels, but only
      // where a name is non-null and non-empty; with no configuration the bundle texts stay.
      DigitalImpuls config = device.getDigitalImpuls();
      if(config != null)
      {
        if(config.getChannelName()[0] != null && config.getChannelName()[0].length() > 0) jLNr1.setText(config.getChannelName()[0]);
        if(config.getChannelName()[1] != null && config.getChannelName()[1].length() > 0) jLNr2.setText(config.getChannelName()[1]);
        if(config.getChannelName()[2] != null && config.getChannelName()[2].length() > 0) jLNr3.setText(config.getChannelName()[2]);
        if(config.getChannelName()[3] != null && config.getChannelName()[3].length() > 0) jLNr4.setText(config.getChannelName()[3]);
      }
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
  }
	
	/**
	 * Must run exactly once, after the fields exist: a second call would double each list to eight
	 * entries and init would index past the device arrays.
	 */
	public void initList()
	{
		listPower.add(jTFValue1);
    listPower.add(jTFValue2);
    listPower.add(jTFValue3);
    listPower.add(jTFValue4);
		
	  listMeterConst.add(jTFMeterConst1);
    listMeterConst.add(jTFMeterConst2);
    listMeterConst.add(jTFMeterConst3);
    listMeterConst.add(jTFMeterConst4);	
	}

  /**************************************************************************/
  @Override
  public String getPanelName()
  {
    return res.getString("leistung");
  }

  /**************************************************************************/
  private void jbInit() throws Exception
  {
		// Absolute positioning throughout; the info panel is the only child placed by the
		// BorderLayout of this panel itself.
		mainPanel.setLayout(null);
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
    jPanel1.setBorder(titledBorder1);
    jPanel1.setLayout(null);
    jPanel1.setBounds(new Rectangle(22, 10, 253, 258));
    jBRead.setBounds(new Rectangle(16, 7, 96, 24));
    jBRead.setText(res.getString("lesen"));
    jBRead.addActionListener(new MSL3PowerPanel_jBRead_actionAdapter(this));
    jLabel1.setText(res.getString("alle") + " ");
    jLabel1.setBounds(new Rectangle(37, 55, 32, 18));
    jTFSecond.setText("0");
    jTFSecond.setBounds(new Rectangle(218, 7, 32, 24));
    jLabel2.setText("sec. " + res.getString("lesen"));
    jLabel2.setBounds(new Rectangle(134, 7, 78, 24));
    jTStart.setText("Start");
    jTStart.setBounds(new Rectangle(264, 7, 121, 24));
    jTStart.addActionListener(new MSL3PowerPanel_jTStart_actionAdapter(this));
    jLNr1.setText(res.getString("meter1"));
    jLNr1.setBounds(10, 32, 149, 22);
    jLNr2.setText(res.getString("meter2"));
    jLNr2.setBounds(10, 79, 149, 22);
    jLNr3.setText(res.getString("meter3"));
    jLNr3.setBounds(10, 132, 149, 22);
    jLNr4.setText(res.getString("meter4"));
    jLNr4.setBounds(10, 181, 149, 22);
    jPanel2.setLayout(null);
    jPanel2.setBorder(BorderFactory.createEtchedBorder());
    jPanel2.setBounds(new Rectangle(22, 286, 585, 47));
    jPanel1.add(jLNr1, null);
    jPanel1.add(jLNr2, null);
    jPanel1.add(jLNr3, null);
    jPanel1.add(jLNr4, null);
    jPanel1.add(jTFValue1, null);
    jPanel1.add(jTFValue2, null);
    jPanel1.add(jTFValue3, null);
    jPanel1.add(jTFValue4, null);
		mainPanel.add(jPanel2, null);
		mainPanel.add(jPanel1, null);
    jPanel2.add(jTStart, null);
    jPanel2.add(jBRead, null);
    jPanel2.add(jLabel1, null);
    jPanel2.add(jTFSecond, null);
    jPanel2.add(jLabel2, null);
		jTFValue1.setBounds(165, 33, 78, 21);
		jTFValue2.setBounds(165, 79, 78, 21);
		jTFValue3.setBounds(165, 132, 78, 21);
		jTFValue4.setBounds(165, 181, 78, 21);
	  // The meter-constant panel and its buttons are created lazily here, so jBReadMeterConst and
	  // jBWriteMeterConst exist only after jbInit has run.
	  mainPanel.add(getJPMeterConst());
		// In the SOUTH slot the BorderLayout sizes the info panel by its preferred height of 60,
		// so the bounds set in getInfoPanel do not decide its final size.
		add(getInfoPanel(), BorderLayout.SOUTH);
  }

  /**************************************************************************/
  @Override
  public synchronized void init()
  {
  	// Copies the device arrays into the fields by position; each array needs at least as many
  	// entries as its list, four each after initList. Power values are shown as plain text.
  	int i = 0;
    invalidate();
		for(MyTextField t : listPower)
		{
			t.setText(device.getPower()[i] + "");
			i++;
		}		
		i = 0;
		for(RTIntField t : listMeterConst)
    {		
      t.setValue(device.getMeterConst()[i]);
      i++;
    }
    validate();
  }

  /**************************************************************************/
  @Override
  public void save()
  {
  	// Only meter constants flow back into the device array; the power fields are display-only and
  	// are never read here.
  	int i=0;
		for(RTIntField t : listMeterConst)
    {		
      device.getMeterConst()[i] = t.getInt();
      i++;
    }	
  }

  /**************************************************************************/
  @Override
  public void removeListener()
  {
    // Undoes the addChangeListener call made in initComponents.
    if(device != null) device.removeChangeListener(this);
  }

  /**************************************************************************/
  @Override
  public synchronized void dataChanged(Object source, int type)
  {
    // Event types 1013 and 99998 mark a finished read, setting isReceived to end the polling
    // thread's wait; 1154 only refreshes the fields and leaves the flag alone.
    if(type == 1013)
    {
      invalidate();
      isReceived = true;
      init();
      validate();
    }
    else if(type == 99998)
    {
      invalidate();
      isReceived = true;
      init();
      try
      {
        // For type 99998 the refreshed device state is also saved; an exception here is printed
        // and the fields stay refreshed.
        device.save();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      validate();
    }
    else if(type == 1154)
    {
      invalidate();
      init();
      validate();
    }
  }

  /**************************************************************************/
  @Override
  public void writeError(Object source, int type, String text)
  {
    // The message goes through write, which shows it unless its source is a port reader, and the
    // buttons are enabled again so the user can retry.
    write(source, text);
    setActive();
  }
  int toogle = 0;
  JPanel jPanel1 = new JPanel();
  TitledBorder titledBorder1 = new TitledBorder(res.getString("intern"));
  JButton jBRead = new JButton();
  JLabel jLabel1 = new JLabel();
  MyTextField jTFSecond = new MyTextField();
  JLabel jLabel2 = new JLabel();
  JToggleButton jTStart = new JToggleButton();
  JLabel jLNr1 = new JLabel();
  JLabel jLNr2 = new JLabel();
  JLabel jLNr3 = new JLabel();
  JLabel jLNr4 = new JLabel();
  
 	MyTextField jTFValue1 = new MyTextField();
  MyTextField jTFValue2 = new MyTextField();
  MyTextField jTFValue3 = new MyTextField();
  MyTextField jTFValue4 = new MyTextField();
  JPanel jPanel2 = new JPanel();

  /**************************************************************************/
  public boolean isReceived = false;
  @Override
  public void write(Object source, String text)
  {
    // Messages whose source is a port reader are dropped; all other text goes to the info panel.
    if(!(source instanceof IPortReader)) infoPanel.write(text);
  }

  /**************************************************************************/
  @Override
  public void receive(byte[] data)
  {
    try
    {
      // Only a null payload is acted on, reported as an error; non-null data is ignored, since
      // results reach the panel through dataChanged.
      if(data == null)
      {
        writeError(this, 0, "no data");
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**************************************************************************/
  @Override
  public void setInActive()
  {
    // Assumes the meter-constant buttons were already created by jbInit; setActive checks one of
    // them for null first.
    jBRead.setEnabled(false);
		jBReadMeterConst.setEnabled(false);
    jBWriteMeterConst.setEnabled(false);
    jTStart.setEnabled(false);
  }

  /**************************************************************************/
  @Override
  public void setActive()
  {
    jBRead.setEnabled(true);
    jTStart.setEnabled(true);
    if(jBReadMeterConst != null)
    {
      jBReadMeterConst.setEnabled(true);
      jBWriteMeterConst.setEnabled(true);
    }
  }

  /**************************************************************************/
  public void jBRead_actionPerformed(ActionEvent e)
  {
    read();
  }

  /**************************************************************************/
  public void read()
  {
    // A new reader is created per click; the field is overwritten without stopping an earlier one,
    // unlike in the polling loop.
    mslMeterPowerReader = new MSL3PowerReader(device);
    BasicReader.startReader(this, this, this, mslMeterPowerReader);
    // The whole main panel is disabled until isReady calls setActive on it.
    panel.setInActive();
  }

  /**************************************************************************/
  public void jTStart_actionPerformed(ActionEvent e)
  {
    // Selecting the toggle starts one thread per selection; deselecting only relabels the button,
    // and the thread ends once it sees the toggle cleared.
    if(jTStart.isSelected())
    {
      jTStart.setText(res.getString("stopp"));
      // Integer.parseInt throws NumberFormatException on non-numeric text, in which case no thread
      // is started. With "2", each wait step sleeps 2000 ms.
      pause = Integer.parseInt(jTFSecond.getText());
      Thread t = new Thread()
      {
        @Override
        public void run()
        {
          // Outer loop: one read per cycle while the toggle stays selected. Inner loop: sleep one
          // interval at a time until dataChanged or stopReading sets isReceived.
          while(jTStart.isSelected())
          {
            // Stops the previous cycle's reader so that at most one reader from this loop runs at
            // a time.
            if(mslMeterPowerReader != null) mslMeterPowerReader.stopIt();
            mslMeterPowerReader = new MSL3PowerReader(device);
            // Uses the three-listener form of startReader, unlike the four-argument calls in read,
            // readMeterConst and writeMeterConst.
            BasicReader.startReader(MSL3PowerPanel.this, MSL3PowerPanel.this, mslMeterPowerReader);
            isReceived = false;

            do
            {
              try
              {
                sleep(1000L * pause);
              }
              catch(InterruptedException e)
              {
              }
              // A closed device ends polling: stopReading sets isReceived and clears the toggle,
              // so both loops exit after this step.
              if(device.isClosed())  stopReading();
            }
            while(isReceived == false);
          }
        }
      };
      t.start();
    }
    else
    {
      jTStart.setText(res.getString("start"));
    }
  }

  /**************************************************************************/
  @Override
  public void finalize() throws Throwable
  {
    // Stops any polling or read still running before the object is reclaimed.
    stopReading();
    super.finalize();
  }

  /**************************************************************************/
  public void stopReading()
  {
    // Setting isReceived first releases the polling thread from its inner wait; clearing the
    // toggle then ends its outer loop.
    isReceived = true;
    jTStart.setSelected(false);
    if(mslMeterPowerReader != null) mslMeterPowerReader.stopIt();
  }

  /**************************************************************************/
  protected JInfoPanel getInfoPanel()
  {
    // Created on first call and reused afterwards.
    if(infoPanel == null)
    {
      infoPanel = JInfoPanel.create();
      infoPanel.setPreferredSize(new Dimension(0, 60));
      infoPanel.setBounds(22, 228, 513, 89);
    }
    return infoPanel;
  }

  /**************************************************************************/
  protected JPanel getJPMeterConst()
  {
    // Built once; jbInit calls this, and each child getter also creates its component only on
    // first use.
    if(jPMeterConst == null)
    {
      jPMeterConst = new JPanel();
      titledBorder1_1 = new TitledBorder(null, res.getString("zaehlerkonstanten"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
      jPMeterConst.setBorder(titledBorder1_1);
      jPMeterConst.setLayout(null);
      jPMeterConst.setBounds(281, 10, 338, 258);
      jPMeterConst.add(getJLNr5(), null);
      jPMeterConst.add(getJLNr6(), null);
      jPMeterConst.add(getJLNr7(), null);
      jPMeterConst.add(getJLNr8(), null);
      jPMeterConst.add(getJTFMeterConst1(), null);
      jPMeterConst.add(getJTFMeterConst2(), null);
      jPMeterConst.add(getJTFMeterConst3(), null);
      jPMeterConst.add(getJTFMeterConst4(), null);
      jPMeterConst.add(getJBReadMeterConst(), null);
      jPMeterConst.add(getJBWriteMeterConst(), null);
    }
    return jPMeterConst;
  }

  /**************************************************************************/
  protected JLabel getJLNr5()
  {
    // Labels the four meter-constant rows numerically, while the power rows on the left carry the
    // meter labels or channel names.
    if(jLNr5 == null)
    {
      jLNr5 = new JLabel();
      jLNr5.setText(res.getString("nr_") + " 1:");
      jLNr5.setBounds(21, 30, 46, 22);
    }
    return jLNr5;
  }

  /**************************************************************************/
  protected JLabel getJLNr6()
  {
    if(jLNr6 == null)
    {
      jLNr6 = new JLabel();
      jLNr6.setText(res.getString("nr_") + " 2:");
      jLNr6.setBounds(21, 58, 49, 22);
    }
    return jLNr6;
  }

  /**************************************************************************/
  protected JLabel getJLNr7()
  {
    if(jLNr7 == null)
    {
      jLNr7 = new JLabel();
      jLNr7.setText(res.getString("nr_") + " 3:");
      jLNr7.setBounds(21, 86, 49, 22);
    }
    return jLNr7;
  }

  /**************************************************************************/
  protected JLabel getJLNr8()
  {
    if(jLNr8 == null)
    {
      jLNr8 = new JLabel();
      jLNr8.setText(res.getString("nr_") + " 4:");
      jLNr8.setBounds(21, 114, 49, 22);
    }
    return jLNr8;
  }

  /**************************************************************************/
  protected RTIntField getJTFMeterConst1()
  {
    // All four constant fields are built with the arguments 0 and 64000 and differ only in
    // vertical position, 28 pixels apart.
    if(jTFMeterConst1 == null)
    {
      jTFMeterConst1 = new RTIntField(0, 64000);
      jTFMeterConst1.setBounds(77, 30, 78, 21);
    }
    return jTFMeterConst1;
  }

  /**************************************************************************/
  protected RTIntField getJTFMeterConst2()
  {
    if(jTFMeterConst2 == null)
    {
      jTFMeterConst2 = new RTIntField(0, 64000);
      jTFMeterConst2.setBounds(77, 58, 78, 21);
    }
    return jTFMeterConst2;
  }

  /**************************************************************************/
  protected RTIntField getJTFMeterConst3()
  {
    if(jTFMeterConst3 == null)
    {
      jTFMeterConst3 = new RTIntField(0, 64000);
      jTFMeterConst3.setBounds(77, 86, 78, 21);
    }
    return jTFMeterConst3;
  }

  /**************************************************************************/
  protected RTIntField getJTFMeterConst4()
  {
    if(jTFMeterConst4 == null)
    {
      jTFMeterConst4 = new RTIntField(0, 64000);
      jTFMeterConst4.setBounds(77, 114, 78, 21);
    }
    return jTFMeterConst4;
  }

  /**************************************************************************/
  @Override
  public void isReady(Object object) throws Exception
  {
    // Called when a started reader or writer completes, ending the disabled state set in read,
    // readMeterConst or writeMeterConst.
    panel.setActive();
  }

  /**************************************************************************/
  public void readMeterConst()
  {
    // Results come back through dataChanged, which calls init to refresh the constant fields.
    MSL3MeterConstReader mslMeterConstReader = new MSL3MeterConstReader(device);
    BasicReader.startReader(this, this, this, mslMeterConstReader);
    panel.setInActive();
  }

  /**************************************************************************/
  public void writeMeterConst()
  {
  	// save runs first so the writer sends the values currently typed in the fields, not the device
  	// array's old contents.
  	save();
    MSL3MeterConstWriter mslMeterConstWriter = new MSL3MeterConstWriter(device);
    BasicReader.startReader(this, this, this, mslMeterConstWriter);
    panel.setInActive();
  }

  /**************************************************************************/
  protected JButton getJBReadMeterConst()
  {
    if(jBReadMeterConst == null)
    {
      jBReadMeterConst = new JButton();
      jBReadMeterConst.addActionListener(new JBReadMeterConstActionListener());
      jBReadMeterConst.setText(res.getString("lesen"));
      jBReadMeterConst.setBounds(21, 185, 106, 26);
    }
    return jBReadMeterConst;
  }

  /**
   * Forwards the read button click to readMeterConst.
   */
  private class JBReadMeterConstActionListener implements java.awt.event.ActionListener
  {
    @Override
    public void actionPerformed(java.awt.event.ActionEvent arg0)
    {
      readMeterConst();
    }
  }

  /**
   * Forwards the write button click to writeMeterConst.
   */
  private class JBWriteMeterConstActionListener implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      writeMeterConst();
    }
  }

  protected JButton getJBWriteMeterConst()
  {
    if(jBWriteMeterConst == null)
    {
      jBWriteMeterConst = new JButton();
      jBWriteMeterConst.addActionListener(new JBWriteMeterConstActionListener());
      jBWriteMeterConst.setText(res.getString("schreiben"));
      jBWriteMeterConst.setBounds(194, 185, 106, 26);
    }
    return jBWriteMeterConst;
  }

}

/**
 * Forwards clicks on the one-shot read button to the panel.
 */
class MSL3PowerPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
  MSL3PowerPanel adaptee;

  MSL3PowerPanel_jBRead_actionAdapter(MSL3PowerPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(java.awt.event.ActionEvent e) {
    adaptee.jBRead_actionPerformed(e);
  }
}

/**
 * Forwards toggle clicks to the panel, which reads isSelected to decide between starting and
 * stopping polling.
 */
class MSL3PowerPanel_jTStart_actionAdapter implements java.awt.event.ActionListener {
  MSL3PowerPanel adaptee;

  MSL3PowerPanel_jTStart_actionAdapter(MSL3PowerPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(java.awt.event.ActionEvent e) {
    adaptee.jTStart_actionPerformed(e);
  }
}
