/*
 * Walks the user through three commissioning phase panels for an SV9Device, showing one at a time
 * in the center area above a row of three step buttons and a log panel. switchPanel picks the
 * phase, creating it on first use, and swaps it into the center on the Swing event thread. Device
 * data change events go only to the phase now shown. Phases report back through setPhaseStatusOK
 * and setPhaseStatusNotOK, which color their button and, after phase 1 or 2 succeeds, move on to
 * the next phase after a delay. jbInit must have run before write or initStart, because it creates
 * the log panel they use.
 */
package torronex.Gui.Device.SV9;

import torronex.Debug;
import torronex.Device.SV9.Reader.SV9ParaReader;
import torronex.Device.SV9.SV9Device;
import torronex.Device.SV9.Writer.SV9ParaWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.SV9.Check.SV9BasicPhase;
import torronex.Gui.Device.SV9.Check.SV9Phase1;
import torronex.Gui.Device.SV9.Check.SV9Phase2;
import torronex.Gui.Device.SV9.Check.SV9Phase3;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

public class SV9CheckPanel
    extends DeviceSubPanel
    implements ErrorListener, WriteListener, DataChangeListener {

  private JInfoPanel infoPanel;

  private JButton phase3Button;

  private JButton phase2Button;

  private JButton phase1Button;

  static ResourceBundle res = ResourceBundle.getBundle(
      "res.Gui.Device.SV9.Res");

  MainFrame frame = null;

  SV9Device device = null;

  JPanel jPCenter = new JPanel();

  BorderLayout borderLayout2 = new BorderLayout();

  SV9ParaReader paraReader = null;

  SV9ParaWriter paraWriter = null;

  boolean hasRead = false;

  JPanel jPanel1 = new JPanel();

  String oldMin4mA = null;
  String oldMax20mA = null;
  String oldMinNTC = null;
  String oldMaxNTC = null;
  String oldMaxI1 = null;
  String oldMaxI2 = null;
  String oldMaxI3 = null;

  /**
   * The phase panel now placed in jPCenter. dataChanged forwards to it, and the delayed
   * auto-advance threads test its type so they do not switch to a phase that is already shown.
   */
  SV9BasicPhase currentPanel = null;

  SV9Phase1 sv9Pase1 = null;
  SV9Phase2 sv9Pase2 = null;
  SV9Phase3 sv9Pase3 = null;

  /**
   * Constructor
   */
  public SV9CheckPanel() {
    try {

      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * This constructor does not call jbInit itself; initComponents runs jbInit and init.
   */
  public SV9CheckPanel(MainFrame frame, BasicMainPanel panel, SV9Device device) {
    super(frame, panel, device);
    this.device = device;

  }

  public void initComponents() {
    try {

      jbInit();
      init();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  public MainFrame getMainFrame() {
    return frame;
  }

  /**
   * @return The name of the panel that can be displayed as the title.
   */
  public String getPanelName() {
    return "Inbetriebnahme";
  }

  public void init() {
    this.invalidate();
    this.validate();
  }

  public SV9Device getSV9Device() {
    return device;
  }

  /**
   * This metode is used from the mainpanel to save the parameters from one
   * panel on a intern variabel.
   */
  public void save() {

  }

  /**
   * this method is used from the mainpanel to remove a listener from
   * the mainpanel
   */
  public void removeListener() {
    if (device != null) {
      device.removeChangeListener(this);
    }
  }

  public void panelGetFocus() {
    // Registers for device changes and returns to phase 1 each time the panel is shown;
    // panelLostFocus removes the listener again.
    device.addChangeListener(this);
    switchPanel(0);
  }

  public void panelLostFocus() {
    device.removeChangeListener(this);
  }

  /**
   * The method "dataChanged" implements the class DataChangedListener.
   * This method is used from other classes to tell listeners that new data
   * is available.
   * @param source Object
   * @param type int
   */
  public void dataChanged(Object source, int type) {
    // Changes are forwarded only to the phase in view, so a hidden phase gets no events from here
    // until it is switched in.
    if (currentPanel != null) {
      currentPanel.dataChanged(source, type);
    }
  }


  public void switchPanel(int index) {
    // Maps 0, 1 and 2 to phases 1, 2 and 3; any other index, for example -1 or 5, falls back to
    // phase 1. The choice is stored before the Runnable runs, so the event-thread code adds
    // whichever panel currentPanel holds at that time.
    switch (index) {
      case 0:
        currentPanel = getSV9Phase1();
        break;
      case 1:
        currentPanel = getSV9Phase2();
        break;
      case 2:
        currentPanel = getSV9Phase3();
        break;
      default:
        currentPanel = getSV9Phase1();
    }
    // swap the shown phase panel on the Swing event thread; the repaint and layout requested
    // again after 100 ms run there as well
    Runnable t = new Runnable() {
      public void run() {
        SV9CheckPanel.this.invalidate();
        jPCenter.invalidate();
        jPCenter.removeAll();
        jPCenter.add(currentPanel, BorderLayout.CENTER);
        SV9CheckPanel.this.repaint();
        jPCenter.validate();
        SV9CheckPanel.this.validate();

        // This delayed repaint and revalidate run on a new thread started from the event thread,
        // so the event thread is not held for the 100 ms pause.
        Thread t = new Thread() {
          public void run() {
            currentPanel.repaint();
            currentPanel.revalidate();

            try {
              sleep(100);
            }
            catch (InterruptedException ex) {
              ex.printStackTrace();
            }
            SV9CheckPanel.this.repaint();
            SV9CheckPanel.this.revalidate();
          }
        };
        t.start();

      }
    };
    SwingUtilities.invokeLater(t);
  }

  public void mark(int index) {
        // Only the phase 1 border is cleared first. The chosen button gets a MatteBorder with all
        // four widths 0, and an index other than 0 to 2 only clears the phase 1 border.
        getPhase1Button().setBorder(null);

          if (index == 0) {
            getPhase1Button().setBorder(new MatteBorder(0, 0, 0, 0,
                Color.black));
          }
          else if (index == 1) {
            getPhase2Button().setBorder(new MatteBorder(0, 0, 0, 0,
                Color.black));
          }

    if (index == 2) {
      getPhase3Button().setBorder(new MatteBorder(0, 0, 0, 0, Color.black));
    }
  }

  /**
   * Each phase getter creates its panel once with this panel as owner and returns the same
   * instance afterwards, so switching back shows the same object again.
   */
  public SV9Phase1 getSV9Phase1() {
    if (sv9Pase1 == null) {
      sv9Pase1 = new SV9Phase1(this);
    }
    return sv9Pase1;
  }

  public SV9Phase2 getSV9Phase2() {
    if (sv9Pase2 == null) {
      sv9Pase2 = new SV9Phase2(this);
    }
    return sv9Pase2;
  }

  public SV9Phase3 getSV9Phase3() {
    if (sv9Pase3 == null) {
      sv9Pase3 = new SV9Phase3(this);
    }
    return sv9Pase3;
  }

  // empfangene Daten werden protokolliert
  public void receive(byte[] data) {
    // Bytes are turned into text with the platform default charset before logging.
    write(this, new String(data));
  }

  public void writeError(Object source, int type, String text) {
    write(source, type + " " + text);
  }

  // gesendete Daten werden protokolliert
  public void write(Object source, String s) {
    // Text from port readers goes to the debug output instead of the visible log; all other
    // sources write to the info panel.
    if (!(source instanceof IPortReader)) {
      infoPanel.write(s);
    }
    else {
      Debug.pe(source + " " + s);
    }
  }

  public void setInActive() {
  }

  public void setActive() {
  }

  /**
   * initial controls
   *
   * @throws Exception
   */
  private void jbInit() throws Exception {
    this.setLayout(borderLayout2);
    this.setMinimumSize(new Dimension(200, 209));
    jPCenter.setPreferredSize(new Dimension(400, 300));
    jPCenter.setLayout(new BorderLayout());

    jPanel1.setBounds(new Rectangle(156, 257, 10, 10));
    jPanel1.setPreferredSize(new Dimension(0, 150));
    // With a null layout the buttons and the log are placed only by the bounds set in their
    // getters: step buttons at x 10, 138 and 262, each 106 pixels wide, and the log at y 44 below
    // them.
    jPanel1.setLayout(null);
    this.add(jPanel1, BorderLayout.SOUTH);

    jPanel1.add(getPhase1Button());
    jPanel1.add(getPhase2Button());
    jPanel1.add(getPhase3Button());

    jPanel1.add(getInfoPanel());

    this.add(jPCenter);
  }

  public void setPhaseStatusOK(SV9BasicPhase panel) {
    // After phase 1 passes, a background thread waits 2000 ms and shows phase 2 unless it is
    // already shown. After phase 2 it waits 3500 ms before moving to phase 3. Phase 3 only turns
    // its button green, since no step follows it.
    if (panel instanceof SV9Phase1) {
      getPhase1Button().setBackground(Color.GREEN);

      Thread t = new Thread() {
        public void run() {
          try {
            sleep(2000);
          }
          catch (InterruptedException ex) {
            ex.printStackTrace();
          }
          if (!(currentPanel instanceof SV9Phase2)) {
            switchPanel(1);
          }
        }
      };
      t.start();

    }
    else if (panel instanceof SV9Phase2) {
      getPhase2Button().setBackground(Color.GREEN);

      Thread t = new Thread() {
        public void run() {
          try {
            sleep(3500);
          }
          catch (InterruptedException ex) {
            ex.printStackTrace();
          }
          if (!(currentPanel instanceof SV9Phase3)) {
            switchPanel(2);
          }
        }
      };
      t.start();

    }
    else if (panel instanceof SV9Phase3) {
      getPhase3Button().setBackground(Color.GREEN);
    }
  }

  public void setPhaseStatusNotOK(SV9BasicPhase panel) {
    // A failed phase only turns its button red; the view stays on that phase.
    if (panel instanceof SV9Phase1) {
      getPhase1Button().setBackground(Color.RED);
    }
    else if (panel instanceof SV9Phase2) {
      getPhase2Button().setBackground(Color.RED);
    }
    else if (panel instanceof SV9Phase3) {
      getPhase3Button().setBackground(Color.RED);
    }
  }

  /**
   * responds to "Abbrechen"-Button
   */
  public void jBCancel_actionPerformed(ActionEvent e) {
    // Any running parameter reader or writer is told to stop before the main panel is activated
    // again.
    if (paraReader != null) {
      paraReader.stopIt();
    }
    if (paraWriter != null) {
      paraWriter.stopIt();
    }
    panel.setActive();
  }

  private class Phase1ButtonActionListener
      implements ActionListener {

    public void actionPerformed(ActionEvent event) {
      switchPanel(0);
    }
  }

  private class Phase2ButtonActionListener
      implements ActionListener {

    public void actionPerformed(ActionEvent event) {
      switchPanel(1);
    }
  }

  private class Phase3ButtonActionListener
      implements ActionListener {

    public void actionPerformed(ActionEvent event) {
      switchPanel(2);
    }
  }

  protected JButton getPhase1Button() {
    if (phase1Button == null) {
      phase1Button = new JButton();
      phase1Button.addActionListener(new Phase1ButtonActionListener());
      phase1Button.setText("Schritt 1");
      phase1Button.setBounds(10, 12, 106, 26);
    }
    return phase1Button;
  }

  public void connectionWasClosed() {
    // Going through the getters creates every phase panel that does not exist yet, so all three
    // are told even if they were never shown.
    getSV9Phase1().connectionWasClosed();
    getSV9Phase2().connectionWasClosed();
    getSV9Phase3().connectionWasClosed();
  }

  public void deviceIsOpen() {
    getSV9Phase1().deviceIsOpen();
    getSV9Phase2().deviceIsOpen();
    getSV9Phase3().deviceIsOpen();
    // After the phases are told, the log is cleared and all step buttons are reset to gray for a
    // fresh run.
    initStart();
  }

  public void initStart() {
    infoPanel.reset();
    getPhase1Button().setBackground(Color.LIGHT_GRAY);
    getPhase2Button().setBackground(Color.LIGHT_GRAY);
    getPhase3Button().setBackground(Color.LIGHT_GRAY);
  }

  protected JButton getPhase2Button() {
    if (phase2Button == null) {
      phase2Button = new JButton();
      phase2Button.addActionListener(new Phase2ButtonActionListener());
      phase2Button.setText("Schritt 2");
      phase2Button.setBounds(138, 12, 106, 26);
    }
    return phase2Button;
  }

  protected JButton getPhase3Button() {
    if (phase3Button == null) {
      phase3Button = new JButton();
      phase3Button.addActionListener(new Phase3ButtonActionListener());
      // Only this getter sets an initial gray; initStart grays all three buttons when a device
      // opens.
      phase3Button.setBackground(Color.LIGHT_GRAY);
      phase3Button.setText("Schritt 3");
      phase3Button.setBounds(262, 12, 106, 26);
    }
    return phase3Button;
  }

  protected JInfoPanel getInfoPanel() {
    if (infoPanel == null) {
      infoPanel = JInfoPanel.create();
      infoPanel.setBounds(10, 44, 519, 106);
    }
    return infoPanel;
  }


}
