/*
 * Swing panel that holds a meter panel, a toolbar and a status line, and schedules automatic reads
 * of all meters at a stored hour and minute. The constructor loads the schedule from the
 * DefaultOption keys CAMPING_STATE, CAMPING_HOUR and CAMPING_MINUTE. Editing the time field or
 * toggling the checkbox writes these keys back through save(), which then calls checkThread().
 * checkThread() stops any running ReadAllThread and starts a new one only while readActive is set.
 * As WriteListener and ErrorListener the panel filters and throttles the text that reaches the
 * status line and dialogs, and as PortOwner it has its ports closed on exit.
 */
package torronex.Gui.Device.EABox.Camping;

import torronex.DefaultOption;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Gui.Common.ButtonFactory;
import torronex.Gui.Common.Loader;
import torronex.Gui.Common.MyTextField;
import torronex.IPortReader;
import torronex.PortOwner;
import torronex.Serial;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class CampingPanel extends JPanel implements WriteListener, ErrorListener, PortOwner {

	private static final long serialVersionUID = 1147381450757221332L;

	BorderLayout borderLayout1 = new BorderLayout();

    /**
     * When null, the panel runs standalone, and the end button exits the JVM instead of only
     * disposing parentFrame.
     */
    JFrame mainFrame = null;

    /**
     * The two-argument constructor replaces this before jbInit, so the layout receives the
     * instance that is wired to this panel.
     */
    MeterPanel meterPanel1 = new MeterPanel();
    JToolBar jToolBar1 = new JToolBar();
    JButton jBReadAll = new JButton();
    StatusPanel statusPanel = new StatusPanel();
    JFrame parentFrame = null;
    Component component1 = Box.createHorizontalStrut(8);
    JButton jBEnd = new JButton();
    Component component2 = Box.createHorizontalStrut(8);
    MyTextField jTFDate = new MyTextField();
    JCheckBox jCBAutomatic = new JCheckBox();
    /**
     * Not range-checked: readTime stores whatever integers the user types, and getTimeStr formats
     * them back.
     */
    int hour = 0;
    int minute = 0;
    /**
     * Both schedule handlers reset this to 0 before save(); otherwise it changes only through
     * setLastRun.
     */
    long lastRun = 0;
    /**
     * checkThread stops the thread referenced here before replacing it, and keeps the stopped
     * reference when readActive is false.
     */
    ReadAllThread readAllThread = null;

    /**
     * Mirrors the checkbox and CAMPING_STATE, and decides whether checkThread starts a new
     * ReadAllThread.
     */
    boolean readActive = false;

    /**
     * Builds only the default layout, with no frames and no stored schedule, and starts no thread.
     */
    public CampingPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getOwnerName() {
    	return this.getClass().getSimpleName();
    }

    public long getLastRun() {
		return lastRun;
	}

	public void setLastRun(long lastRun) {
		this.lastRun = lastRun;
	}

	public CampingPanel(JFrame mainFrame, JFrame parentFrame) {
        try {
            this.mainFrame = mainFrame;
            meterPanel1 = new MeterPanel(mainFrame, this);
            this.parentFrame = parentFrame;
            Loader loader = Loader.getDefault();
            ImageIcon imageStart = loader.loadPngIcon("play");
            jBReadAll.setIcon(imageStart);
            // Swapped for the factory button before jbInit, so the end action listener is attached
            // to the button that is actually shown.
            jBEnd =	ButtonFactory.getDefault().getButton(2);
            jbInit();

            DefaultOption d = DefaultOption.getDefault();

            // A null CAMPING_STATE means nothing was saved yet, so hour and minute stay 0 and
            // automatic reading stays off.
            Integer x = d.getIntValue("CAMPING_STATE");

            if (x != null) {
                hour = d.getIntValue("CAMPING_HOUR");
                minute = d.getIntValue("CAMPING_MINUTE");
            }
            if ((x != null) && (x.intValue() > 0)) {
                jCBAutomatic.setSelected(true);
                readActive = true;
            } else {
                jCBAutomatic.setSelected(false);
            }
            jTFDate.setText(getTimeStr());
            // Starts a ReadAllThread only when the stored state was positive.
            checkThread();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads each part to two digits, e.g. hour 7 and minute 5 give 07:05; values of three or more
     * digits pass through unpadded.
     */
    public String getTimeStr() {
        String h = hour + "";
        String m = minute + "";

        if (h.length() == 1) {
            h = "0" + h;
        }
        if (m.length() == 1) {
            m = "0" + m;
        }
        return h + ":" + m;
    }

    /**
     * Splits at the first colon, so " 8 : 30" sets hour 8 and minute 30. Text with no colon, or
     * with the colon first, leaves both fields unchanged, and a non-numeric part throws
     * NumberFormatException out through save().
     */
    public void readTime() {
        String t = jTFDate.getText();
        int pos = t.indexOf(":");
        if (pos > 0) {
            String h = t.substring(0, pos).trim();
            String m = t.substring(pos + 1).trim();
            hour = Integer.parseInt(h);
            minute = Integer.parseInt(m);
        }
    }

    public JFrame getFrame() {
        return parentFrame;
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        jBReadAll.setText("Alle lesen");
        jBReadAll.addActionListener(new CampingPanel_jBReadAll_actionAdapter(this));
        jBEnd.addActionListener(new CampingPanel_jBEnd_actionAdapter(this));
        jTFDate.setMaximumSize(new Dimension(50, 100));
        jTFDate.setText("00:00");
        jTFDate.addFocusListener(new CampingPanel_jTFDate_focusAdapter(this));
        jCBAutomatic.setText("Automatisch auslesen");
        jCBAutomatic.addActionListener(new CampingPanel_jCBAutomatic_actionAdapter(this));
        component2.setPreferredSize(new Dimension(20, 0));
        component2.setMinimumSize(new Dimension(20, 0));
        jLabel1.setText("Um ");
        this.add(meterPanel1, BorderLayout.CENTER);
        this.add(jToolBar1, BorderLayout.NORTH);
        this.add(statusPanel, BorderLayout.SOUTH);
        jToolBar1.add(jBReadAll);
        jToolBar1.add(component1);
        jToolBar1.add(jLabel1);
        jToolBar1.add(jTFDate);
        jToolBar1.add(component2);
        jToolBar1.add(hstrut1);
        jToolBar1.add(jCBAutomatic);
        jToolBar1.add(component2);
        jToolBar1.add(jBEnd);
    }

    /**
     * Stops the scheduling thread and waits 501 ms before the manual read; ready() starts a new
     * thread when readActive is set.
     */
    public void jBReadAll_actionPerformed(ActionEvent e) {
        if (readAllThread != null) {
            readAllThread.stopIt();
            try {
                Thread.sleep(501);
            } catch (InterruptedException e1) {}
        }
        readAll();
    }

    public void readAll() {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        meterPanel1.readAll();
    }

    /**
     * Shows the completion text and clears it after five seconds on a separate thread, so the
     * caller is not held up, then restarts the scheduling thread while automatic reading is on.
     */
    public void ready() {
        this.invalidate();
        statusPanel.setText("Fertig");
        this.validate();
        Thread t = new Thread() {
            public void run() {
                try {
                    sleep(5000);
                    statusPanel.setText("");
                } catch (InterruptedException e) {}
            }
        };

        t.start();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        if (readActive) {
            checkThread();
        }
    }

    /**
     * Text from IPortReader sources, and any text that toShow rejects, never reaches the status
     * line.
     */
    public void write(Object source, String text) {
        if (toShow(text)) {
            if (!(source instanceof IPortReader)) {
                statusPanel.invalidate();
                statusPanel.setText(text);
                statusPanel.validate();
            }
        }
    }

    /*
     * nur wenn Texte als Fehler kommen, wird die Fehlermeldung dem User angezeigt
     */
    long lastTime = 0;
    /**
     * Only texts that contain Timeout are shown, and at most once per 15 seconds: after one shown
     * at t=0 s, a timeout at t=10 s is dropped and one at t=16 s is shown. For a BasicReader
     * source, the device name and port name replace the plain source string.
     */
    public void writeError(Object source, int type, String text) {
    	if (text.indexOf("Timeout") >= 0 && lastTime + 15000 < System.currentTimeMillis()) {
    		BasicDevice device = null;
    		String info = String.valueOf(source);
    		if (source instanceof BasicReader) {
    			device = ((BasicReader)source).getDevice();
    			info = device.getName() + " Port: " + device.getPort().getName();
    		}

    		String t = "Das Ger\u00e4t: " + info + " ist nicht erreichbar.\r\n" +
    		"Sollte dieser Fehler h\u00e4ufiger auftreten, benachrichtigen\r\n" +
    		"Sie bitte den Support.";
        	JOptionPane.showMessageDialog(this, t, "Timeout-Fehler", JOptionPane.ERROR_MESSAGE);

            statusPanel.invalidate();
            statusPanel.setText("Timeout! Ger\u00e4t: " + info );
            statusPanel.validate();
            // Stamped after the modal dialog closes, so the 15-second window starts when the user
            // dismisses it.
            lastTime = System.currentTimeMillis();
    	}
    }

    /**
     * Case-insensitive prefixes of the status texts that toShow suppresses.
     */
    static String itext[] = {"Send sequence", "OK", "CLOSE"};
    Component hstrut1 = Box.createHorizontalStrut(8);
    JLabel jLabel1 = new JLabel();

    
    /**
     * Returns false for null and for any text that starts with an itext entry, e.g. "okay" or
     * "Close port"; returns true otherwise.
     */
    public boolean toShow(String text) {
        boolean ret = true;
        if (text != null) {
            for (String element: itext) {
                if (text.toLowerCase().startsWith(element.toLowerCase())) {
                    ret = false;
                    break;
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * First asks Serial to close the ports for this owner; a failure there is only printed, so the
     * window still closes. Without mainFrame the whole JVM exits.
     */
    public void jBEnd_actionPerformed(ActionEvent e) {
        try {
            Serial.getDefault().closeAll(this);
        } catch (Exception x) {
            x.printStackTrace();
        }
        if (mainFrame == null) {
            parentFrame.dispose();
            System.exit(0);
        } else {
            parentFrame.dispose();
        }
    }

    /**
     * Resets lastRun, persists the new state, and through save() starts or stops the scheduling
     * thread.
     */
    public void jCBAutomatic_actionPerformed(ActionEvent e) {
        lastRun = 0;
        save();
    }

    /**
     * Reads the time field first so the stored hour and minute match what is shown, persists all
     * three keys, then calls checkThread so the thread follows the new settings.
     */
    public void save() {
        DefaultOption d = DefaultOption.getDefault();
        readTime();
        if (jCBAutomatic.isSelected()) {
            d.setValue("CAMPING_STATE", 1);
            readActive = true;
        } else {
            d.setValue("CAMPING_STATE", 0);
            readActive = false;
        }
        d.setValue("CAMPING_HOUR", hour);
        d.setValue("CAMPING_MINUTE", minute);
        d.write();
        checkThread();
    }

    /**
     * After stopping the old thread, the caller sleeps 501 ms before any replacement starts; when
     * readActive is false, no new thread is started.
     */
    public void checkThread() {
        if (readAllThread != null) {
            readAllThread.stopIt();
            try {
                Thread.sleep(501);
            } catch (InterruptedException e) {}
        }
        if (readActive) {
            readAllThread = new ReadAllThread(this);
            readAllThread.start();
        }

    }

    /**
     * Leaving the time field saves it in the same way as toggling the checkbox.
     */
    public void jTFDate_focusLost(FocusEvent e) {
        lastRun = 0;
        save();
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

}

/**
 * Forwards toolbar clicks to the panel's handler; the adapters below do the same for the end
 * button, the checkbox and the time field.
 */
class CampingPanel_jBReadAll_actionAdapter implements java.awt.event.ActionListener {
    CampingPanel adaptee;

    CampingPanel_jBReadAll_actionAdapter(CampingPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jBReadAll_actionPerformed(e);
    }
}

class CampingPanel_jBEnd_actionAdapter implements java.awt.event.ActionListener {
    CampingPanel adaptee;

    CampingPanel_jBEnd_actionAdapter(CampingPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jBEnd_actionPerformed(e);
    }
}

class CampingPanel_jCBAutomatic_actionAdapter implements java.awt.event.ActionListener {
    CampingPanel adaptee;

    CampingPanel_jCBAutomatic_actionAdapter(CampingPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jCBAutomatic_actionPerformed(e);
    }
}

class CampingPanel_jTFDate_focusAdapter extends java.awt.event.FocusAdapter {
    CampingPanel adaptee;

    CampingPanel_jTFDate_focusAdapter(CampingPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void focusLost(FocusEvent e) {
        adaptee.jTFDate_focusLost(e);
    }
}
