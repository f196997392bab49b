/*
 * Shows the eight meter factors of an MSL device as text fields and writes edited values back into
 * the device's factor array. initComponents fills listFactor, lays the fields out in jbInit,
 * copies the current factors into them with init and then registers the panel as a change listener
 * on the device. Every dataChanged call reloads the fields from the device and re-enables the
 * owning panel, whatever the event type. save reads the fields back in the same order, so field i
 * always pairs with meterFactors()[i]. removeListener undoes the registration made in
 * initComponents.
 */
package torronex.Gui.Device.MSL;

import torronex.Device.MSL.MSLDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.WriteListener;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class MSLMeterFactorPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener, ReceiveListener {

    static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.MSL.Res");

    MSLDevice device = null;

    ArrayList<MyTextField> listName = new ArrayList<MyTextField>();

    /**
     * Field order here is the index order into device.meterFactors(); initComponents fills it
     * through initList.
     */
    ArrayList<MyTextField> listFactor = new ArrayList<MyTextField>();

    int pause = 1;

    /**
     * Builds the layout without a device; initList is not called, so listFactor stays empty in
     * this form.
     */
    public MSLMeterFactorPanel() {
        super();
        try {
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only stores the device; no component is laid out until initComponents runs.
     */
    public MSLMeterFactorPanel(MainFrame frame, BasicMainPanel panel, MSLDevice device) {
        super(frame, panel, device);
        this.device = device;
    }

    /**
     * initList must run before init, because init walks listFactor; the listener is added after
     * the try block, so it is registered even if the layout step throws.
     */
    public void initComponents() {
        try {
            initList();
            titledBorder1.setTitle(res.getString("werte"));
            titledBorder1.setTitleJustification(TitledBorder.CENTER);
            jbInit();
            init();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        device.addChangeListener(this);
    }

    /**
     * Adds the fields in the order 1 to 8, matching the array index used by init and save.
     */
    public void initList() {
        listFactor.add(jTFFactor1);
        listFactor.add(jTFFactor2);
        listFactor.add(jTFFactor3);
        listFactor.add(jTFFactor4);
        listFactor.add(jTFFactor5);
        listFactor.add(jTFFactor6);
        listFactor.add(jTFFactor7);
        listFactor.add(jTFFactor8);

    }

    public String getPanelName() {
        return res.getString("zaehlerfaktor");
    }

    public void write(Object source, String text) {
    }

    /**
     * Only null data is handled: it goes to writeError, which just re-enables the owning panel.
     */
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

    JLabel jLNr1 = new JLabel();

    JLabel jLNr2 = new JLabel();

    JLabel jLNr3 = new JLabel();

    JLabel jLNr4 = new JLabel();

    JLabel jLNr5 = new JLabel();

    JLabel jLNr6 = new JLabel();

    JLabel jLNr7 = new JLabel();

    JLabel jLNr8 = new JLabel();

    public boolean isReceived = false;

    /**
     * Absolute layout: each label and field row sits about 30 pixels below the previous one,
     * starting at y 41 under the heading label.
     */
    private void jbInit() throws Exception {
        setLayout(null);

        jPanel1.setLayout(null);
        jPanel1.setBorder(titledBorder1);
        jPanel1.setBounds(new Rectangle(22, 36, 347, 293));
        jLNr1.setText("Nr. 1: ");
        jLNr1.setBounds(new Rectangle(12, 41, 46, 21));
        jLNr2.setText("Nr. 2:");
        jLNr2.setBounds(new Rectangle(12, 71, 46, 21));
        jLNr3.setText("Nr. 3:");
        jLNr3.setBounds(new Rectangle(12, 101, 46, 21));
        jLNr4.setText("Nr. 4:");
        jLNr4.setBounds(new Rectangle(12, 131, 46, 21));
        jLNr5.setText("Nr. 5:");
        jLNr5.setBounds(new Rectangle(12, 160, 46, 21));
        jLNr6.setText("Nr. 6:");
        jLNr6.setBounds(new Rectangle(12, 190, 46, 21));
        jLNr7.setText("Nr. 7:");
        jLNr7.setBounds(new Rectangle(12, 220, 46, 21));
        jLNr8.setText("Nr. 8:");
        jLNr8.setBounds(new Rectangle(12, 250, 46, 21));

        jLabel2.setText(res.getString("faktor"));
        jLabel2.setBounds(new Rectangle(75, 19, 109, 21));
        jTFFactor8.setBounds(new Rectangle(76, 249, 109, 21));
        jTFFactor7.setBounds(new Rectangle(76, 219, 109, 21));
        jTFFactor6.setBounds(new Rectangle(76, 189, 109, 21));
        jTFFactor5.setBounds(new Rectangle(76, 159, 109, 21));
        jTFFactor4.setBounds(new Rectangle(76, 130, 109, 21));
        jTFFactor3.setBounds(new Rectangle(76, 100, 109, 21));
        jTFFactor2.setBounds(new Rectangle(76, 70, 109, 21));
        jTFFactor1.setBounds(new Rectangle(76, 40, 109, 21));
        this.add(jPanel1, null);
        jPanel1.add(jLNr8, null);
        jPanel1.add(jTFFactor8, null);

        jPanel1.add(jLabel2, null);

        jPanel1.add(jTFFactor1, null);
        jPanel1.add(jTFFactor2, null);
        jPanel1.add(jTFFactor3, null);
        jPanel1.add(jTFFactor4, null);
        jPanel1.add(jTFFactor5, null);
        jPanel1.add(jTFFactor6, null);
        jPanel1.add(jTFFactor7, null);

        jPanel1.add(jLNr7, null);
        jPanel1.add(jLNr6, null);
        jPanel1.add(jLNr5, null);
        jPanel1.add(jLNr4, null);
        jPanel1.add(jLNr3, null);
        jPanel1.add(jLNr2, null);
        jPanel1.add(jLNr1, null);

    }

    /**
     * Copies each factor into its field as text; meterFactors() needs at least as many entries as
     * listFactor (eight), or an ArrayIndexOutOfBoundsException is thrown.
     */
    public void init() {
        int i = 0;
        for (MyTextField t : listFactor) {
            t.setText(device.meterFactors()[i] + "");
            i++;
        }
        validate();
    }

    /**
     * Assigns into the array returned by meterFactors() at the same index as the field.
     */
    public void save() {
        int i = 0;
        for (MyTextField t : listFactor) {
            try {
                // A comma is accepted as the decimal separator: " 1,5 " is trimmed to "1,5",
                // becomes "1.5" and is stored as 1.5.
                device.meterFactors()[i] = Double.parseDouble(t.getText().trim().replace(",", "."));
            } catch (NumberFormatException ex) {
                // Empty or non-numeric text, such as "abc", stores the default factor 1.0 instead.
                device.meterFactors()[i] = 1.0d;
            }
            i++;
        }
    }

    public void removeListener() {
        if (device != null) {
            device.removeChangeListener(this);
        }
    }

    /**
     * Runs on every change event, regardless of type: it marks data as received, reloads all
     * fields and re-enables the owning panel.
     */
    public synchronized void dataChanged(Object source, int type) {
        isReceived = true;
        init();
        panel.setActive();
        invalidate();
        validate();
    }

    /**
     * The error text is ignored; only the owning panel is re-enabled.
     */
    public void writeError(Object source, int type, String text) {
        panel.setActive();
    }

    MyTextField jTFFactor1 = new MyTextField();

    MyTextField jTFFactor2 = new MyTextField();

    MyTextField jTFFactor3 = new MyTextField();

    MyTextField jTFFactor4 = new MyTextField();

    MyTextField jTFFactor5 = new MyTextField();

    MyTextField jTFFactor6 = new MyTextField();

    MyTextField jTFFactor7 = new MyTextField();

    MyTextField jTFFactor8 = new MyTextField();

    JLabel jLabel2 = new JLabel();

    public void setInActive() {
    }

    public void setActive() {
    }

}
