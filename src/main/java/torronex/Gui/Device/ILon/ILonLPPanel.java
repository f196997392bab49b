/*
 * Panel that lets the user pick a time range, reads a load profile for it from an ILonDevice, and
 * shows the result in an LPTable above a JInfoPanel message area. The read button passes the range
 * to device.readLP with this panel as write and error listener, then disables the main panel. When
 * the device later calls dataChanged, the main panel is re-enabled, and for change types 10 and 14
 * the table is rebuilt from device.getLogData(). initComponents must run before use, since it
 * builds the components, sets the default range and registers the change listener that
 * removeListener drops.
 */
package torronex.Gui.Device.ILon;

import torronex.DataRow;
import torronex.Device.ILon.ILonDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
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

public class ILonLPPanel extends DeviceSubPanel
implements ErrorListener, WriteListener, ReceiveListener, DataChangeListener{
  private JInfoPanel infoPanel;
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.ILon.Res");

  MainFrame frame = null;
  ILonDevice device = null;
  JScrollPane jScrollPane1 = new JScrollPane();
  LPTable jTableLP = new LPTable();
  JButton jBRead = new JButton();
  ArrayList<DataRow> list = new ArrayList<DataRow>();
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
  JFormattedTextField jFTFrom = new JFormattedTextField();
  JLabel jLabel1 = new JLabel();

  public ILonLPPanel() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public ILonLPPanel(MainFrame frame, BasicMainPanel panel, ILonDevice device){
  	super(frame, panel, device);
  	this.device = device;
  }
  
  public void initComponents(){
  	// The table and date fields are replaced before jbInit because jbInit adds the current field
  	// objects to the layout; replacing them afterwards would leave the old components on screen.
  	jTableLP = new LPTable(true);
  	
	  // Both fields share one formatter, so their values are Date objects that
	  // jBRead_actionPerformed can cast directly.
	  DateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	  DateFormatter df = new DateFormatter(format);
	  jFTFrom = new JFormattedTextField(df);
	  jFTTill = new JFormattedTextField(df);

  	try {
      this.jbInit();
      this.initTime();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    // This registration is undone by removeListener.
    device.addChangeListener(this);
  }
  
  public String getPanelName(){
  	return res.getString("lastprofil");
  }
  
  /**
   * Sets the default range from midnight of the previous day to now with seconds cleared; at
   * 14:37:22 the range is 00:00 yesterday to 14:37 today.
   */
  public void initTime(){
  	Calendar c = Calendar.getInstance();
  	c.set(Calendar.SECOND, 0);
  	c.set(Calendar.MINUTE,0);
  	c.set(Calendar.HOUR_OF_DAY,0);
  	c.add(Calendar.DAY_OF_YEAR,-1);
  	jFTFrom.setValue(c.getTime());
  	c.setTimeInMillis(System.currentTimeMillis());
  	c.set(Calendar.SECOND, 0);
  	jFTTill.setValue(c.getTime());
  	jScrollPane1.getVerticalScrollBar().setMaximum(1000);
  	this.validate();
  }
  
	public void init() {	
	}
	
	public void save() {
	}

	public void removeListener() {
		if(device != null)device.removeChangeListener(this);
	}

	/**
	 * Any device change re-enables the main panel that jBRead_actionPerformed disabled, but only
	 * types 10 and 14 rebuild the table.
	 */
	public void dataChanged(Object source, int type) {
		this.init();
		panel.setActive();
		if(type == 10 || type == 14){
			this.createTable();
		}
	}

  // Table

	protected void createTable() {
		model = new LPTableModel(device.getLogData());
		jTableLP.invalidate();
		jTableLP.setModel(model);
		jTableLP.initColumnSizes();
		jTableLP.validate();
		jBRead.setEnabled(true);
		// Moves the view toward the end of the table, where sortByTime places the latest rows.
		jScrollPane1.getVerticalScrollBar().setValue(1000);
	}
	
	protected void createEmtyTable(){
		model = new LPTableModel(device.getLogData());
		jTableLP.invalidate();
		jTableLP.setModel(model);
		jTableLP.initColumnSizes();
		jTableLP.validate();
		jBRead.setEnabled(true);
		jScrollPane1.getVerticalScrollBar().setValue(1000);		
	}

	public void receive(byte[] data) {
		this.write(this, new String(data));
	}

	public void writeError(Object source, int type, String text) {
		this.write(this, "" + type + " " + text + "\r\n");
	}

	/**
	 * Text from an IPortReader source appears only while readBlock is true; text from other
	 * sources is always shown.
	 */
	public void write(Object source, String s) {
		if(readBlock || !(source instanceof IPortReader))infoPanel.write(s);
	}
	
	public void setInActive(){
		jBRead.setEnabled(false);
	}
	
	public void setActive(){
		jBRead.setEnabled(true);
	}
	
	// End Table

	// Component initialization
	  JFormattedTextField jFTTill = new JFormattedTextField();
	  public boolean readBlock = false;
	  JLabel jLabel2 = new JLabel();
	  
	  /**
	   * jPanel1 uses absolute bounds for the range fields and button. The split pane puts the
	   * table area on top and the info panel below.
	   */
	  private void jbInit() throws Exception {
	    this.setLayout(borderLayout4);
	    jBRead.setBounds(new Rectangle(375, 6, 121, 19));
	    jBRead.setText(res.getString("lesen"));
	    jBRead.addActionListener(new ILonLPPanel_jBRead_actionAdapter(this));
	    jPanel1.setLayout(null);
	    jPanel1.setBorder(BorderFactory.createEtchedBorder());
	    jPanel1.setMinimumSize(new Dimension(1, 30));
	    jPanel1.setPreferredSize(new Dimension(1, 30));
	    jPanel2.setBorder(BorderFactory.createEtchedBorder());
	    jPanel2.setLayout(borderLayout1);
	    jPanel3.setLayout(borderLayout2);
	    jPanel4.setLayout(borderLayout3);
	    jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
	    this.addComponentListener(new ILonLPPanel_this_componentAdapter(this));
	    jLabel1.setText(res.getString("ab_"));
	    jLabel1.setBounds(new Rectangle(26, 8, 30, 14));
	    jLabel2.setText(res.getString("bis_"));
	    jLabel2.setBounds(new Rectangle(185, 8, 28, 15));
	    jFTTill.setBounds(new Rectangle(221, 7, 122, 17));
	    jFTFrom.setBounds(new Rectangle(67, 6, 105, 18));
	    jPanel4.add(jPanel1, BorderLayout.NORTH);
	    jPanel2.add(jScrollPane1,  BorderLayout.CENTER);
	    jScrollPane1.getViewport().add(jTableLP, null);
	    this.add(jSplitPane1, BorderLayout.CENTER);
	    jSplitPane1.add(jPanel3, JSplitPane.BOTTOM);
	    infoPanel = JInfoPanel.create();
	    jPanel3.add(infoPanel, BorderLayout.CENTER);
	    jSplitPane1.add(jPanel4, JSplitPane.TOP);
	    jPanel4.add(jPanel2, BorderLayout.CENTER);
	    jPanel1.add(jFTFrom, null);
	    jPanel1.add(jLabel1, null);
	    jPanel1.add(jBRead, null);
	    jPanel1.add(jFTTill, null);
	    jPanel1.add(jLabel2, null);
	    // The fixed 400-pixel divider is replaced by the 80 percent ratio in this_componentResized
	    // once the panel is resized.
	    jSplitPane1.setDividerLocation(400);
	  }

	/**
	 * Both fields must hold a value, since each Date is dereferenced without a check.
	 */
	public void jBRead_actionPerformed(ActionEvent e) {
		model = null;
		Date d = null;
		d = (Date) jFTFrom.getValue();
		long from = d.getTime();
		d = (Date)jFTTill.getValue();
		long till = d.getTime();
		// The listeners are set before readLP so that messages from the read reach this panel's
		// info area.
		device.setWriteListener(this);
		device.setErrorListener(this);
		device.readLP(from, till);
		// The main panel stays disabled until the device reports a change through dataChanged.
		panel.setInActive();
	}

	public void this_componentResized(ComponentEvent e) {
		jSplitPane1.setDividerLocation(0.8);
	}

}
