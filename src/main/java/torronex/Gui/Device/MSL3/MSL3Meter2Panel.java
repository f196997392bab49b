/*
 * Shows up to twenty meter counts of an MSL3 device in a Swing panel and lets the user read them
 * once, poll them at a set interval, or write edited counts back to the device. Counts go from
 * device.getMeterCount() into the text fields through init(), which runs at setup and whenever
 * dataChanged gets one of two type codes. The reverse path copies the fields into that same array
 * and hands a MSL3MeterCountWriter to BasicReader. The fields are gathered in list, whose position
 * is the array index. A background poll thread and the GUI share isReceived, pollThread and
 * mslMeterCountReader to pace polling rounds and to stop.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.DigitalImpuls;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3MeterReader;
import torronex.Device.MSL3.Writer.MSL3MeterCountWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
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
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

/**
 * Acts as its own ready, change, error, write and receive listener, so BasicReader calls back into
 * this panel for every read or write it starts.
 */
public class MSL3Meter2Panel extends DeviceSubPanel implements ReadyListener, DataChangeListener, ErrorListener,
        WriteListener, ReceiveListener {
    /**
     * Fields for channels 5 to 20 start out null and are created only by the lazy getters that
     * getJPExtern calls, so they exist once jbInit has run.
     */
    private MyTextField jTFValue20;
    private JLabel jLNr20;
    private MyTextField jTFValue19;
    private JLabel jLNr19;
    private MyTextField jTFValue18;
    private JLabel jLNr18;
    private MyTextField jTFValue17;
    private JLabel jLNr17;
    private MyTextField jTFValue16;
    private JLabel jLNr16;
    private MyTextField jTFValue15;
    private JLabel jLNr15;
    private MyTextField jTFValue14;
    private JLabel jLNr14;
    private MyTextField jTFValue13;
    private JLabel jLNr13;
    private MyTextField jTFValue12;
    private JLabel jLNr12;
    private MyTextField jTFValue11;
    private JLabel jLNr11;
    private MyTextField jTFValue10;
    private JLabel jLNr10;
    private MyTextField jTFValue9;
    private JLabel jLNr9;
    private TitledBorder titledBorder1_1;
    private MyTextField jTFValue6;
    private MyTextField jTFValue7;
    private MyTextField jTFValue5;
    private MyTextField jTFValue8;
    private JLabel jLNr8;
    private JLabel jLNr7;
    private JLabel jLNr6;
    private JLabel jLNr5;
    private JPanel jPExtern;

    /**
     * Uses absolute positioning (null layout), so every child needs explicit bounds or it stays
     * invisible.
     */
    JPanel mainPanel = new JPanel();
    private JInfoPanel infoPanel;

    MSL3Device device = null;

    /**
     * Holds the twenty value fields in device order: position i shows and supplies
     * device.getMeterCount()[i].
     */
    ArrayList<MyTextField> list = new ArrayList<MyTextField>();

    // Reader
    MSL3MeterReader mslMeterCountReader = null;

    /**
     * Seconds the poll thread sleeps between checks for an answer, taken from jTFSecond when
     * polling starts.
     */
    int pause = 1;
    static ResourceBundle res = MSL3InputPanel.res;

    /**
     * Builds the layout only; device, frame and parent panel stay unset, so init() and the
     * device-based setup are not usable from this constructor.
     */
    public MSL3Meter2Panel() {
        try {
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Does not build components; the caller must call initComponents afterwards, which needs the
     * device stored here.
     */
    public MSL3Meter2Panel(MainFrame frame, BasicMainPanel panel,
            MSL3Device device) {
        super(frame, panel, device);
        this.device = device;
    }

    @Override
    public void initComponents() {
        try {
            titledBorder1.setTitle(" " + res.getString("werte") + " ");
            titledBorder1.setTitleJustification(TitledBorder.CENTER);

            // jbInit must run before initList, because the lazy getters it reaches through
            // getJPExtern create fields 5 to 20; before that those fields are still null.
            jbInit();

            // devices of sub type 1 have no external channels
            if (device.getSubType() == 1) {
                // The external fields are only hidden, not removed, so they stay in list and are
                // still filled by init and written back by the set-counts button.
                getJPExtern().setVisible(false);
            }

            initList();
            // Replaces the "0" that jbInit put in the interval field, so polling defaults to a
            // two-second wait.
            this.jTFSecond.setText("2");

            init();

            // Registering after init() means the first display comes from the current array, and
            // later changes arrive through dataChanged.
            device.addChangeListener(this);

            DigitalImpuls config = device.getDigitalImpuls();
            if (config != null) {
                // A configured channel name replaces the default label for the first four internal
                // meters only; a null or empty name keeps the resource text.
                if (config.getChannelName()[0] != null && config.getChannelName()[0].length() > 0) {
                    jLNr1.setText(config.getChannelName()[0]);
                }
                if (config.getChannelName()[1] != null && config.getChannelName()[1].length() > 0) {
                    jLNr2.setText(config.getChannelName()[1]);
                }
                if (config.getChannelName()[2] != null && config.getChannelName()[2].length() > 0) {
                    jLNr3.setText(config.getChannelName()[2]);
                }
                if (config.getChannelName()[3] != null && config.getChannelName()[3].length() > 0) {
                    jLNr4.setText(config.getChannelName()[3]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call exactly once after jbInit; a second call would append twenty more entries and shift
     * nothing, but list.size() would double and getMeterCount would accept indexes up to 39.
     */
    public void initList() {
        list.add(jTFValue1);
        list.add(jTFValue2);
        list.add(jTFValue3);
        list.add(jTFValue4);
        list.add(jTFValue5);
        list.add(jTFValue6);
        list.add(jTFValue7);
        list.add(jTFValue8);
        list.add(jTFValue9);
        list.add(jTFValue10);
        list.add(jTFValue11);
        list.add(jTFValue12);
        list.add(jTFValue13);
        list.add(jTFValue14);
        list.add(jTFValue15);
        list.add(jTFValue16);
        list.add(jTFValue17);
        list.add(jTFValue18);
        list.add(jTFValue19);
        list.add(jTFValue20);
    }

    @Override
    public String getPanelName() {
        return res.getString("zaehlimpulse");
    }

    /**
     * Lays out two bordered groups and a button bar on mainPanel with fixed pixel bounds, and puts
     * the info panel at the bottom of the outer BorderLayout.
     */
    private void jbInit() throws Exception {
        mainPanel.setLayout(null);

        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);

        jPanel1.setBorder(titledBorder1);
        jPanel1.setLayout(null);
        jPanel1.setBounds(new Rectangle(22, 10, 253, 258));
        jBRead.setBounds(new Rectangle(16, 7, 96, 24));
        jBRead.setText(res.getString("lesen"));
        jBRead.addActionListener(new MSL3Meter2Panel_jBRead_actionAdapter(this));
        jLabel1.setText(res.getString("alle") + " ");
        jLabel1.setBounds(new Rectangle(37, 55, 32, 18));
        jTFSecond.setText("0");
        jTFSecond.setBounds(new Rectangle(218, 7, 32, 24));
        jLabel2.setText("sec. " + res.getString("lesen"));
        jLabel2.setBounds(new Rectangle(134, 7, 78, 24));
        jTStart.setText("Start");
        jTStart.setBounds(new Rectangle(264, 7, 121, 24));
        jTStart.addActionListener(new MSL3Meter2Panel_jTStart_actionAdapter(this));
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
        jPanel2.setBounds(new Rectangle(22, 286, 792, 47));
        jBDelMeterCount.setBounds(new Rectangle(422, 7, 163, 24));
        jBDelMeterCount.setText(res.getString("zaehlerstaende_setzen"));
        jBDelMeterCount.addActionListener(new MSL3Meter2Panel_jBDelMeterCount_actionAdapter(this));

        jPanel1.add(jLNr1);
        jPanel1.add(jLNr2);
        jPanel1.add(jLNr3);
        jPanel1.add(jLNr4);

        jPanel1.add(jTFValue1);
        jPanel1.add(jTFValue2);
        jPanel1.add(jTFValue3);
        jPanel1.add(jTFValue4);

        mainPanel.add(jPanel2);
        mainPanel.add(jPanel1);

        jPanel2.add(jTStart);
        jPanel2.add(jBRead);
        jPanel2.add(jLabel1, null);
        jPanel2.add(jTFSecond);
        jPanel2.add(jLabel2);
        jPanel2.add(jBDelMeterCount);
        jTFValue1.setBounds(165, 33, 78, 21);
        jTFValue2.setBounds(165, 79, 78, 21);
        jTFValue3.setBounds(165, 132, 78, 21);
        jTFValue4.setBounds(165, 181, 78, 21);

        // getJPExtern both creates and lays out fields 5 to 20 on its first call, so this line is
        // what brings them into existence.
        mainPanel.add(getJPExtern());
        // The outer BorderLayout sizes the info panel, so its preferred height of 60 wins over the
        // bounds set in getInfoPanel.
        this.add(getInfoPanel(), BorderLayout.SOUTH);
    }

    @Override
    public synchronized void init() {
        int i = 0;

        this.invalidate();

        for (MyTextField t : list) {

            // A long count is shown as its decimal text, for example 1234 becomes "1234", which
            // getMeterCount can parse back.
            t.setText(device.getMeterCount()[i] + "");

            i++;
        }

        this.validate();
    }

    @Override
    public void save() {
    }

    @Override
    public void removeListener() {
        if (device != null) {
            device.removeChangeListener(this);
        }
    }

    @Override
    public synchronized void dataChanged(Object source, int type) {

        // Only these two type codes refresh the display; any other change notice is ignored.
        if (type == 2 || type == 99998) {
            this.invalidate();

            // Setting this flag ends the poll thread's wait loop, so the next round starts after
            // its current sleep.
            isReceived = true;
            init();

            this.validate();
        }
    }

    @Override
    public void writeError(Object source, int type, String text) {

        write(source, text);
        setActive();
    }

    int toogle = 0;
    JPanel jPanel1 = new JPanel();
    TitledBorder titledBorder1 = new TitledBorder("Intern");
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
    /**
     * Written by dataChanged and stopReading, cleared by the poll thread at the start of each
     * round; the poll thread waits while it is false.
     */
    public boolean isReceived = false;
    JButton jBDelMeterCount = new JButton();

    @Override
    public void write(Object source, String text) {
        if (!(source instanceof IPortReader)) {
            infoPanel.write(text);
        }
    }

    @Override
    public void receive(byte[] data) {

        // Only a null buffer is acted on: it is reported as "no data" through writeError, which
        // also re-enables the buttons; non-null data is ignored here.
        try {
            if (data == null) {
                writeError(this, 0, "no data");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setInActive() {
        jBRead.setEnabled(false);
        jBDelMeterCount.setEnabled(false);
        jTStart.setEnabled(false);

    }

    @Override
    public void setActive() {
        jBRead.setEnabled(true);
        jTStart.setEnabled(true);
        jBDelMeterCount.setEnabled(true);

    }

    /**
     * The current poll thread. A thread that is no longer this one ends its loops.
     */
    volatile Thread pollThread = null;

    /**
     * Starts a single read; no polling thread is involved.
     */
    public void jBRead_actionPerformed(ActionEvent e) {
        read();

    }

    public void read() {

        // Stores the reader so a later stopReading or poll round can stop it.
        mslMeterCountReader = new MSL3MeterReader(device);
        BasicReader.startReader(this, this, this, mslMeterCountReader);
        // The parent panel stays disabled until the reader signals isReady, which calls
        // panel.setActive.
        panel.setInActive();

    }

    public void jTStart_actionPerformed(ActionEvent e) {
        // Start
        if (jTStart.isSelected()) {
            jTStart.setText("Stop");
            // A non-numeric interval throws NumberFormatException here, before any thread is
            // created, and the button stays selected.
            pause = Integer.parseInt(jTFSecond.getText());

            // Reader Starten
            // finaler Reader im Anonymen Thread
            // alter Reader ist mit stopIt --> gestoppt
            Thread t = new Thread() {
                @Override
                public void run() {
                    // Checking pollThread == this lets a newer thread take over: pressing Start
                    // again replaces pollThread, and the older loop ends after its current sleep.
                    while (jTStart.isSelected() && pollThread == this) {

                        if (mslMeterCountReader != null) {
                            mslMeterCountReader.stopIt();
                        }

                        mslMeterCountReader = new MSL3MeterReader(device);
                        BasicReader.startReader(MSL3Meter2Panel.this, MSL3Meter2Panel.this,
                                mslMeterCountReader);

                        // Cleared after the reader is started, so an answer that arrives during
                        // the wait ends it.
                        isReceived = false;
                        // warten auf Antwort
                        do {
                            try {
                                sleep(1000L * pause);
                            } catch (InterruptedException e) {
                            }

                            // A closed device makes stopReading set isReceived and deselect the
                            // button, which ends both loops of this thread.
                            if (device.isClosed()) {
                                stopReading();
                            }
                        } while (isReceived == false && pollThread == this);
                    }
                }
            };

            // Published before start so the thread's first pollThread == this check already
            // passes.
            pollThread = t;
            t.start();

        } else // Stop
        {
            jTStart.setText("Start");
            // Clearing the reference ends the running poll thread even if the button is selected
            // again before it wakes.
            pollThread = null;
            stopReading();

        }

    }

    public void jBDelMeterCount_actionPerformed(ActionEvent e) {

        // Asks for confirmation before overwriting the device counts; any answer other than Yes
        // leaves the device untouched.
        int response = JOptionPane.showConfirmDialog(this,
                new String[] { res.getString("wirklich_zaehlerstaende_setzen") }, res.getString("setzen"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);

        if (response == JOptionPane.YES_OPTION) {
            infoPanel.reset();

            // Meter Count to Device
            for (int i = 0; i < device.getMeterCount().length; i++) {

                // Writes into the array returned by getMeterCount, relying on it being the
                // device's own array so the writer sees the new values.
                device.getMeterCount()[i] = getMeterCount(i);
            }

            // Write Counter
            MSL3MeterCountWriter mslMeterCountWriter = new MSL3MeterCountWriter(device);
            BasicReader.startReader(this, this, this, mslMeterCountWriter);
            // Only this panel's buttons are disabled; they come back through setActive when an
            // error is reported.
            setInActive();
        } else {

            return;
        }
    }

    /**
     * Returns 0 when index is beyond the list or the text is not a number. For example, "12a" or
     * an empty field gives 0.
     */
    public long getMeterCount(int index) {
        long ret = 0;

        if (index < list.size()) {
            MyTextField f = list.get(index);
            try {
                ret = Long.parseLong(f.getText());
            } catch (Exception e) {
            }
        }
        return ret;
    }

    @Override
    public void finalize() throws Throwable {
        // Stops any running reader when the panel is collected, in case polling was never stopped
        // by the user.
        stopReading();
        super.finalize();
    }

    /**
     * Ends polling from any thread: isReceived exits the wait loop, the deselected button exits
     * the outer loop, and the current reader is stopped.
     */
    public void stopReading() {
        isReceived = true;
        jTStart.setSelected(false);

        if (mslMeterCountReader != null) {
            mslMeterCountReader.stopIt();
        }
    }

    /**
     * Created on first call and reused, so jbInit and write() share one info panel.
     */
    protected JInfoPanel getInfoPanel() {
        if (infoPanel == null) {
            infoPanel = JInfoPanel.create();
            infoPanel.setPreferredSize(new Dimension(0, 60));
            infoPanel.setBounds(22, 228, 513, 89);
        }
        return infoPanel;
    }

    /**
     * Builds the external group once: two columns of eight rows, labels at x 21 and 186, fields at
     * x 77 and 242, rows 28 pixels apart from y 30.
     */
    protected JPanel getJPExtern() {
        if (jPExtern == null) {
            jPExtern = new JPanel();
            titledBorder1_1 = new TitledBorder(null, "Extern", TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION, null, null);
            jPExtern.setBorder(titledBorder1_1);
            jPExtern.setLayout(null);
            jPExtern.setBounds(281, 10, 338, 258);
            jPExtern.add(getJLNr5());
            jPExtern.add(getJLNr6());
            jPExtern.add(getJLNr7());
            jPExtern.add(getJLNr8());
            jPExtern.add(getJTFValue5());
            jPExtern.add(getJTFValue6());
            jPExtern.add(getJTFValue7());
            jPExtern.add(getJTFValue8());
            jPExtern.add(getJLNr9());
            jPExtern.add(getJTFValue9());
            jPExtern.add(getJLNr10());
            jPExtern.add(getJTFValue10());
            jPExtern.add(getJLNr11());
            jPExtern.add(getJTFValue11());
            jPExtern.add(getJLNr12());
            jPExtern.add(getJTFValue12());
            jPExtern.add(getJLNr13());
            jPExtern.add(getJTFValue13());
            jPExtern.add(getJLNr14());
            jPExtern.add(getJTFValue14());
            jPExtern.add(getJLNr15());
            jPExtern.add(getJTFValue15());
            jPExtern.add(getJLNr16());
            jPExtern.add(getJTFValue16());
            jPExtern.add(getJLNr17());
            jPExtern.add(getJTFValue17());
            jPExtern.add(getJLNr18());
            jPExtern.add(getJTFValue18());
            jPExtern.add(getJLNr19());
            jPExtern.add(getJTFValue19());
            jPExtern.add(getJLNr20());
            jPExtern.add(getJTFValue20());
        }
        return jPExtern;
    }

    protected JLabel getJLNr5() {
        if (jLNr5 == null) {
            jLNr5 = new JLabel();
            // External labels are numbered from 1, so field 5 is shown as the first external
            // channel and field 20 as the sixteenth.
            jLNr5.setText(res.getString("nr_") + " 1:");
            jLNr5.setBounds(21, 30, 46, 22);
        }
        return jLNr5;
    }

    protected JLabel getJLNr6() {
        if (jLNr6 == null) {
            jLNr6 = new JLabel();
            jLNr6.setText(res.getString("nr_") + " 2:");
            jLNr6.setBounds(21, 58, 49, 22);
        }
        return jLNr6;
    }

    protected JLabel getJLNr7() {
        if (jLNr7 == null) {
            jLNr7 = new JLabel();
            jLNr7.setText(res.getString("nr_") + " 3:");
            jLNr7.setBounds(21, 86, 49, 22);
        }
        return jLNr7;
    }

    protected JLabel getJLNr8() {
        if (jLNr8 == null) {
            jLNr8 = new JLabel();
            jLNr8.setText(res.getString("nr_") + " 4:");
            jLNr8.setBounds(21, 114, 49, 22);
        }
        return jLNr8;
    }

    protected MyTextField getJTFValue5() {
        if (jTFValue5 == null) {
            jTFValue5 = new MyTextField();
            jTFValue5.setBounds(77, 30, 78, 21);
        }
        return jTFValue5;
    }

    protected MyTextField getJTFValue6() {
        if (jTFValue6 == null) {
            jTFValue6 = new MyTextField();
            jTFValue6.setBounds(77, 58, 78, 21);
        }
        return jTFValue6;
    }

    protected MyTextField getJTFValue7() {
        if (jTFValue7 == null) {
            jTFValue7 = new MyTextField();
            jTFValue7.setBounds(77, 86, 78, 21);
        }
        return jTFValue7;
    }

    protected MyTextField getJTFValue8() {
        if (jTFValue8 == null) {
            jTFValue8 = new MyTextField();
            jTFValue8.setBounds(77, 114, 78, 21);
        }
        return jTFValue8;
    }

    protected JLabel getJLNr9() {
        if (jLNr9 == null) {
            jLNr9 = new JLabel();
            jLNr9.setText(res.getString("nr_") + " 5:");
            jLNr9.setBounds(21, 142, 49, 22);
        }
        return jLNr9;
    }

    protected MyTextField getJTFValue9() {
        if (jTFValue9 == null) {
            jTFValue9 = new MyTextField();
            jTFValue9.setBounds(77, 142, 78, 21);
        }
        return jTFValue9;
    }

    protected JLabel getJLNr10() {
        if (jLNr10 == null) {
            jLNr10 = new JLabel();
            jLNr10.setText(res.getString("nr_") + " 6:");
            jLNr10.setBounds(21, 170, 49, 22);
        }
        return jLNr10;
    }

    protected MyTextField getJTFValue10() {
        if (jTFValue10 == null) {
            jTFValue10 = new MyTextField();
            jTFValue10.setBounds(77, 170, 78, 21);
        }
        return jTFValue10;
    }

    protected JLabel getJLNr11() {
        if (jLNr11 == null) {
            jLNr11 = new JLabel();
            jLNr11.setText(res.getString("nr_") + " 7:");
            jLNr11.setBounds(21, 198, 49, 22);
        }
        return jLNr11;
    }

    protected MyTextField getJTFValue11() {
        if (jTFValue11 == null) {
            jTFValue11 = new MyTextField();
            jTFValue11.setBounds(77, 198, 78, 21);
        }
        return jTFValue11;
    }

    protected JLabel getJLNr12() {
        if (jLNr12 == null) {
            jLNr12 = new JLabel();
            jLNr12.setText(res.getString("nr_") + " 8:");
            jLNr12.setBounds(21, 226, 49, 22);
        }
        return jLNr12;
    }

    protected MyTextField getJTFValue12() {
        if (jTFValue12 == null) {
            jTFValue12 = new MyTextField();
            jTFValue12.setBounds(77, 226, 78, 21);
        }
        return jTFValue12;
    }

    protected JLabel getJLNr13() {
        if (jLNr13 == null) {
            jLNr13 = new JLabel();
            jLNr13.setText(res.getString("nr_") + " 9:");
            // Starts the second column: field 13 is external channel 9, placed back at y 30.
            jLNr13.setBounds(186, 30, 46, 22);
        }
        return jLNr13;
    }

    protected MyTextField getJTFValue13() {
        if (jTFValue13 == null) {
            jTFValue13 = new MyTextField();
            jTFValue13.setBounds(242, 30, 78, 21);
        }
        return jTFValue13;
    }

    protected JLabel getJLNr14() {
        if (jLNr14 == null) {
            jLNr14 = new JLabel();
            jLNr14.setText(res.getString("nr_") + " 10:");
            jLNr14.setBounds(186, 58, 49, 22);
        }
        return jLNr14;
    }

    protected MyTextField getJTFValue14() {
        if (jTFValue14 == null) {
            jTFValue14 = new MyTextField();
            jTFValue14.setBounds(242, 58, 78, 21);
        }
        return jTFValue14;
    }

    protected JLabel getJLNr15() {
        if (jLNr15 == null) {
            jLNr15 = new JLabel();
            jLNr15.setText(res.getString("nr_") + " 11:");
            jLNr15.setBounds(186, 86, 49, 22);
        }
        return jLNr15;
    }

    protected MyTextField getJTFValue15() {
        if (jTFValue15 == null) {
            jTFValue15 = new MyTextField();
            jTFValue15.setBounds(242, 86, 78, 21);
        }
        return jTFValue15;
    }

    protected JLabel getJLNr16() {
        if (jLNr16 == null) {
            jLNr16 = new JLabel();
            jLNr16.setText(res.getString("nr_") + " 12:");
            jLNr16.setBounds(186, 114, 49, 22);
        }
        return jLNr16;
    }

    protected MyTextField getJTFValue16() {
        if (jTFValue16 == null) {
            jTFValue16 = new MyTextField();
            jTFValue16.setBounds(242, 114, 78, 21);
        }
        return jTFValue16;
    }

    protected JLabel getJLNr17() {
        if (jLNr17 == null) {
            jLNr17 = new JLabel();
            jLNr17.setText(res.getString("nr_") + " 13:");
            jLNr17.setBounds(186, 142, 49, 22);
        }
        return jLNr17;
    }

    protected MyTextField getJTFValue17() {
        if (jTFValue17 == null) {
            jTFValue17 = new MyTextField();
            jTFValue17.setBounds(242, 142, 78, 21);
        }
        return jTFValue17;
    }

    protected JLabel getJLNr18() {
        if (jLNr18 == null) {
            jLNr18 = new JLabel();
            jLNr18.setText(res.getString("nr_") + " 14:");
            jLNr18.setBounds(186, 170, 49, 22);
        }
        return jLNr18;
    }

    protected MyTextField getJTFValue18() {
        if (jTFValue18 == null) {
            jTFValue18 = new MyTextField();
            jTFValue18.setBounds(242, 170, 78, 21);
        }
        return jTFValue18;
    }

    protected JLabel getJLNr19() {
        if (jLNr19 == null) {
            jLNr19 = new JLabel();
            jLNr19.setText(res.getString("nr_") + " 15:");
            jLNr19.setBounds(186, 198, 49, 22);
        }
        return jLNr19;
    }

    protected MyTextField getJTFValue19() {
        if (jTFValue19 == null) {
            jTFValue19 = new MyTextField();
            jTFValue19.setBounds(242, 198, 78, 21);
        }
        return jTFValue19;
    }

    protected JLabel getJLNr20() {
        if (jLNr20 == null) {
            jLNr20 = new JLabel();
            jLNr20.setText(res.getString("nr_") + " 16:");
            jLNr20.setBounds(186, 226, 49, 22);
        }
        return jLNr20;
    }

    protected MyTextField getJTFValue20() {
        if (jTFValue20 == null) {
            jTFValue20 = new MyTextField();
            jTFValue20.setBounds(242, 226, 78, 21);
        }
        return jTFValue20;
    }

    @Override
    public void isReady(Object object) throws Exception {
        panel.setActive();
    }
}

/**
 * Forwards clicks on the read button to jBRead_actionPerformed.
 */
class MSL3Meter2Panel_jBRead_actionAdapter implements java.awt.event.ActionListener {
  MSL3Meter2Panel adaptee;

  MSL3Meter2Panel_jBRead_actionAdapter(MSL3Meter2Panel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(java.awt.event.ActionEvent e) {
    adaptee.jBRead_actionPerformed(e);
  }
}

/**
 * Forwards toggles of the start/stop button to jTStart_actionPerformed, which checks the selected
 * state to choose start or stop.
 */
class MSL3Meter2Panel_jTStart_actionAdapter implements java.awt.event.ActionListener {
  MSL3Meter2Panel adaptee;

  MSL3Meter2Panel_jTStart_actionAdapter(MSL3Meter2Panel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(java.awt.event.ActionEvent e) {
    adaptee.jTStart_actionPerformed(e);
  }
}

/**
 * Forwards clicks on the set-counts button to jBDelMeterCount_actionPerformed.
 */
class MSL3Meter2Panel_jBDelMeterCount_actionAdapter implements java.awt.event.ActionListener {
  MSL3Meter2Panel adaptee;

  MSL3Meter2Panel_jBDelMeterCount_actionAdapter(MSL3Meter2Panel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(java.awt.event.ActionEvent e) {
    adaptee.jBDelMeterCount_actionPerformed(e);
  }
}
