/*
 * Runs a chained status query on an MSL device. A click on the start button reads the version
 * number, then a module status, then up to ten WMZ entries one after another, and writes each
 * result as text into the info panel. The field command holds the current step, and dataChanged
 * combines it with the device's change type to pick the next read; position counts the WMZ entries
 * read so far. Each read is a reader passed to BasicReader.startReader with this panel as
 * listener, so dataChanged drives the chain. A state change from AddressDeviceMainPanel sets
 * command to 0, and the next result then ends the chain.
 */
package torronex.Gui.Device.MSL;

import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.Reader.MSLMeterCountReader;
import torronex.Device.MSL.Reader.MSLVersionNrReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.AddressDeviceMainPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.StateListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

public class EBoxStatePanel extends DeviceSubPanel implements 
    StateListener,DataChangeListener, ErrorListener, WriteListener, ReceiveListener 
{
  private JInfoPanel infoPanel;
  public final static int COMMAND_VERSION = 1;
  public final static int COMMAND_TA = 2;
  public final static int COMMAND_WMZ = 3;
  
  /**
   * 0 means idle; otherwise holds COMMAND_VERSION, COMMAND_TA or COMMAND_WMZ for the step in
   * progress.
   */
  int command = 0;
  /**
   * Reset to 0 before the WMZ series and incremented by readWMZ before each read, so it also
   * serves as the WMZ address.
   */
  int position = 0;
  /**
   * Held so a new start or module read can stop the previous meter reader first.
   */
  MSLMeterCountReader reader = null;
  MSLVersionNrReader versionNrReader = null;
  MSLDevice device = null;
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.MSL.Res");
  /**
   * init copies meter counts into these fields by index: the first field gets getMeterCount()[0],
   * the second [1], and so on.
   */
  ArrayList<MyTextField> list = new ArrayList<MyTextField>();
  int pause = 1;
  
  public EBoxStatePanel()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Builds no components; initComponents must follow.
   */
  public EBoxStatePanel(MainFrame mF, BasicMainPanel mP, MSLDevice device)
  {
    super(mF, mP, device);
    this.device = device;
  }

  @Override
  public void initComponents()
  {
    try
    {
      initList();
      titledBorder1.setTitle(res.getString("werte"));
      titledBorder1.setTitleJustification(TitledBorder.CENTER);
      jbInit();
      init();
      // Gives the top pane with the start button 70 percent of the split height.
      jSplitPane1.setDividerLocation(0.7);
      // Registering with the default AddressDeviceMainPanel lets its state changes stop the chain
      // through stateChanged.
      AddressDeviceMainPanel.getDefault().addStateListener(this);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    device.addChangeListener(this);
  }

  public void initList()
  {
  }

  @Override
  public String getPanelName()
  {
    return "EBox Status";
  }

  private void jbInit() throws Exception
  {
    setLayout(borderLayout1);
    // The main pane has no layout manager, so the start button is placed by its absolute bounds.
    jPMain.setLayout(null);
    jPanel1.setLayout(borderLayout2);
    jBStart.setBounds(new Rectangle(21, 21, 125, 25));
    jBStart.setText("Status lesen");
    jBStart.addActionListener(new EBoxStatePanel_jBStart_actionAdapter(this));
    jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
    jPMain.setPreferredSize(new Dimension(1, 60));
    add(jSplitPane1, BorderLayout.CENTER);
    jSplitPane1.add(jPMain, JSplitPane.TOP);
    jSplitPane1.add(jPanel1, JSplitPane.BOTTOM);
    jPanel1.add(getInfoPanel(), BorderLayout.CENTER);
    jPMain.add(jBStart);
  }

  @Override
  public void init()
  {
    int i = 0;
    for (MyTextField t : list)
    {
      t.setText(device.getMeterCount()[i]+"");
      i++;
    }
    validate();
  }

  @Override
  public void save()
  {    
  }

  @Override
  public void removeListener()
  {
    if (device != null)
      device.removeChangeListener(this);
  }

  @Override
  public synchronized void dataChanged(Object source, int type)
  {
    Debug.p(source + "--" + type);
    // Only types 15 and 20 advance the chain, and only while a step is active; any other type, or
    // command 0, refreshes the fields and reactivates the main panel.
    if (command > 0 && (type == 15 || type == 20))
    {
      if (type == 15)
      {
        write(this, "Aktuelle Version im Gerät: " + device.getVersionNr() + "\n");
        try
        {
          // Waits two seconds on the calling thread at minimum priority before the module read; an
          // interrupt is ignored and the read still starts.
          Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
          Thread.currentThread().sleep(2000);
          Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }
        catch (InterruptedException e)
        {
        }
        readTAModul();
      }
      else if (type == 20)
      {  
        if (command == 2)
        {
          // Meter count indices 2 and 3 are shown as the T and A module states.
          write(this, "Status T-Modul: " + getStateText(device.getMeterCount()[2]) + "\n");
          write(this, "Status A-Modul: " + getStateText(device.getMeterCount()[3]) + "\n");
          position = 0;
          // The first WMZ read starts on a new thread after 500 ms, so this callback does not wait
          // for it.
          Thread t = new Thread()
            {
              public void run()
              {
                try {sleep(500);} catch (InterruptedException e) {e.printStackTrace();}
                readWMZ();
              }
            };
            t.start();
        }
        else if (command == 3)
        {
          // In the WMZ step, meter count index 3 holds the state of the entry at position.
          write(this, "WMZ[" + position + "]: " + getWMZText(device.getMeterCount()[3]) + "\n");
          // Another entry is read while position is below 10 and the state is non-zero. For
          // example, position 4 with state 64 starts read 5, state 0 prints the no-more-entries
          // message, and position 10 ends the chain without a message.
          if (position < 10 && device.getMeterCount()[3] != 0)
          {
            Thread t = new Thread()
            {
              public void run()
              {
                try {sleep(500);} catch (InterruptedException e) {e.printStackTrace();}
                readWMZ();
              }
            };
            t.start();
          }
          else if (device.getMeterCount()[3] == 0)
          {
            write(this, "keine weiteren WMZ vorhanden");
            command = 0;
          }
          else
            command = 0;
        }        
      }  
    }
    else
    {
      init();
      panel.setActive();
    }
    // Set after every callback, whichever branch ran.
    isReceived = true;
  }

  @Override
  public void writeError(Object source, int type, String text)
  {
    write(source, type + " " + text);
  }

  @Override
  public void write(Object source, String s)
  {
    // Text from IPortReader sources, or text starting with one of these two prefixes, goes to
    // debug output instead of the info panel.
    if (source instanceof IPortReader || s.startsWith("Send sequence. Wait...(max 12sec)")
        || s.startsWith("OK"))
      Debug.pe(source + " " + s);
    else
      infoPanel.write(s);
  }
  
  int toogle = 0;
  TitledBorder titledBorder1 = new TitledBorder("");
  public boolean isReceived = false;
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPMain = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JButton jBStart = new JButton();
  JSplitPane jSplitPane1 = new JSplitPane();
  
  @Override
  public void receive(byte[] data)
  {
    try
    {
      // Only a null payload is reported; any data received is otherwise ignored here.
      if (data == null)
        writeError(this, 0, "no data"); 
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  @Override
  public void setInActive()
  {
  }

  @Override
  public void setActive()
  {
  }

  public void jBStart_actionPerformed(ActionEvent e)
  {
    // Resets the WMZ counter and stops any running version or meter reader, waiting 200 ms after
    // stopping the meter reader, before the info panel is cleared and the chain restarts.
    position = 0;
    if (versionNrReader != null)
      versionNrReader.stopIt();
    if (reader != null)
    {
      reader.stopIt();
      try {Thread.sleep(200);} catch (InterruptedException ex) {ex.printStackTrace();}
    }
    infoPanel.reset();
    command = COMMAND_VERSION;
    checkVersion();
  }
  
  public void stopReading()
  {
    // Does not stop a running reader; with command 0, the next dataChanged takes the refresh
    // branch and the chain ends.
    command = 0;
  }
  
  public void checkVersion()
  {
    versionNrReader = new MSLVersionNrReader(device);
    BasicReader.startReader(this, this, versionNrReader);
    panel.setInActive();
  }
  
  public void readTAModul()
  {
    command = COMMAND_TA;
    // Stays 0 unless the version matches a range below; 0 sends the code to the invalid-version
    // branch.
    char address = 0;
    if (reader != null)
    {
      reader.stopIt();
      try {Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();}
    }
    // The address depends on the version: 139 to 148 gives 23, and 155 or higher gives 30.
    // Versions such as 138, 149 or 154 leave 0, so the chain stops and the panel is reactivated.
    if (device.getVersionNr() >= 139 && device.getVersionNr() < 149)
      address = 23;
    else if (device.getVersionNr() >= 155)
      address = 30;
    if (address > 0)
    {
      reader = new MSLMeterCountReader(device, address);
      write(this, "LESE STATUS...\n");
      BasicReader.startReader(this, this, reader);
      panel.setInActive();
    }
    else
    {
      write(this, "UNGÜLTIGE VERSION!\n");
      command = 0;
      panel.setActive();
    }
  }
  
  public void readWMZ()
  {
    command = COMMAND_WMZ;
    // Incremented before use, so the first WMZ read after a module read uses address 1.
    position++;
    char address = (char)position;
    MSLMeterCountReader reader = new MSLMeterCountReader(device, address);
    write(this, "LESE WMZ[" + position + "] ...\n");
    BasicReader.startReader(this, this, reader);
    panel.setInActive();
  }
  
  public String getStateText(int state)
  {
    String ret = "";
    // Codes not listed here return an empty string.
    switch (state)
    {
      case 1  : ret = "Modul antwortet mit Fehlertelegramm"; break;
      case 64 : ret = "Alles ok, Modul vorhanden, erkannt und gelesen"; break;
      case 65 : ret = "Timeout, keine Antwort"; break;
      case 66 : ret = "Antwort, aber Startzeichen nicht korrekt"; break;
      case 67 : ret = "Antwort, aber Checksumme nicht korrekt"; break;
      case 68 : ret = "Antwort, aber Endzeichen nicht korrekt"; break;
      case 254: ret = "Modulabfrage durch 870-Telegram unterbrochen"; break;
    }
    return ret;
  }
  
  public String getWMZText(int state)
  {
    String ret = "";
    // Same scheme as getStateText, but a WMZ state of 0 has its own text; unlisted codes return an
    // empty string.
    switch (state)
    {
      case   0: ret = "Timeout, keine Antwort bei MBus-Search nach PowerOn"; break;
      case  64: ret = "Alles ok, WMZ vorhanden, erkannt und gelesen"; break;
      case  65: ret = "Timeout, keine Antwort"; break;
      case  66: ret = "Antwort, aber Startzeichen,Checksumme und Endezeichen nicht korrekt"; break;
      case 255: ret = "Modulabfrage durch 870-Telegram unterbrochen"; break;
    }
    return ret;
  }

  @Override
  public void stateChanged(int type)
  {
    stopReading();
  }

  protected JInfoPanel getInfoPanel()
  {
    if (infoPanel == null)
    {
      infoPanel = JInfoPanel.create();
    }
    return infoPanel;
  }
}

class EBoxStatePanel_jBStart_actionAdapter implements java.awt.event.ActionListener
{
  private EBoxStatePanel adaptee;

  EBoxStatePanel_jBStart_actionAdapter(EBoxStatePanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBStart_actionPerformed(e);
  }
}
