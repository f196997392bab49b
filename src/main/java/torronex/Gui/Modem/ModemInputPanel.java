/*
 * Builds a Swing panel for listing, editing, creating, deleting and testing the modems that
 * Modem.list() returns. Selecting a list entry fills the fields through showModem, which also sets
 * the shared modem field that Save, Delete and Test act on. Test saves first and then hands the
 * modem to a ModemCheck thread. That thread reports back through write, writeError and testReady,
 * which pass their work to the event thread. The small adapter classes at the end only forward
 * Swing events to the matching panel methods.
 */
package torronex.Gui.Modem;

import torronex.Modem;
import torronex.ModemCheck;
import torronex.Port;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modem settings of the main window's menu: the modems of the work folder "modem" (Modem.list()),
 * their port, baud rate and init strings, and a test (ModemCheck: AT and the init strings).
 * A port name "host:port" is a TCP port, any other a serial port.
 */
public class ModemInputPanel extends JPanel implements WriteListener, ErrorListener
{
  JList jLModem = new JList();
  JScrollPane jSPModem = new JScrollPane();
  JPanel jPEdit = new JPanel();
  JTextField jTFName = new JTextField();
  JTextField jTFPort = new JTextField();
  JTextField jTFBaud = new JTextField();
  JTextField jTFInit1 = new JTextField();
  JTextField jTFInit2 = new JTextField();
  JTextField jTFInit3 = new JTextField();
  JCheckBox jCBActive = new JCheckBox("Aktiv");
  JPanel jPButton = new JPanel();
  JButton jBNew = new JButton("Neu");
  JButton jBSave = new JButton("Speichern");
  JButton jBDelete = new JButton("Löschen");
  JButton jBTest = new JButton("Test");
  JTextArea jTAText = new JTextArea();
  JScrollPane jSPText = new JScrollPane();
  Modem modem = null;

