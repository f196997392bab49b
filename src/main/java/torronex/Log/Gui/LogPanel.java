/*
 * Swing panel that queries a log source and shows the reply. The Read button builds a LogReader
 * for the chosen type, port filter and time window, lets it load its parameters and starts it,
 * then stays disabled until readerReady is called. The reader delivers its text through write and
 * readerReady, and both pass the work to the event dispatch thread. The static flag serviceExtern,
 * set by checkServiceExtern, only decides the starting state of the service checkbox in panels
 * built after it was set.
 */
package torronex.Log.Gui;

import torronex.Log.LogData;
import torronex.Log.MainLogService;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Log window: asks the log service (LogReader) for the log entries of the program, or of the
 * Windows service when "Dienst" is ticked, of one type and port within the last hours, and shows
 * the answer.
 */
public class LogPanel extends JPanel
{
  /**
   * Set by checkServiceExtern(): true when the log port of the service answers, so new log
   * windows read from the service.
   */
  static boolean serviceExtern = false;

  JPanel jPTop = new JPanel();
  /**
   * The selected index is used directly as the LogData type sent to the reader, so the order must
   * match the type numbers: 0 all, 1 TCP, 2 job, 3 XML, 4 serial.
   */
  JComboBox jCBType = new JComboBox(new String[] { "Alle", "TCP", "Job", "XML", "Seriell" });
  JTextField jTFPort = new JTextField(8);
  /**
   * Default window of 2 hours, the same value jBRead_actionPerformed falls back to.
   */
  JTextField jTFHours = new JTextField("2", 3);
  JCheckBox jCBService = new JCheckBox("Dienst");
  JButton jBRead = new JButton("Lesen");
  JButton jBClear = new JButton("Löschen");
  JTextArea jTAText = new JTextArea();
  JScrollPane jSPText = new JScrollPane();
  LogReader reader = null;

  public LogPanel()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    setLayout(new BorderLayout());
    jPTop.setLayout(new FlowLayout(FlowLayout.LEFT));
    jPTop.add(new JLabel("Typ:"));
    jPTop.add(jCBType);
    jPTop.add(new JLabel("Port:"));
    jPTop.add(jTFPort);
    jPTop.add(new JLabel("Stunden:"));
    jPTop.add(jTFHours);
    // The static flag is read only once, here, so later calls to checkServiceExtern do not change
    // panels that already exist.
    jCBService.setSelected(serviceExtern);
    jPTop.add(jCBService);
    jBRead.addActionListener(new LogPanel_jBRead_actionAdapter(this));
    jPTop.add(jBRead);
    jBClear.addActionListener(new LogPanel_jBClear_actionAdapter(this));
    jPTop.add(jBClear);
    jTAText.setEditable(false);
    jSPText.getViewport().add(jTAText);
    add(jPTop, BorderLayout.NORTH);
    add(jSPText, BorderLayout.CENTER);
  }

  public int getLogPort()
  {
    // Chooses which port the reader contacts: the service's port when the box is ticked, otherwise
    // the program's own.
    return jCBService.isSelected() ? MainLogService.PORT_SERVICE : MainLogService.PORT_PROGRAM;
  }

  public void jBRead_actionPerformed(ActionEvent e)
  {
    // Hour text that is not a number falls back to 2 and is written back into the field, so the
    // user sees the value actually used. For example, "abc" gives 2 hours, so from = now - 7200000
    // ms.
    long hours = 2;
    try
    {
      hours = Long.parseLong(jTFHours.getText().trim());
    }
    catch (NumberFormatException ex)
    {
      jTFHours.setText("" + hours);
    }
    long till = System.currentTimeMillis();
    long from = till - hours * 3600000L;
    int type = jCBType.getSelectedIndex();
    // getSelectedIndex returns -1 when nothing is selected; that value is raised to ALL_DATA.
    if (type < LogData.ALL_DATA)
      type = LogData.ALL_DATA;
    // The button stays disabled until readerReady turns it back on, so a second click cannot start
    // another reader before this one has reported back.
    jBRead.setEnabled(false);
    jTAText.setText("");
    reader = new LogReader(this, type, jTFPort.getText().trim(), from, till, getLogPort());
    // Parameters are loaded before start(). If readPara fails, the error is only printed and the
    // reader is started anyway.
    LogReader.getParaFile();
    try
    {
      reader.readPara();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    reader.start();
  }

  public void jBClear_actionPerformed(ActionEvent e)
  {
    jTAText.setText("");
  }

  public void write(final String s)
  {
    // Called from the reader thread. The append and the caret move run on the event dispatch
    // thread, and moving the caret to the end keeps the newest text in view.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        jTAText.append(s);
        jTAText.setCaretPosition(jTAText.getDocument().getLength());
      }
    });
  }

  public void readerReady()
  {
    // Runs on the event dispatch thread like write, so the button is enabled only after any text
    // queued before it has been appended.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        jBRead.setEnabled(true);
      }
    });
  }

  public void writeServiceNotActive(String s)
  {
    write("Log-Dienst nicht aktiv: " + s + "\r\n");
  }

  public String getText()
  {
    return jTAText.getText();
  }

  /**
   * Checks whether the log port of the (Windows) service answers; new log windows then read from
   * the service.
   */
  public static boolean checkServiceExtern()
  {
    serviceExtern = LogReader.check(MainLogService.PORT_SERVICE);
    return serviceExtern;
  }
}

/**
 * Forwards clicks on the Read button to the panel.
 */
class LogPanel_jBRead_actionAdapter implements ActionListener
{
  private LogPanel adaptee;

  LogPanel_jBRead_actionAdapter(LogPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBRead_actionPerformed(e);
  }
}

/**
 * Forwards clicks on the Clear button to the panel.
 */
class LogPanel_jBClear_actionAdapter implements ActionListener
{
  private LogPanel adaptee;

  LogPanel_jBClear_actionAdapter(LogPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBClear_actionPerformed(e);
  }
}
