/*
 * Shows the SMS entries of an EBox device in a table and lets the user read them from the device,
 * write them back, or cancel a running transfer. Read and Write each build a reader or writer
 * object and pass it to BasicReader.startReader with this panel as listener. The device then
 * reports through dataChanged, which rebuilds the table model on type 27 and refreshes it on type
 * 26. initComponents must run after the three-argument constructor, since it builds the table,
 * layout and listener registration the other methods rely on. hasRead decides whether Write sends
 * only changed entries or all of them.
 */
package torronex.Gui.Device.MSL;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL.EBoxDevice;
import torronex.Device.MSL.Reader.EBoxSMSReader;
import torronex.Device.MSL.SMSDataEBox;
import torronex.Device.MSL.Writer.EBoxSMSWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.IHasTable;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.SaveableJTable;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Main;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EBoxSMSPanel extends DeviceSubPanel implements IHasTable, ErrorListener, WriteListener, DataChangeListener  
{
  private JInfoPanel infoPanel;
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.MSL.Res");
  MainFrame frame = null;
  EBoxDevice device = null;
  JScrollPane jScrollPane1 = new JScrollPane();
  /**
   * Placeholder table; initComponents replaces it with SMSEBoxTable(true) before the layout is
   * built, so the scroll pane holds the replacement.
   */
  SMSEBoxTable smsTable = new SMSEBoxTable();
  JButton jBRead = new JButton();
  /**
   * Null until initComponents; dataChanged swaps in a new model on each type 27, and Write reads
   * its data from whichever model is current.
   */
  SMSEBoxTableModel model = null;
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  JButton jBWrite = new JButton();
  /**
   * The last started reader and writer are kept so Cancel can call stopIt on them.
   */
  EBoxSMSReader smsReader = null;
  EBoxSMSWriter smsWriter = null;
  JButton jBCancel = new JButton();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  /**
   * Set only by a type 27 update; switches Write from sending every row to sending only changed
   * rows.
   */
  boolean hasRead = false;

  /**
   * Builds only the layout around the placeholder table; device stays null, which removeListener
   * allows for.
   */
  public EBoxSMSPanel()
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
   * Builds no components; initComponents has to be called afterwards.
   */
  public EBoxSMSPanel(MainFrame mF, BasicMainPanel mP, EBoxDevice device)
  {
    super(mF, mP, device);
    this.device = device;
  }

  @Override
  public void initComponents()
  {
    try
    {
      smsTable = new SMSEBoxTable(true);
      ArrayList<SMSDataEBox> list= device.smsData();
      // An empty device list triggers initDefaultSMSData before the model is created.
      if (list.size() == 0)
        device.initDefaultSMSData();
      model = new SMSEBoxTableModel(list);
      smsTable.setModel(model);
      smsTable.initColumnSizes();
      jbInit();
      init();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Placed after the try block, so the panel registers for device changes even when building the
    // components failed.
    device.addChangeListener(this);
  }

  @Override
  public String getPanelName()
  {
    return res.getString("smsdaten");
  }

  @Override
  public void init()
  {
    jScrollPane1.getVerticalScrollBar().setMaximum(1000);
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
    // Type 27: a new model is built from the device's current list and set on the table, Read is
    // re-enabled, and hasRead is set so later writes send only changed rows.
    if (type == 27)
    {
      model = new SMSEBoxTableModel(device.smsData());
      smsTable.invalidate();
      smsTable.setModel(model);
      smsTable.initColumnSizes();
      smsTable.validate();
      jBRead.setEnabled(true);
      panel.setActive();
      hasRead = true;
    }
    else if (type == 26)
    {
      // Type 26 keeps the existing model and only repaints it. Once the device holds 16 or more
      // entries, the main panel is reactivated and Cancel is disabled; with 15 entries Cancel
      // stays enabled.
      model.fireTableDataChanged();
      smsTable.validate();
      if (device.smsData().size() >= 16)
      {
        panel.setActive();
        jBCancel.setEnabled(false);
      }
    }
  }

  public void receive(byte[] data)
  {
    // Bytes are decoded with the platform default charset and sent with this panel as source, so
    // the IPortReader filter in write lets them through.
    write(this, new String(data));
  }

  @Override
  public void writeError(Object source, int type, String text)
  {
    // The numeric type is prefixed to the text, e.g. type 3 with "timeout" gives "3 timeout".
    write(source, type + " " + text);
  }

  @Override
  public void write(Object source, String s)
  {
    // Text from IPortReader sources is dropped; everything else needs infoPanel, which jbInit
    // creates through getInfoPanel.
    if (!(source instanceof IPortReader))
      infoPanel.write(s);
  }

  @Override
  public void setInActive()
  {
    jBRead.setEnabled(false);
    jBWrite.setEnabled(false);
  }

  @Override
  public void setActive()
  {
    jBRead.setEnabled(true);
    // Write is enabled only when Main.canWrite() allows it, while Read is always enabled.
    jBWrite.setEnabled(Main.canWrite());
  }

  private void jbInit() throws Exception
  {
    // Buttons go in a grid row at the top (Read in column 0, Write in 1, Cancel in 2), the table
    // fills the centre and the info panel sits at the bottom.
    setLayout(borderLayout2);
    jBRead.setText(res.getString("lesen"));
    jBRead.addActionListener(new EBoxSMSPanel_jBRead_actionAdapter(this));
    jPanel1.setBorder(BorderFactory.createEtchedBorder());
    jPanel1.setLayout(new BorderLayout());
    jPanel1.setPreferredSize(new Dimension(563, 100));
    jPanel2.setLayout(gridBagLayout2);
    jPanel3.setLayout(borderLayout1);
    jPanel2.setBorder(null);
    jPanel2.setMaximumSize(new Dimension(32767, 100));
    jPanel2.setPreferredSize(new Dimension(321, 40));
    jPanel2.setToolTipText("");
    setMinimumSize(new Dimension(200, 209));
    jBWrite.setText(res.getString("schreiben"));
    jBWrite.addActionListener(new EBoxSMSPanel_jBWrite_actionAdapter(this));
    jBCancel.setText(res.getString("abbrechen"));
    jBCancel.addActionListener(new EBoxSMSPanel_jBCancel_actionAdapter(this));
    jPanel3.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(smsTable);
    add(jPanel2, BorderLayout.NORTH);
    add(jPanel3, BorderLayout.CENTER);
    add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(getInfoPanel(), BorderLayout.CENTER);
    jPanel2.add(jBWrite,
        new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(10, 16, 11, 0), 35, -4));
    jPanel2.add(jBRead,
        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(10, 154, 11, 0), 53, -4));
    jPanel2.add(jBCancel,
        new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(10, 16, 11, 15), 29, -4));
  }

  public void jBRead_actionPerformed(ActionEvent e)
  {
    // Each click creates a fresh reader and replaces the field, so Cancel reaches only the latest
    // one.
    smsReader = new EBoxSMSReader(device);
    BasicReader.startReader(this, this, smsReader);
    panel.setInActive();
    jBCancel.setEnabled(true);
  }

  public void jBWrite_actionPerformed(ActionEvent e)
  {
    // After a read only entries the model reports as changed are written; without a prior read
    // every row in the model is sent.
    if (hasRead)
      smsWriter = new EBoxSMSWriter(device, model.changedSMSData());
    else
      smsWriter = new EBoxSMSWriter(device, model.values());
    BasicReader.startReader(this, this, smsWriter);
    panel.setInActive();
    jBCancel.setEnabled(true);
  }

  public void jBCancel_actionPerformed(ActionEvent e)
  {
    // Both fields keep their objects after stopping, so a later Cancel calls stopIt on them again.
    if (smsReader != null)
      smsReader.stopIt();
    if (smsWriter != null)
      smsWriter.stopIt();
    panel.setActive();
    jBCancel.setEnabled(false);
  }

  @Override
  public SaveableJTable getSaveableJTable()
  {
    return smsTable;
  }

  protected JInfoPanel getInfoPanel()
  {
    // Created on first use; jbInit calls this before any message can arrive.
    if (infoPanel == null)
    {
      infoPanel = JInfoPanel.create();
    }
    return infoPanel;
  }
}

class EBoxSMSPanel_jBRead_actionAdapter implements java.awt.event.ActionListener
{
  private EBoxSMSPanel adaptee;

  EBoxSMSPanel_jBRead_actionAdapter(EBoxSMSPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBRead_actionPerformed(e);
  }
}

class EBoxSMSPanel_jBWrite_actionAdapter implements java.awt.event.ActionListener
{
  private EBoxSMSPanel adaptee;

  EBoxSMSPanel_jBWrite_actionAdapter(EBoxSMSPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBWrite_actionPerformed(e);
  }
}

class EBoxSMSPanel_jBCancel_actionAdapter implements java.awt.event.ActionListener
{
  private EBoxSMSPanel adaptee;

  EBoxSMSPanel_jBCancel_actionAdapter(EBoxSMSPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBCancel_actionPerformed(e);
  }
}
