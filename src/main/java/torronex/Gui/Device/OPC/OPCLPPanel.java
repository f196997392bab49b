/*
 * Swing panel that reads all channel values of an OPC device between two chosen dates and shows
 * them in a table, with a text log below it in a vertical split pane. The three-argument
 * constructor only stores the device; initComponents builds the widgets, sets the default date
 * range and registers the panel as a device change listener, so it must run before the panel is
 * used. Pressing the read button starts an OPCChannelAllValuesReader through BasicReader with the
 * panel as its listeners, locks the main panel and enables abbrechenButton. The device then
 * reports CHANGE_LP to dataChanged, which builds or refreshes the table; isReady unlocks the main
 * panel, and stopReading asks the running reader to stop.
 */
package torronex.Gui.Device.OPC;

import torronex.Device.Common.BasicReader;
import torronex.Device.OPC.OPCDevice;
import torronex.Device.OPC.Reader.OPCChannelAllValuesReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.IHasTable;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyCalendar.MyDateField;
import torronex.Gui.Common.SaveableJTable;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.ILon.LPTable;
import torronex.Gui.Device.MSL3.MSL3InputPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Port;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class OPCLPPanel
extends DeviceSubPanel
implements
            ErrorListener,
            ReadyListener,
            WriteListener,
            ReceiveListener,
            DataChangeListener,
            IHasTable {
    private JInfoPanel infoPanel;

    /**
     * res is the same bundle MSL3InputPanel uses, so every label text here comes from that
     * bundle's keys.
     */
    private JButton abbrechenButton; static ResourceBundle res =
                                     MSL3InputPanel.res;
    MainFrame frame = null;
    OPCDevice device = null;
    JScrollPane jScrollPane1 = new JScrollPane();
    LPTable jTableLP = new LPTable();
    JButton jBRead = new JButton();
    /**
     * Null means no table model exists yet; the next CHANGE_LP notification then builds one
     * through createTable instead of only refreshing.
     */
    LPTableModel model = null;

    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel3 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanel4 = new JPanel();
    BorderLayout borderLayout3 = new BorderLayout();
    JSplitPane jSplitPane1 = new JSplitPane();
    BorderLayout borderLayout4 = new BorderLayout();



    MyDateField jFTFrom = new MyDateField();
    MyDateField jFTTill = new MyDateField();
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();

    /**
     * Most recent reader started by the read button, kept so stopReading can stop it; null before
     * the first read.
     */
    OPCChannelAllValuesReader reader = null;

    /**
     * Builds the layout only; it neither sets the dates nor registers with a device.
     */
    public OPCLPPanel() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public OPCLPPanel(MainFrame frame, BasicMainPanel panel,
                      OPCDevice device) {
        super(frame, panel, device);
        this.device = device;

    }

    /**
     * The table and both date fields are recreated with their constructor arguments before jbInit,
     * so jbInit lays out these instances and not the ones from the field initializers.
     */
    @Override
    public void initComponents() {
        jTableLP = new LPTable(true);
        jFTFrom = new MyDateField(3);
        jFTTill = new MyDateField(3, true);
        try {
            jbInit();
            initTime();
            device.addChangeListener(this);
            abbrechenButton.setEnabled(false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPanelName() {
        return res.getString("lastprofil");
    }

    /**
     * Sets the range from midnight at the start of yesterday to midnight at the start of tomorrow.
     * For example, at 14:35 on the 10th, from becomes the 9th 00:00:00 and till the 11th
     * 00:00:00.000, covering yesterday and today.
     */
    public void initTime() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.add(Calendar.DAY_OF_YEAR, -1);
        jFTFrom.setDate(c.getTime());

        // Resets the calendar to now so till is computed from today and not from the date already
        // shifted back for from.
        c.setTimeInMillis(System.currentTimeMillis());

        c.add(Calendar.DAY_OF_YEAR, 1);

        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        jFTTill.setDate(c.getTime());
        // Widens the scroll bar range up to 1000, the value createTable later scrolls to.
        jScrollPane1.getVerticalScrollBar().setMaximum(1000);
        validate();
    }

    @Override
    public void panelGetFocus() {

    }

    @Override
    public void init() {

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


    /**
     * Only CHANGE_LP notifications are handled; all other types are ignored. The first one after a
     * read, while model is null, builds a fresh model over the device; later ones only tell the
     * table the data changed.
     */
    @Override
    public synchronized void dataChanged(Object o, int type) {
        if (type == OPCDevice.CHANGE_LP) {
            init();
            if (model == null) {
                createTable();
            }
            else {
                model.fireTableDataChanged();
            }
        }
    }

    /**
     * Builds a model over the device's data, sizes the columns, re-enables the read button and
     * puts the table back into the scroll pane's viewport; setting the scroll value to 1000 moves
     * the view toward the last rows, clamped by the scroll bar's range.
     */
    protected void createTable() {
        model = new LPTableModel(device);
        jTableLP.invalidate();
        jTableLP.setModel(model);
        jTableLP.initColumnSizes();

        jTableLP.validate();
        jBRead.setEnabled(true);
        jScrollPane1.invalidate();
        jScrollPane1.getViewport().removeAll();
        jScrollPane1.setViewportView(jTableLP);
        jScrollPane1.validate();
        jScrollPane1.getVerticalScrollBar().setValue(1000);
    }

    /**
     * Does the same as createTable but leaves the scroll pane's viewport as it is.
     */
    protected void createEmtyTable() {
        model = new LPTableModel(device);
        jTableLP.invalidate();
        jTableLP.setModel(model);
        jTableLP.initColumnSizes();

        jTableLP.validate();
        jBRead.setEnabled(true);
        jScrollPane1.getVerticalScrollBar().setValue(1000);
    }


    @Override
    public void receive(byte[] bytes) {
        // Received bytes are decoded with the platform default charset and logged with the panel
        // as sender, so write does not filter them out.
        write(this,new String(bytes));
    }


    @Override
    public void writeError(Object sender, int id, String message) {
        // Formats id, a space, the message and a line break; for example id 5 with "Timeout"
        // becomes "5 Timeout\r\n".
        write(this,id + " " + message + "\r\n");
    }
    @Override
    public void write(Object sender, String text) {
        // Text whose sender is an IPortReader is dropped, so only messages from other senders
        // reach the info panel.
        if (! (sender instanceof IPortReader) ) {
            infoPanel.write(text);
        }
    }


    @Override
    public void setInActive() {

        jBRead.setEnabled(false);
    }

    @Override
    public void setActive() {

        jBRead.setEnabled(true);
    }

    /**
     * Lays out a 30-pixel toolbar strip with absolute positions (null layout) above the table in
     * the top half of the split pane, and the info panel in the bottom half; the divider starts at
     * 400 pixels and is reset to 80 percent on every resize.
     */
    private void jbInit() throws Exception {
        this.setLayout(borderLayout4);
        jBRead.setBounds(new Rectangle(391, 5, 121, 19));
        jBRead.setText(res.getString("lesen"));
        jBRead.addActionListener(new OPCLPPanel_jBRead_actionAdapter(this));
        jPanel1.setLayout(null);
        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setPreferredSize(new Dimension(1, 30));
        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setLayout(borderLayout1);
        jPanel3.setLayout(borderLayout2);
        jPanel4.setLayout(borderLayout3);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        this.addComponentListener(new OPCLPPanel_this_componentAdapter(this));
        jLabel1.setText(res.getString("von"));
        jLabel1.setBounds(new Rectangle(5, 7, 44, 14));
        jLabel2.setText(res.getString("bis"));
        jLabel2.setBounds(new Rectangle(209, 6, 28, 16));
        jFTTill.setBounds(new Rectangle(237, 5, 144, 18));
        jFTFrom.setBounds(new Rectangle(47, 5, 144, 18));
        jPanel4.add(jPanel1, BorderLayout.NORTH);
        jPanel2.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.setViewportView(jTableLP);
        this.add(jSplitPane1, BorderLayout.CENTER);
        jSplitPane1.add(jPanel3, JSplitPane.BOTTOM);

        infoPanel = JInfoPanel.create();
        jPanel3.add(infoPanel, BorderLayout.CENTER);
        jSplitPane1.add(jPanel4, JSplitPane.TOP);
        jPanel4.add(jPanel2, BorderLayout.CENTER);
        jPanel1.add(jLabel1, null);
        jPanel1.add(jFTFrom, null);
        jPanel1.add(jLabel2, null);
        jPanel1.add(jFTTill, null);
        jPanel1.add(jBRead, null);

        abbrechenButton = new JButton();
        abbrechenButton.addActionListener(new AbbrechenButtonActionListener());
        abbrechenButton.setText(res.getString("abbrechen"));
        abbrechenButton.setBounds(607, 7, 93, 19);
        jPanel1.add(abbrechenButton);
        jSplitPane1.setDividerLocation(400);
    }


    /**
     * Reads the two dates, starts a new reader for that span and locks the main panel until
     * isReady. Setting model to null makes the next CHANGE_LP rebuild the table rather than just
     * refresh it.
     */
    public void jBRead_actionPerformed(ActionEvent e) {
        model = null;
        Date d = null;

        d = jFTFrom.getDate();
        long from = d.getTime();
        d = jFTTill.getDate();
        long till = d.getTime();

        reader = new OPCChannelAllValuesReader(device, from, till);
        // port type 3 gets one extra attempt
        if (device.getPortType() == Port.PORT_TCPIP) {
            reader.setTryCount(3);
        } else {
            reader.setTryCount(2);
        }
        // The panel is passed for every listener argument, so reader messages, errors and the
        // ready signal all come back to this panel.
        BasicReader.startReader(this, this, this, reader);
        panel.setInActive();
        abbrechenButton.setEnabled(true);
    }



/**
 * A proportional location keeps the table at 80 percent of the height; it is applied on resize
 * because a proportional divider location only takes effect once the split pane has a size.
 */
public void this_componentResized(ComponentEvent e) {
    jSplitPane1.setDividerLocation(.80);
}

		/**
		 * Asks the current reader, if any, to stop and disables abbrechenButton; unlocking the
		 * main panel is left to isReady.
		 */
		public void stopReading() {

			if(reader != null) {
				reader.stopIt();
			}
			this.abbrechenButton.setEnabled(false);
		}

		/**
		 * Klasse zum Bearbeitungsabbruch
		 * 
		 */
		private class AbbrechenButtonActionListener implements ActionListener {
			public void actionPerformed(ActionEvent arg0) {
				OPCLPPanel.this.stopReading();
			}
		}
		
		/**
		 * Returns the LPTable instance currently shown, which initComponents replaces before
		 * layout.
		 */
		public SaveableJTable getSaveableJTable() {
			return jTableLP;
		}

		@Override
		public void isReady(Object sender) throws Exception {
			
			panel.setActive();
		}
		

}

/**
 * Forwards resize events to the panel's this_componentResized; the other component events are
 * ignored.
 */
class OPCLPPanel_this_componentAdapter
    implements java.awt.event.ComponentListener {
  OPCLPPanel adaptee;

  OPCLPPanel_this_componentAdapter(OPCLPPanel adaptee) {
    this.adaptee = adaptee;
  }

  @Override
  public void componentResized(ComponentEvent e) {
    adaptee.this_componentResized(e);
  }

  @Override
  public void componentMoved(ComponentEvent e) {
  }

  @Override
  public void componentShown(ComponentEvent e) {
  }

  @Override
  public void componentHidden(ComponentEvent e) {
  }
}

/**
 * Forwards clicks on the read button to jBRead_actionPerformed.
 */
class OPCLPPanel_jBRead_actionAdapter
    implements java.awt.event.ActionListener {
  OPCLPPanel adaptee;

  OPCLPPanel_jBRead_actionAdapter(OPCLPPanel adaptee) {
    this.adaptee = adaptee;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    adaptee.jBRead_actionPerformed(e);
  }
}
