/*
 * Represents one meter of an EABoxDevice, addressed by a 1-based number whose 0-based index
 * selects entries in the device's count, relais, factor and name arrays. It registers as a change
 * listener on the device. On each change it copies the current count or relais flag, stamps the
 * time and forwards the event to one further listener, such as MeterTableModel. Its buttons are
 * handed out as table cell values. Each click starts a worker thread that talks to the device and
 * reports through the shared WriteListener and ErrorListener.
 */
package torronex.Gui.Device.EABox.Camping;

import torronex.Device.EABox.EABoxDevice;
import torronex.Gui.Common.Loader;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class MeterObject implements DataChangeListener {

    EABoxDevice device = null;

    /**
     * Set only by dataChanged; until then getStatus returns the unknown button, even after init().
     */
    boolean isInit = false;

    int nr = 0;
    /**
     * Equals nr - 1 and is used unchecked by getFactor, getName, setRelais and dataChanged, so nr
     * has to fall within the device's arrays.
     */
    int index = 0;
    int meterCount = 0;
    boolean relais = false;

    String name = null;

    JButton jBRead = null;
    JButton jBStart = null;
    JButton jBStop = null;
    JButton jBReset = null;

    DataChangeListener changeListener = null;
    boolean received = false;

    /**
     * Shown until the first init or change; after that it holds the time of the last update.
     */
    String time = "-";

    JButton buttonUnknown = null;
    JButton buttonOn = null;
    JButton buttonOff = null;

    JFrame frame = null;
    WriteListener listener = null;
    ImageIcon imageStart;
    ImageIcon imageStop;
    ErrorListener errorListener = null;

    
    public MeterObject() {
    }

    public void setFrame(JFrame frame) {
        this.frame = frame;
    }

    public void setListener(WriteListener listener) {
        this.listener = listener;
    }

    
    
    public void setErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * A null name falls back to the device name plus the number, e.g. "Box 3"; getName does not
	 * return this field but the device's meter name at index.
	 */
	public MeterObject(EABoxDevice device, int nr, String name) {
        this.device = device;
        device.addChangeListener(this);
        this.nr = nr;
        this.index = nr - 1;
        if (name != null) {
            this.name = name;
        } else {
            this.name = device.getName() + " " + nr;
        }

        jBRead = new JButton("Read");
        jBRead.addActionListener(new MeterObject_jBRead_actionAdapter(this));

        Loader loader = Loader.getDefault();
        imageStart = loader.loadPngIcon("play");
        imageStop = loader.loadPngIcon("stop");

        // The start and stop buttons drive the relais through buttonOn and buttonOff.
        jBStart = new JButton();
        jBStart.setIcon(imageStart);
        jBStart.setBackground(Color.WHITE);
        jBStart.addActionListener(new MeterObject_jBOn_actionAdapter(this));
        jBStop = new JButton();
        jBStop.setIcon(imageStop);
        jBStop.setBackground(Color.WHITE);
        jBStop.addActionListener(new MeterObject_jBOff_actionAdapter(this));
        jBReset = new JButton("Reset");
        jBReset.addActionListener(new MeterObject_jBReset_actionAdapter(this));

        // Three fixed status buttons that getStatus returns again on every call instead of
        // creating new ones.
        buttonOn = new JButton("AN");
        buttonOn.setBackground(Color.GREEN);
        buttonOff = new JButton("AUS");
        buttonOff.setBackground(Color.RED);
        buttonUnknown = new JButton("unbekannt");
        buttonUnknown.setBackground(Color.LIGHT_GRAY);
    }


    /**
     * Unknown until the first device change, then on or off according to the relais flag.
     */
    public JButton getStatus() {
        if (isInit) {
            if (relais) {
                return buttonOn;
            } else {
                return buttonOff;
            }
        } else {
            return buttonUnknown;
        }
    }

    /**
     * The bounds checks keep the previous values when the device arrays are shorter than index;
     * the listener then receives type 99.
     */
    public void init() {
        if (this.device.getMeterCount().length > index) {
            this.meterCount = device.getMeterCount()[index];
        }
        if (device.getRelaisFlags().length > index) {
            this.relais = device.getRelaisFlags()[index];
        }
        if (changeListener != null) {
            changeListener.dataChanged(this, 99);
        }
        time = Toolbox.getCurrentTimeString("dd.MM.yyyy HH:mm");
    }

    public double getFactor() {
        return device.meterFactors()[index];
    }


    public void setChangeListener(DataChangeListener changeListener) {
        this.changeListener = changeListener;
    }


    public static void main(String[] args) {
        new MeterObject();
    }

    public JButton getButtonOn() {
        return jBStart;
    }

    public JButton getButtonOff() {
        return jBStop;
    }

    public JButton getButtonReset() {
        return jBReset;
    }

    public JButton getButtonRead() {
        return jBRead;
    }


    /**
     * Every event marks the meter as initialised, but only type 20 refreshes the count and only
     * type 17 the relais flag; other types are just forwarded and restamp the time.
     */
    public void dataChanged(Object source, int type) {
        received = true;
        isInit = true;
        // 20: meter count changed
        if (type == 20) {
            this.meterCount = device.getMeterCount()[index];
        }
        // 17: relais status changed
        if (type == 17) {
            this.relais = device.getRelaisFlags()[index];
        }
        if (changeListener != null) {
            changeListener.dataChanged(source, type);
        }
        time = Toolbox.getCurrentTimeString("dd.MM.yyyy HH:mm");
    }

    public String getName() {
        return device.meterNames()[index];
    }

    public boolean getRelaisStatus() {
        return relais;
    }

    public int getMeterCount() {
        return meterCount;
    }

    /**
     * Each call starts its own worker; nothing here queues or limits concurrent calls.
     */
    public void readMeterCount() {
        WorkReadMeterCount w = new WorkReadMeterCount(device, listener, errorListener);
        w.start();
    }

    public void readRelais() {
        WorkReadRelais w = new WorkReadRelais(device, listener, errorListener);
        w.start();
    }


    /**
     * The new flag is written into the device's array before the worker starts, because
     * WorkSetRelais receives only the device and the listeners.
     */
    public void setRelais(boolean flag) {
        device.getRelaisFlags()[index] = flag;
        WorkSetRelais w = new WorkSetRelais(device, listener, errorListener);
        w.start();
    }

    public String getTime() {
        return time;
    }

    /**
     * Returns true only for Port.PORT_OK; any other status gives false.
     */
    public boolean open(PortOwner owner) {
        return (device.open(owner) == Port.PORT_OK? true: false);

    }

    public void buttonOn(ActionEvent e) {
        setRelais(true);
    }

    public void buttonOff(ActionEvent e) {
        setRelais(false);
    }

    /**
     * Only a Yes answer deletes, and passing index limits the deletion to this meter.
     */
    public void buttonReset(ActionEvent e) {
        int response = JOptionPane.showConfirmDialog(frame, new String[] { "Wirklich den Zählerstand löschen?" }, "Löschen",
                                                     JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (response == JOptionPane.YES_OPTION) {
            WorkDelMeterCount w = new WorkDelMeterCount(device, listener, errorListener, index);
            w.start();
        }
    }

    /**
     * Reads the counts and relais states of the whole device, not just this meter.
     */
    public void buttonRead(ActionEvent e) {
        WorkReadAll w = new WorkReadAll(device, listener, errorListener);
        w.start();
    }


}


/**
 * Routes Read clicks; the three adapters after it do the same for start, stop and reset.
 */
class MeterObject_jBRead_actionAdapter implements java.awt.event.ActionListener {
    MeterObject adaptee;

    MeterObject_jBRead_actionAdapter(MeterObject adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.buttonRead(e);
    }
}


class MeterObject_jBOn_actionAdapter implements java.awt.event.ActionListener {
    MeterObject adaptee;

    MeterObject_jBOn_actionAdapter(MeterObject adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.buttonOn(e);
    }
}


class MeterObject_jBOff_actionAdapter implements java.awt.event.ActionListener {
    MeterObject adaptee;

    MeterObject_jBOff_actionAdapter(MeterObject adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.buttonOff(e);
    }
}


class MeterObject_jBReset_actionAdapter implements java.awt.event.ActionListener {
    MeterObject adaptee;

    MeterObject_jBReset_actionAdapter(MeterObject adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.buttonReset(e);
    }
}
