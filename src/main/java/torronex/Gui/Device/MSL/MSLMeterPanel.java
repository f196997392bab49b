/*
 * Reads four meter count values from an MSL device at a user-entered address and can clear them
 * after confirmation. A read creates an MSLMeterCountReader and hands it to
 * BasicReader.startReader with this panel as both listeners, then disables the owning panel.
 * Results arrive in dataChanged: types 20 and 21 refresh the fields from device.getMeterCount()
 * and re-enable the panel, and type 21 also starts the next read at once. The Start toggle runs a
 * background loop that starts a reader, then sleeps in steps of pause seconds until isReceived is
 * set by dataChanged or stopReading. Messages that do not come from an IPortReader go to the info
 * panel below the value fields.
 */
package torronex.Gui.Device.MSL;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL.EBoxDevice;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.Reader.MSLMeterCountReader;
import torronex.Device.MSL.Writer.MSLDelMeterCountWriter;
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
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

public class MSLMeterPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener, ReceiveListener {

    private JInfoPanel infoPanel;

    MSLDevice device = null;

    ArrayList<MyTextField> list = new ArrayList<MyTextField>();

    /**
     * Holds the latest reader, so the continuous loop and stopReading can stop it.
     */
    MSLMeterCountReader mslMeterCountReader = null;

    MSLDelMeterCountWriter mslDelMeterCountWriter = null;

    /**
     * Seconds slept per wait step in the continuous loop; it is read from jTFSecond when Start is
     * pressed.
     */
    int pause = 1;

    /**
     * Because this field is static, the reassignment in initComponents changes the bundle for
     * every instance of this class, including getPanelName.
     */
    static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.MSL.Res");