  public ModemInputPanel()
  {
    try
    {
      // Any exception from building the panel or reading the list is only printed, so the panel
      // can still be shown half built.
      jbInit();
      initList();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    setLayout(new BorderLayout());
    jLModem.addListSelectionListener(new ModemInputPanel_jLModem_listSelectionAdapter(this));
    jSPModem.getViewport().add(jLModem);
    jSPModem.setPreferredSize(new java.awt.Dimension(160, 100));
    // Zero rows means any number of label and field pairs in two columns; the empty label keeps
    // the checkbox in the right column.
    jPEdit.setLayout(new GridLayout(0, 2, 5, 5));
    jPEdit.add(new JLabel("Name:"));
    jPEdit.add(jTFName);
    jPEdit.add(new JLabel("Port:"));
    jPEdit.add(jTFPort);
    jPEdit.add(new JLabel("Baud:"));
    jPEdit.add(jTFBaud);
    jPEdit.add(new JLabel("Init 1:"));
    jPEdit.add(jTFInit1);
    jPEdit.add(new JLabel("Init 2:"));
    jPEdit.add(jTFInit2);
    jPEdit.add(new JLabel("Init 3:"));
    jPEdit.add(jTFInit3);
    jPEdit.add(new JLabel(""));
    jPEdit.add(jCBActive);
    jBNew.addActionListener(new ModemInputPanel_jBNew_actionAdapter(this));
    jBSave.addActionListener(new ModemInputPanel_jBSave_actionAdapter(this));
    jBDelete.addActionListener(new ModemInputPanel_jBDelete_actionAdapter(this));
    jBTest.addActionListener(new ModemInputPanel_jBTest_actionAdapter(this));
    jPButton.add(jBNew);
    jPButton.add(jBSave);
    jPButton.add(jBDelete);
    jPButton.add(jBTest);
    jTAText.setEditable(false);
    jSPText.getViewport().add(jTAText);
    JPanel center = new JPanel(new BorderLayout());
    center.add(jPEdit, BorderLayout.NORTH);
    center.add(jSPText, BorderLayout.CENTER);
    add(jSPModem, BorderLayout.WEST);
    add(center, BorderLayout.CENTER);
    add(jPButton, BorderLayout.SOUTH);
    // No modem is shown yet, so only New starts enabled.
    enableEdit(false);
  }

  void enableEdit(boolean b)
  {
    jBSave.setEnabled(b);
    jBDelete.setEnabled(b);
    jBTest.setEnabled(b);
  }

  public void initList()
  {
    // A new model is built on every call, so any earlier selection is dropped.
    DefaultListModel model = new DefaultListModel();
    for (Modem m : Modem.list())
    {
      model.addElement(m);
    }
    jLModem.setModel(model);
  }

  public void showModem(Modem m)
  {
    // On null the fields keep the last modem's text, but the buttons that act on it are disabled.
    modem = m;
    enableEdit(m != null);
    if (m == null)
      return;
    jTFName.setText(m.getName());
    Port p = m.getPort();
    jTFPort.setText(p != null ? p.getName() : "");
    jTFBaud.setText("" + m.getBaud());
    jTFInit1.setText(m.nvl(m.getFirstInit()));
    jTFInit2.setText(m.nvl(m.getSecInit()));
    jTFInit3.setText(m.nvl(m.getThirdInit()));
    jCBActive.setSelected(m.isActive());
  }

  public Modem getModem()
  {
    return modem;
  }

  void jLModem_valueChanged(ListSelectionEvent e)
  {
    // Skips events fired while the selection is still changing, and the empty selection left after
    // the model is replaced, so the shown modem stays as it was.
    if (!e.getValueIsAdjusting() && jLModem.getSelectedValue() != null)
    {
      showModem((Modem) jLModem.getSelectedValue());
    }
  }

  public void jBNew_actionPerformed(ActionEvent e)
  {
    String name = JOptionPane.showInputDialog(this, "Name:");
    // A cancelled dialog returns null and a blank name is ignored, so no modem is created.
    if (name != null && name.trim().length() > 0)
    {
      Modem m = Modem.createNew(null, name.trim());
      initList();
      jLModem.setSelectedValue(m, true);
      // Called directly as well, so the fields are filled even if setSelectedValue finds no
      // matching entry.
      showModem(m);
    }
  }

  /**
   * Takes the fields into the shown modem and writes its file.
   */
  public void jBSave_actionPerformed(ActionEvent e)
  {
    if (modem == null)
      return;
    modem.setName(jTFName.getText().trim());
    String portName = jTFPort.getText().trim();
    // An empty port field keeps the modem's current port.
    if (portName.length() > 0)
    {
      // The colon must come after the first character: "localhost:4001" has it at index 9 and
      // becomes TCP, while ":4001" has it at 0 and becomes serial.
      modem.setPort(Port.getPort(portName, portName.indexOf(':') > 0 ? Port.PORT_TCPIP
          : Port.PORT_SERIAL));
    }
    try
    {
      modem.setBaud(Integer.parseInt(jTFBaud.getText().trim()));
    }
    catch (NumberFormatException ex)
    {
      // A baud that isn't a number puts the old value back in the field; the other fields are
      // still saved.
      jTFBaud.setText("" + modem.getBaud());
    }
    modem.setFirstInit(jTFInit1.getText().trim());
    modem.setSecInit(jTFInit2.getText().trim());
    modem.setThirdInit(jTFInit3.getText().trim());
    modem.setIsActive(jCBActive.isSelected());
    try
    {
      modem.save();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      // Save errors are shown in the text area with type 0, for example "Fehler 0: " followed by
      // the exception text.
      writeError(this, 0, ex.toString());
    }
    // Redraws the list so its entries show the changed values.
    jLModem.repaint();
  }

  public void jBDelete_actionPerformed(ActionEvent e)
  {
    if (modem != null && JOptionPane.showConfirmDialog(this, modem.getName() + " löschen?", "Löschen",
        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
    {
      modem.delete();
      // Removed from the shared list before initList, which rebuilds the model from that same
      // list.
      Modem.list().remove(modem);
      showModem(null);
      initList();
    }
  }

  /**
   * Saves the fields, then runs the modem test; testReady() ends it.
   */
  public void jBTest_actionPerformed(ActionEvent e)
  {
    // Saves first so the check runs on the values now in the fields.
    jBSave_actionPerformed(e);
    jTAText.setText("");
    // Stays disabled until ModemCheck calls testReady.
    jBTest.setEnabled(false);
    ModemCheck check = new ModemCheck(this, modem);
    check.start();
  }

  public void write(Object source, final String text)
  {
    // Called from the check thread, so the append is queued to the event thread.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        jTAText.append(text + "\n");
      }
    });
  }

  public void writeError(Object source, int type, String text)
  {
    write(source, "Fehler " + type + ": " + text);
  }

  public void testReady()
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        // Re-enabled only if a modem is still shown once the check ends.
        jBTest.setEnabled(modem != null);
      }
    });
  }

  public String getText()
  {
    // Returns the whole test log built up by write.
    return jTAText.getText();
  }
}

/**
 * Forwards list selection changes to jLModem_valueChanged; the button adapters below do the same
 * for their one button each.
 */
class ModemInputPanel_jLModem_listSelectionAdapter implements ListSelectionListener
{
  private ModemInputPanel adaptee;

  ModemInputPanel_jLModem_listSelectionAdapter(ModemInputPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void valueChanged(ListSelectionEvent e)
  {
    adaptee.jLModem_valueChanged(e);
  }
}

class ModemInputPanel_jBNew_actionAdapter implements ActionListener
{
  private ModemInputPanel adaptee;

  ModemInputPanel_jBNew_actionAdapter(ModemInputPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBNew_actionPerformed(e);
  }
}

class ModemInputPanel_jBSave_actionAdapter implements ActionListener
{
  private ModemInputPanel adaptee;

  ModemInputPanel_jBSave_actionAdapter(ModemInputPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBSave_actionPerformed(e);
  }
}

class ModemInputPanel_jBDelete_actionAdapter implements ActionListener
{
  private ModemInputPanel adaptee;

  ModemInputPanel_jBDelete_actionAdapter(ModemInputPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBDelete_actionPerformed(e);
  }
}

class ModemInputPanel_jBTest_actionAdapter implements ActionListener
{
  private ModemInputPanel adaptee;

  ModemInputPanel_jBTest_actionAdapter(ModemInputPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBTest_actionPerformed(e);
  }
}
