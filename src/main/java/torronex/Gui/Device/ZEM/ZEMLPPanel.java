/*
 * Panel that shows a ZEM device's load profile in a table, with a date field for the start time
 * and a read button. The read button registers this panel as the device's write and error listener
 * and asks the device to read from the chosen time. When the device reports change type 1,
 * createTable rebuilds the table from the device's data. Device messages go to an info panel in
 * the lower part of a vertical split pane. The three-argument constructor only stores references,
 * so initComponents must run before the panel is shown, and removeListener undoes its
 * registration.
 */
package torronex.Gui.Device.ZEM;

import torronex.Device.ZEM.ZEMData;
import torronex.Device.ZEM.ZEMDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.ILon.LPTable;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.text.DateFormatter;

//*****************************************************************************
public class ZEMLPPanel extends DeviceSubPanel implements ErrorListener, WriteListener, ReceiveListener,
    DataChangeListener {
    private JInfoPanel infoPanel;
	MainFrame frame = null;
	ZEMDevice device = null;
	JScrollPane jScrollPane1 = new JScrollPane();
	/**
	 * Replaced in initComponents by an LPTable created with true before the layout is built.
	 */
	LPTable jTableLP = new LPTable();
	JButton jBRead = new JButton();
	ArrayList<ZEMData> list = new ArrayList<ZEMData>();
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
	/**
	 * Replaced in initComponents by a field that parses and shows day.month.year hours:minutes.
	 */
	JFormattedTextField jFTFrom = new JFormattedTextField();
	JLabel jLabel1 = new JLabel();
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.ZEM.Res");
	/**
	 * When false, write drops text whose source is an IPortReader; other sources are always shown.
	 */
	public boolean readBlock = false;

	//***************************************************************************
	public ZEMLPPanel() {
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	//***************************************************************************
	public ZEMLPPanel(MainFrame frame, BasicMainPanel panel, ZEMDevice device) {
		// Builds no components; until initComponents runs, infoPanel is null and write only prints
		// the resulting exception.
		super(frame, panel, device);
		this.device = device;
	}

	//***************************************************************************
	public void initComponents() {
		// The replacement components must exist before jbInit, because jbInit adds whatever the
		// fields hold at that moment to the containers.
		jTableLP = new LPTable(true);
		device = (ZEMDevice) device;
		DateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		DateFormatter df = new DateFormatter(format);
		jFTFrom = new JFormattedTextField(df);
		try {
			jbInit();
			// Runs after jbInit so the time is set on the formatted field that is actually on
			// screen.
			initTime();
			// Registered last, so if jbInit or initTime throws, the panel does not receive device
			// changes.
			device.addChangeListener(this);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

    //***************************************************************************
	public String getPanelName() {
		return res.getString("lastprofil");
	}

	//***************************************************************************
	public void initTime() {
		// Sets the start time to midnight at the start of yesterday, e.g. running today at 14:37
		// gives yesterday 00:00.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.add(Calendar.DAY_OF_YEAR, -1);
		jFTFrom.setValue(c.getTime());
		// Pairs with setValue(1000) in createTable, which moves the scroll bar toward its bottom
		// end.
		jScrollPane1.getVerticalScrollBar().setMaximum(1000);
		this.validate();
	}

	//***************************************************************************
	public void init() {
	}

	//***************************************************************************
	public void save() {
	}

	//***************************************************************************
	public void removeListener() {
		// Null only when the no-argument constructor was used.
		if (device != null) {
		  device.removeChangeListener(this);
		}
	}

	//***************************************************************************
	public void dataChanged(Object source, int type) {
		init();
		// Every change type reactivates the main panel; only type 1 also rebuilds the table.
		panel.setActive();
		// type 1: load profile data changed
		if (type == 1) {
			createTable();
		}
	}
	
	//***************************************************************************
	protected void createTable() {
	  // The model copies this list, so later changes to the device's data show only after the next
	  // type 1 event rebuilds the model.
	  list = device.zemData();
	  model = new LPTableModel(list);
	  // The table is invalidated, given the new model, resized by column and validated again so
	  // the layout follows the new content.
	  jTableLP.invalidate();
	  jTableLP.setModel(model);
	  jTableLP.initColumnSizes();
	  jTableLP.validate();
	  // Re-enables reading, which jBRead_actionPerformed turned off through the main panel.
	  jBRead.setEnabled(true);
    jScrollPane1.getVerticalScrollBar().setValue(1000);
	}

	//***************************************************************************
	protected void createEmtyTable() {
	  // Same steps as createTable but with an empty list, leaving a table with the column headers
	  // and no rows.
	  list = new ArrayList<ZEMData>();
    model = new LPTableModel(list);
    jTableLP.invalidate();
    jTableLP.setModel(model);
    jTableLP.initColumnSizes();
    jTableLP.validate();
    jBRead.setEnabled(true);
    jScrollPane1.getVerticalScrollBar().setValue(1000);
	}
	
	//***************************************************************************
	public void receive(byte[] data) {
		// The bytes are decoded with the platform's default charset.
		write(this, new String(data));
	}

	//***************************************************************************
	public void writeError(Object source, int type, String text) {
		// Error messages are shown as the type number, a space, the text and a line break.
		write(this, type + " " + text + "\r\n");
	}

	//***************************************************************************
	public void write(Object source, String s) {
		if (readBlock || !(source instanceof IPortReader)) {
			try {
				infoPanel.write(s);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	//***************************************************************************
	public void setInActive() {
		jBRead.setEnabled(false);
	}

	//***************************************************************************
	public void setActive() {
		jBRead.setEnabled(true);
	}

	//***************************************************************************
	private void jbInit() throws Exception {
		this.setLayout(borderLayout4);
		// jPanel1 uses no layout manager, so these bounds place the controls at fixed pixel
		// positions.
		jBRead.setBounds(new Rectangle(197, 6, 121, 19));
		jBRead.setText(res.getString("lesen"));
		jBRead.addActionListener(new ZEMLPPanel_jBRead_actionAdapter(this));
		jPanel1.setLayout(null);
		jPanel1.setBorder(BorderFactory.createEtchedBorder());
		// In BorderLayout.NORTH only the preferred height of 30 counts; the width is stretched to
		// the panel.
		jPanel1.setPreferredSize(new Dimension(1, 30));
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setLayout(borderLayout1);
		jPanel3.setLayout(borderLayout2);
		jPanel4.setLayout(borderLayout3);
		jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		this.addComponentListener(new ZEMLPPanel_this_componentAdapter(this));
		jLabel1.setText(res.getString("ab"));
		jLabel1.setBounds(new Rectangle(29, 8, 32, 14));
		jFTFrom.setBounds(new Rectangle(67, 6, 105, 18));
		jPanel4.add(jPanel1, BorderLayout.NORTH);
		jPanel2.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(jTableLP, null);
		this.add(jSplitPane1, BorderLayout.CENTER);
		// The split pane holds the info panel at the bottom and the table panel at the top.
		jSplitPane1.add(jPanel3, JSplitPane.BOTTOM);

    infoPanel = JInfoPanel.create();
    jPanel3.add(infoPanel, BorderLayout.CENTER);
    
		jSplitPane1.add(jPanel4, JSplitPane.TOP);
		jPanel4.add(jPanel2, BorderLayout.CENTER);
		jPanel1.add(jBRead, null);
		jPanel1.add(jFTFrom, null);
		jPanel1.add(jLabel1, null);
		// Initial divider at 400 pixels; the first resize replaces it with a proportional
		// position.
		jSplitPane1.setDividerLocation(400);
	}

	//***************************************************************************
	public void jBRead_actionPerformed(ActionEvent e) {
		model = null;
		Date d = null;
		// The start time comes from the formatted field's current value and is passed to the
		// device in milliseconds.
		d = (Date) jFTFrom.getValue();
		long from = d.getTime();
		// The listeners are set before readLP so messages produced during the read reach this
		// panel's info area.
		device.setWriteListener(this);
		device.setErrorListener(this);
		device.readLP(from);
		panel.setInActive();
	}

	public void this_componentResized(ComponentEvent e) {
		// Keeps the table area at 80 percent of the height, e.g. a 500 pixel tall pane gets its
		// divider at about 400.
		jSplitPane1.setDividerLocation(.8);
	}

}

/**
 * Forwards read button clicks to jBRead_actionPerformed.
 */
class ZEMLPPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
  private ZEMLPPanel adaptee;

  ZEMLPPanel_jBRead_actionAdapter(ZEMLPPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(java.awt.event.ActionEvent e) {
    adaptee.jBRead_actionPerformed(e);
  }
}

/**
 * Forwards resize events so the split pane divider follows the panel's size.
 */
class ZEMLPPanel_this_componentAdapter extends java.awt.event.ComponentAdapter {
  private ZEMLPPanel adaptee;

  ZEMLPPanel_this_componentAdapter(ZEMLPPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void componentResized(java.awt.event.ComponentEvent e) {
    adaptee.this_componentResized(e);
  }
}
