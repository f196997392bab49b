/*
 * Swing panel that shows four meter counts of an MSL2 device and lets the user read them once,
 * poll them at an interval, or delete them, for the address typed in a field. Button clicks pass
 * through three small adapter classes to the *_actionPerformed methods. Read and delete each build
 * a reader or writer for the device and address, start it through BasicReader.startReader with
 * this panel as listener, and disable the main panel. Results come back through dataChanged and
 * errors through writeError; both set isReceived and re-enable the panel. The polling thread
 * shares isReceived and mslMeterCountReader with these callbacks and with stopReading, and
 * initComponents must run after the three-argument constructor because only it builds the layout
 * and registers the change listener.
 */
package torronex.Gui.Device.MSL2;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.Reader.MSL2MeterCountReader;
import torronex.Device.MSL2.Writer.MSL2DelMeterCountWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Main;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.WriteListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

public class MSL2MeterPanel
        extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener, ReceiveListener {
    private JInfoPanel infoPanel;
    /**
     * Set only by the three-argument constructor; the default constructor leaves it null.
     */
    MSL2Device device = null;
    /**
     * Holds the four value fields in display order; init writes meter count index i into the i-th
     * entry, so the order must match device.getMeterCount().
     */
    ArrayList<MyTextField> list = new ArrayList<MyTextField>();
    MSL2MeterCountReader mslMeterCountReader = null;
    MSL2DelMeterCountWriter mslDelMeterCountWriter = null;
    /**
     * Seconds between poll rounds, parsed from jTFSecond when the toggle is switched on.
     */
    int pause = 1;
    /**
     * Static, so when initComponents swaps in the ResProEnergy bundle, every instance created
     * afterwards uses it too.
     */
    static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.MSL2.Res");

    /**
     * Default Constructor
     */
    public MSL2MeterPanel() {
        // Builds the layout without any device, unlike the three-argument constructor.
        try {
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Another Constructor
     * @param myWindow MainFrame ?bergeordnetes Fenster
     * @param panel BasicMainPanel Panel auf dem die Bedienelemente liegen
     * @param d Device
     */
    public MSL2MeterPanel(final MainFrame myWindow, BasicMainPanel panel, final MSL2Device d) {
        // Does not build the layout; initComponents must be called afterwards.
        super(myWindow, panel, d);
        device = d;
    }

    /**
     * Initalsiert die Controls
     */
    public void initComponents() {
        try {
            // The bundle is swapped first so that every label text read below comes from it.
            if (Main.getType() == 8) {
                res = ResourceBundle.getBundle("res.Gui.Device.MSL2.ResProEnergy");
            }
            // Must run before init, which walks the list to fill the fields.
            initList();
            titledBorder1.setTitle(" " + res.getString("werte") + " ");
            titledBorder1.setTitleJustification(TitledBorder.CENTER);
            jbInit();
            // Set after jbInit because jbInit writes "0" here, so the poll interval starts at 2
            // seconds.
            jTFSecond.setText("2");
            jTFAddress.setText(device.getDeviceAddress() + "");
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the listener is registered even if the setup above threw.
        device.addChangeListener(this);
    }

    /**
     * F?gt die JTextFields in eine ArrayList
     */
    public void initList() {
        list.add(jTFValue1);
        list.add(jTFValue2);
        list.add(jTFValue3);
        list.add(jTFValue4);
    }

    @Override
    public String getPanelName() {
        return res.getString("zaehlimpulse");
    }

    //Initialisiert Bedienelemente
    private void jbInit() throws Exception {
        // Absolute positioning for the two panels; only jPanel1 uses GridBag for its label and
        // value rows.
        this.setLayout(null);
        jPanel1.setLayout(gridBagLayout1);
        jPanel1.setBorder(titledBorder1);
        jPanel1.setBounds(new Rectangle(22, 29, 274, 180));
        jBRead.setBounds(new Rectangle(37, 7, 96, 24));
        jBRead.setText(res.getString("lesen"));
        jBRead.addActionListener(new MSLMeterPanel_jBRead_actionAdapter(this));
        jLabel1.setText(res.getString("alle") + " ");
        jLabel1.setBounds(new Rectangle(37, 55, 32, 18));
        jTFSecond.setText("0");
        jTFSecond.setBounds(new Rectangle(66, 55, 32, 18));
        jLabel2.setText("sec. " + res.getString("lesen"));
        jLabel2.setBounds(new Rectangle(102, 55, 81, 18));
        jTStart.setText("Start");
        jTStart.setBounds(new Rectangle(37, 84, 121, 24));
        jTStart.addActionListener(new MSLMeterPanel_jTStart_actionAdapter(this));
        jLNr1.setText(res.getString("meter1"));
        jLNr2.setText(res.getString("meter2"));
        jLNr3.setText(res.getString("meter3"));
        jLNr4.setText(res.getString("meter4"));
        jPanel2.setLayout(null);
        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setBounds(new Rectangle(309, 29, 226, 180));
        jLabel3.setText(res.getString("adresse"));
        jLabel3.setBounds(new Rectangle(10, 119, 67, 19));
        jTFAddress.setText("0");
        jTFAddress.setBounds(new Rectangle(85, 118, 33, 21));
        jBDelMeterCount.setBounds(new Rectangle(16, 153, 194, 20));
        jBDelMeterCount.setText(res.getString("zaehlerstaende_loeschen"));
        jBDelMeterCount.addActionListener(new MSLMeterPanel_jBDelMeterCount_actionAdapter(this));
        // Labels go in column 0, rows 0 to 3. The value fields in column 1 get weight 1.0, so they
        // take all extra width.
        jPanel1.add(jLNr1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE, new Insets(11, 4, 0, 0), 17, 6));
        jPanel1.add(jLNr2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE, new Insets(10, 4, 0, 0), 20, 6));
        jPanel1.add(jLNr3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE, new Insets(9, 4, 0, 0), 20, 6));
        jPanel1.add(jLNr4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE, new Insets(10, 4, 16, 0), 20, 6));
        jPanel1.add(jTFValue1, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                      GridBagConstraints.HORIZONTAL, new Insets(11, 7, 0, 10), 72, 1));
        jPanel1.add(jTFValue2, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                      GridBagConstraints.HORIZONTAL, new Insets(10, 7, 0, 10), 72, 1));
        jPanel1.add(jTFValue3, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                      GridBagConstraints.HORIZONTAL, new Insets(9, 7, 0, 10), 72, 1));
        jPanel1.add(jTFValue4, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                      GridBagConstraints.HORIZONTAL, new Insets(10, 7, 16, 10), 72, 1));
        this.add(jPanel2, null);
        this.add(jPanel1, null);
        jPanel2.add(jTStart, null);
        jPanel2.add(jBRead, null);
        jPanel2.add(jLabel1, null);
        jPanel2.add(jTFSecond, null);
        jPanel2.add(jLabel2, null);
        jPanel2.add(jLabel3, null);
        jPanel2.add(jTFAddress, null);
        jPanel2.add(jBDelMeterCount, null);
        // Created lazily, with its own bounds set by getInfoPanel.
        this.add(getInfoPanel());
    }

    /**
     * initialisiert die Daten des entsprechenden Devices im Panel
     */
    public void init() {
        // Index into the meter count array, so fields are filled from indexes 0 to 3.
        int i = 0;
        invalidate();
        for (MyTextField t : list) {

            t.setText(device.getMeterCount()[i] + "");

            i++;
        }
        validate();
    }

    /**
     * Save all Changes to Device
     * (don't used)
     */
    public void save() {
    }

    /**
     * entfernt die Listener vom Device
     */
    public void removeListener() {
        if (device != null) device.removeChangeListener(this);
    }

    /*
     * Listener f?r Device Change
     */

    public synchronized void dataChanged(Object source, int typ) {
        // Types 26 and 28 are ignored completely: no refresh, isReceived is unchanged, and the
        // panel stays disabled.
        if (typ == 26 || typ == 28) return;
        invalidate();
        // Setting this ends the polling thread's wait for the current round.
        this.isReceived = true;
        init();
        panel.setActive();
        // Type 21 starts another read right after the fields are refreshed.
        if (typ == 21) {
            this.read();
        }
        validate();
    }

    /*
     * write Error to Infopanel
     */
    public void writeError(Object source, int typ, String string) {
        // Also ends a poll wait and re-enables the controls, so a failed read doesn't leave the
        // panel disabled.
        write(source, string);
        this.isReceived = true;
        panel.setActive();
    }

    //Bedienelemente
    int toogle = 0;
    JPanel jPanel1 = new JPanel();
    TitledBorder titledBorder1 = new TitledBorder("");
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
    public boolean isReceived = false;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel jLabel3 = new JLabel();
    MyTextField jTFAddress = new MyTextField();
    JButton jBDelMeterCount = new JButton();

    /**
     * Messages whose source is an IPortReader are dropped; all others go to the info panel.
     */
    public void write(Object source, String text) {
        if (!(source instanceof IPortReader)) infoPanel.write(text);
    }

    public void receive(byte[] data) {
        try {
            // Only null data is reported; non-null data is not processed here.
            if (data == null) writeError(this, 0, "no data");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //InActive Controls
    public void setInActive() {
        // Disables the three action controls; setActive below re-enables them.
        jBRead.setEnabled(false);
        jBDelMeterCount.setEnabled(false);
        jTStart.setEnabled(false);
    }

    //Active Controls
    public void setActive() {
        jBRead.setEnabled(true);
        jTStart.setEnabled(true);
        jBDelMeterCount.setEnabled(true);
    }

    /**
     *
     * @param e ActionEvent Read Values from MSL Device
     */
    public void jBRead_actionPerformed(ActionEvent e) {
        read();
    }

    public void read() {
        // On a non-numeric address only the message from isAddressNumeric is shown and nothing
        // starts, so the panel stays enabled.
        if (!isAddressNumeric()) {
            return;
        }
        mslMeterCountReader = new MSL2MeterCountReader(device, getDeviceAddress());
        BasicReader.startReader(this, this, mslMeterCountReader);
        // Stays disabled until dataChanged or writeError calls panel.setActive.
        panel.setInActive();
    }

    /**
     *
     * @return Device Address
     */
    public char getDeviceAddress() {
        // Returns 0 when the text isn't an integer. For "3" the result is char 3. If mBusData has
        // at least 3 entries, entry 2 supplies the number in the title, and the labels switch to
        // Temp. 1, Temp. 2, counter and Debug. For "-1" the cast gives 65535, which exceeds the
        // list size, so the default meter labels stay.
        char ret = 0;
        try {
            ret = (char) Integer.parseInt(jTFAddress.getText());
            invalidate();
            // ret > 0 excludes address 0, which has no entry at index ret - 1.
            if (device.mBusData() != null && device.mBusData().size() >= ret && ret > 0) {
                int rechenwerksNr = device.mBusData().get(ret - 1).getRechenwerksNr();
                titledBorder1.setTitle("R.Nr.:" + rechenwerksNr);
                jLNr1.setText("Temp. 1");
                jLNr2.setText("Temp. 2");
                jLNr3.setText(res.getString("zaehler"));
                jLNr4.setText("Debug");
            } else {
                titledBorder1.setTitle(" " + res.getString("werte") + " ");
                jLNr1.setText(res.getString("meter1"));
                jLNr2.setText(res.getString("meter2"));
                jLNr3.setText(res.getString("meter3"));
                jLNr4.setText(res.getString("meter4"));
            }
            // Repaint and validate run on a separate short-lived thread after the labels change.
            Thread t = new Thread() {
                public void run() {
                    MSL2MeterPanel.this.repaint();
                    MSL2MeterPanel.this.validate();
                }
            };
            t.start();
            validate();
        } catch (NumberFormatException e) {
        }
        return ret;
    }

    private boolean isAddressNumeric() {
        try {
            // Only checks that the text parses; the range is left to getDeviceAddress.
            Integer.parseInt(jTFAddress.getText());
            return true;
        } catch (NumberFormatException nfe) {
            write(this, "Ungültige Adresse: " + jTFAddress.getText() + "\n");
            return false;
        }
    }

    /**
     *
     * @param e ActionEvent Start Continue Read Values
     */
    public void jTStart_actionPerformed(ActionEvent e) {
        if (jTStart.isSelected()) {
            jTStart.setText("Stop");
            // Read once per switch-on, so edits to the seconds field while polling take effect
            // only on the next start.
            pause = Integer.parseInt(jTFSecond.getText());

            Thread t = new Thread() {
                public void run() {
                    // Each round stops the previous reader, starts a new one, and then waits in
                    // whole pause steps. Deselecting the toggle is noticed only when a wait ends.
                    while (jTStart.isSelected()) {
                        if (!isAddressNumeric()) {
                            stopReading();
                            break;
                        }
                        if (mslMeterCountReader != null) {
                            mslMeterCountReader.stopIt();
                        }
                        // This is cleared before the reader starts, so dataChanged must set it to
                        // end the wait. It is checked only after each full sleep, so with pause 2
                        // a reply is noticed up to 2 s late.
                        isReceived = false;
                        mslMeterCountReader = new MSL2MeterCountReader(device, getDeviceAddress());
                        BasicReader.startReader(MSL2MeterPanel.this, MSL2MeterPanel.this, mslMeterCountReader);
                        while (true) {
                            try {
                                sleep(1000L * pause);
                            } catch (InterruptedException ex) {
                            }
                            // stopReading sets isReceived and deselects the toggle, so this ends
                            // both loops once the device is closed.
                            if (device.isClosed()) stopReading();
                            if (isReceived) break;
                        }
                    }
                }

            };
            t.start();
        } else {
            // Only the text changes here; the running thread sees the deselected state after its
            // current wait.
            jTStart.setText("Start");
        }
    }

    /**
     *
     * @param e ActionEvent Delete Meter Count in MSL Device
     */
    public void jBDelMeterCount_actionPerformed(ActionEvent e) {
        // The message is passed as a one-element string array, which the dialog shows as a line of
        // text.
        int response = JOptionPane.showConfirmDialog(this,
                                                     new String[] {res.getString("wirklich_zaehlerstaende_loeschen")},
                                                     res.getString("loeschen"), JOptionPane.YES_NO_OPTION,
                                                     JOptionPane.WARNING_MESSAGE);
        if (response == JOptionPane.YES_OPTION) {
            // Cleared before the address check, so an invalid address message is the only text
            // left in the info panel.
            infoPanel.reset();
            if (!isAddressNumeric()) {
                return;
            }
            mslDelMeterCountWriter = new MSL2DelMeterCountWriter(device, getDeviceAddress());
            BasicReader.startReader(this, this, mslDelMeterCountWriter);
            panel.setInActive();
        }
    }

    /**
     * Stops any polling and the current reader when the panel is collected.
     */
    public void finalize() throws Throwable {
        stopReading();
        super.finalize();
    }

    /**
     * Stoppt die Endless Schleife und die Verbindung zum Device
     */
    public void stopReading() {
        // Ends the inner wait, then deselecting ends the outer loop; the reader is stopped last.
        isReceived = true;
        jTStart.setSelected(false);
        if (mslMeterCountReader != null) mslMeterCountReader.stopIt();
    }

    protected JInfoPanel getInfoPanel() {
        // Created once; the bounds place it below both panels, spanning their combined width.
        if (infoPanel == null) {
            infoPanel = JInfoPanel.create();
            infoPanel.setBounds(22, 228, 513, 89);
        }
        return infoPanel;
    }


}


/**
 * Forwards clicks on the read button to MSL2MeterPanel.jBRead_actionPerformed.
 */
class MSLMeterPanel_jBRead_actionAdapter
        implements ActionListener {
    MSL2MeterPanel adaptee;

    MSLMeterPanel_jBRead_actionAdapter(MSL2MeterPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jBRead_actionPerformed(e);
    }
}


/**
 * Forwards toggle clicks to jTStart_actionPerformed, which starts or marks the end of polling.
 */
class MSLMeterPanel_jTStart_actionAdapter
        implements ActionListener {
    MSL2MeterPanel adaptee;

    MSLMeterPanel_jTStart_actionAdapter(MSL2MeterPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jTStart_actionPerformed(e);
    }
}


/**
 * Forwards clicks on the delete button to jBDelMeterCount_actionPerformed, which asks for
 * confirmation first.
 */
class MSLMeterPanel_jBDelMeterCount_actionAdapter
        implements ActionListener {
    MSL2MeterPanel adaptee;

    MSLMeterPanel_jBDelMeterCount_actionAdapter(MSL2MeterPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jBDelMeterCount_actionPerformed(e);
    }
}