    public MSLMeterPanel() {
        super();
        try {
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public MSLMeterPanel(MainFrame frame, BasicMainPanel panel, MSLDevice device) {
        super(frame, panel, device);
        this.device = device;
    }

    /**
     * The bundle is chosen before jbInit so that all labels use it; jTFSecond and jTFAddress are
     * set after jbInit because jbInit resets both to "0".
     */
    public void initComponents() {
        try {
            if (Main.getType() == 8) {
                res = ResourceBundle.getBundle("res.Gui.Device.MSL.ResProEnergy");
            }
            initList();
            titledBorder1.setTitle(" " + res.getString("werte") + " ");
            titledBorder1.setTitleJustification(TitledBorder.CENTER);
            jbInit();
            jTFSecond.setText("2");
            jTFAddress.setText(device.getDeviceAddress() + "");

            init();

            // When Main.canWrite() is false, the delete button stays disabled; setActive keeps the
            // same rule.
            if (!Main.canWrite()) {
                jBDelMeterCount.setEnabled(false);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        device.addChangeListener(this);
    }

    /**
     * Field order is the index order into device.getMeterCount().
     */
    public void initList() {
        list.add(jTFValue1);
        list.add(jTFValue2);
        list.add(jTFValue3);
        list.add(jTFValue4);
    }

    public String getPanelName() {
        return res.getString("zaehlimpulse");
    }

    /**
     * infoPanel is only non-null once getInfoPanel has run inside jbInit.
     */
    public void write(Object source, String text) {
        if (!(source instanceof IPortReader)) {
            infoPanel.write(text);
        }
    }

    public void receive(byte[] data) {
        try {
            if (data == null) {
                writeError(this, 0, "no data");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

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

    /**
     * Acts as the handshake between the continuous loop thread and dataChanged or stopReading; the
     * loop clears it, and the others set it.
     */
    public boolean isReceived = false;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel jLabel3 = new JLabel();
    MyTextField jTFAddress = new MyTextField();
    JButton jBDelMeterCount = new JButton();

    /**
     * jPanel1 uses the grid bag layout for the label and value rows; everything else is placed at
     * absolute bounds.
     */
    private void jbInit() throws Exception {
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
        jPanel1.add(jLNr1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 4, 0, 0), 17, 6));
        jPanel1.add(jLNr2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 4, 0, 0), 20, 6));
        jPanel1.add(jLNr3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9, 4, 0, 0), 20, 6));
        jPanel1.add(jLNr4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 4, 16, 0), 20, 6));
        jPanel1.add(jTFValue1, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 7, 0, 10), 72, 1));
        jPanel1.add(jTFValue2, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 7, 0, 10), 72, 1));
        jPanel1.add(jTFValue3, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(9, 7, 0, 10), 72, 1));
        jPanel1.add(jTFValue4, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 7, 16, 10), 72, 1));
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
        this.add(getInfoPanel());
    }

    /**
     * getMeterCount() needs at least four entries, one per field, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public void init() {
        int i = 0;
        invalidate();
        for (MyTextField t : list) {
            t.setText(device.getMeterCount()[i] + "");
            i++;
        }
        validate();
    }

    public void save() {
    }

    public void removeListener() {
        if (device != null) {
            device.removeChangeListener(this);
        }
    }

    public synchronized void dataChanged(Object source, int type) {
        // A failed read (9999) ends the wait of a continuous read.
        if (type == 9999) {
            isReceived = true;
        }
        // Type 21 starts another read right after the refresh, so a chain of 21 events keeps
        // reading without the Start loop; any other type is ignored.
        if (type == 20 || type == 21) {
            invalidate();
            isReceived = true;
            init();
            panel.setActive();
            if (type == 21) {
                read();
            }
            validate();
        }
    }

    /**
     * Errors go through write, so those from an IPortReader are not shown, but the panel is still
     * re-enabled.
     */
    public void writeError(Object source, int type, String text) {
        write(source, text);
        panel.setActive();
    }

    public void setInActive() {
        jBRead.setEnabled(false);
        jBDelMeterCount.setEnabled(false);
        jTStart.setEnabled(false);
    }

    public void setActive() {
        jBRead.setEnabled(true);
        jTStart.setEnabled(true);
        if (Main.canWrite()) {
            jBDelMeterCount.setEnabled(true);
        }
    }

    public void jBRead_actionPerformed(ActionEvent e) {
        read();
    }

    /**
     * An invalid address is reported and returns early, before the owning panel is disabled;
     * getDeviceAddress also relabels the rows for the chosen address.
     */
    public void read() {
        if (!isAddressNumeric()) {
            return;
        }
        mslMeterCountReader = new MSLMeterCountReader(device, getDeviceAddress());
        BasicReader.startReader(this, this, mslMeterCountReader);
        panel.setInActive();
    }

    /**
     * Parses jTFAddress and narrows it to char, so values outside 0..65535 wrap; for example, "-1"
     * becomes 65535. If parsing fails, it returns 0 and leaves the labels unchanged.
     */
    public char getDeviceAddress() {
        char ret = 0;
        try {
		  ret = (char)Integer.parseInt(jTFAddress.getText());

          invalidate();
		  // Address n selects mBusData entry n-1; for example, "3" needs at least three entries
		  // and uses entry 2's number for the title. An EBoxDevice also gets fixed row labels.
		  if (device instanceof EBoxDevice && device.mBusData() != null && device.mBusData().size() >= ret && ret > 0) {
			int rechenwerksNr = device.mBusData().get((int) ret - 1).getRechenwerksNr();
			titledBorder1.setTitle("R.Nr.:" + rechenwerksNr);
			jLNr1.setText("Temp. 1");
			jLNr2.setText("Temp. 2");
			jLNr3.setText(res.getString("zaehler"));
			jLNr4.setText("Debug");

		  } else {
			if (device.mBusData() != null && device.mBusData().size() >= ret && ret > 0) {
			  int rechenwerksNr = device.mBusData().get((int) ret - 1).getRechenwerksNr();
			  titledBorder1.setTitle("R.Nr.:" + rechenwerksNr);
			} else {
			  titledBorder1.setTitle(" " + res.getString("werte") + " ");
			}
			jLNr1.setText(res.getString("meter1"));
			jLNr2.setText(res.getString("meter2"));
			jLNr3.setText(res.getString("meter3"));
			jLNr4.setText(res.getString("meter4"));
		  }

		  // Repaint and a second validate run on a new thread, so the caller does not wait for
		  // them.
		  Thread t = new Thread("MSLMeterPanelRepaint") {
			public void run() {
			  MSLMeterPanel.this.repaint();
			  MSLMeterPanel.this.validate();
			}
		  };
		  t.start();
		  validate();
        } catch (NumberFormatException nfe) {

        }
        return ret;
    }

    /**
     * The message is sent with this panel as its source, so write shows it in the info panel.
     */
    private boolean isAddressNumeric() {
        try {
            Integer.parseInt(jTFAddress.getText());
            return true;
        } catch (NumberFormatException nfe) {
            write(this, "Ungültige Adresse: " + jTFAddress.getText() + "\n");
            return false;
        }
    }

    /**
     * Unselecting only resets the label; the loop thread stops when it next checks isSelected,
     * after its current wait ends.
     */
    public void jTStart_actionPerformed(ActionEvent e) {
        if (jTStart.isSelected()) {
            jTStart.setText("Stop");
            pause = Integer.parseInt(jTFSecond.getText());
            Thread t = new Thread("MSLMeterPanelStart") {
                public void run() {
                    while (jTStart.isSelected()) {
                        if (!isAddressNumeric()) {
                            stopReading();
                            break;
                        }
                        // The previous reader is stopped first, so the loop does not leave an
                        // earlier reader running when it starts a new one.
                        if (mslMeterCountReader != null) {
                            mslMeterCountReader.stopIt();
                        }
                        // Cleared before starting the reader; dataChanged (type 20, 21 or 9999) or
                        // stopReading() sets it again and ends the wait.
                        isReceived = false;
                        mslMeterCountReader = new MSLMeterCountReader(device, getDeviceAddress());
                        BasicReader.startReader(MSLMeterPanel.this, MSLMeterPanel.this, mslMeterCountReader);
                        // Sleeps at least once before checking; with pause 2 and a reply after 3
                        // s, the checks at 2 s and 4 s give the next read at 4 s. With pause 0,
                        // the flag is re-checked without delay.
                        do {
                            try {
                                sleep(1000L * pause);
                            } catch (InterruptedException ex) {
                            }
                            // A closed device calls stopReading, which sets isReceived and
                            // deselects the toggle, so both loops end.
                            if (device.isClosed()) {
                                stopReading();
                            }
                        } while (!isReceived);
                    }
                }
            };
            t.start();
        } else {
            jTStart.setText("Start");
        }
    }

    /**
     * The info panel is cleared after confirmation and before the address check, so an
     * invalid-address message appears on its own.
     */
    public void jBDelMeterCount_actionPerformed(ActionEvent e) {
        int response = JOptionPane.showConfirmDialog(this, new String[]{
                res.getString("wirklich_zaehlerstaende_loeschen")
        }, res.getString("loeschen"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (response == JOptionPane.YES_OPTION) {
            infoPanel.reset();
            if (!isAddressNumeric()) {
                return;
            }
            mslDelMeterCountWriter = new MSLDelMeterCountWriter(device, getDeviceAddress());
            BasicReader.startReader(this, this, mslDelMeterCountWriter);
            panel.setInActive();
        }
    }

    /**
     * Stops any running reader and the continuous loop when the object is finalized.
     */
    public void finalize() throws Throwable {
        stopReading();
        super.finalize();
    }

    /**
     * isReceived is set first so that a waiting loop leaves its inner wait; deselecting jTStart
     * then ends the outer loop.
     */
    public void stopReading() {
        isReceived = true;
        jTStart.setSelected(false);
        if (mslMeterCountReader != null) {
            mslMeterCountReader.stopIt();
        }
    }

    /**
     * Created once and placed below both panels; later calls return the same instance.
     */
    protected JInfoPanel getInfoPanel() {
        if (infoPanel == null) {
            infoPanel = JInfoPanel.create();
            infoPanel.setBounds(22, 233, 513, 81);
        }
        return infoPanel;
    }

}

/**
 * Forwards Read button events to jBRead_actionPerformed; the two adapters below do the same for
 * Start and for the delete button.
 */
class MSLMeterPanel_jBRead_actionAdapter implements java.awt.event.ActionListener
{
  private MSLMeterPanel adaptee;

  MSLMeterPanel_jBRead_actionAdapter(MSLMeterPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBRead_actionPerformed(e);
  }
}

class MSLMeterPanel_jTStart_actionAdapter implements java.awt.event.ActionListener
{
  private MSLMeterPanel adaptee;

  MSLMeterPanel_jTStart_actionAdapter(MSLMeterPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jTStart_actionPerformed(e);
  }
}

class MSLMeterPanel_jBDelMeterCount_actionAdapter implements java.awt.event.ActionListener
{
  private MSLMeterPanel adaptee;

  MSLMeterPanel_jBDelMeterCount_actionAdapter(MSLMeterPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBDelMeterCount_actionPerformed(e);
  }
}
