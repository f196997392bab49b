/*
 * Shows the diagnostic state of an MSL3 device as an HTML table in a read-only editor pane, with
 * one button to read it from the device and one to clear the device state. A read builds a list of
 * readers and hands it to BasicReader.startReader, with this panel as the error, write and ready
 * listener. The device then calls dataChanged, and notification type 11180 makes init rebuild the
 * HTML. With the device constructor, initComponents must run before use, and removeListener
 * detaches the panel again.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.DeviceState;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3DiagReader;
import torronex.Device.MSL3.Reader.MSL3MBusParaReader;
import torronex.Device.MSL3.Reader.MSL3SpecialDataReader;
import torronex.Device.MSL3.Writer.MSL3DeviceStateWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Main;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MSL3DiagPanel extends DeviceSubPanel implements ErrorListener,WriteListener,DataChangeListener, ReadyListener{
  /**
   * Uses the same resource bundle as MSL3InputPanel, so all MSL3 panels draw on one set of
   * localized texts.
   */
  static ResourceBundle res=MSL3InputPanel.res;
  MainFrame frame=null;
  MSL3Device device=null;
  JButton jBRead = new JButton();
  JPanel jPanel3 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  /**
   * Set to true by dataChanged as soon as any device notification arrives.
   */
  boolean hasRead=false;
  JPanel jPanel1 = new JPanel();
  private JInfoPanel infoPanel;
  JScrollPane jScrollPane1 = new JScrollPane();
  JEditorPane jEditor = new JEditorPane();
  JButton jBDelDeviceState = new JButton();
  GridBagLayout gridBagLayout2 = new GridBagLayout();

  /**
   * Lays out the components at once with no device attached; methods that touch device need the
   * other constructor.
   */
  public MSL3DiagPanel() {
    try {
      jbInit();
    }catch(Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Builds no UI; initComponents must be called afterwards, and it also registers this panel as a
   * change listener on the device.
   */
  public MSL3DiagPanel(MainFrame frame,BasicMainPanel panel,MSL3Device device) {
    super(frame, panel,device);
    this.device=device;
  }
  public void initComponents(){
    try {
    	// The HTML content type is set before jbInit, so the markup that init writes renders as a
    	// table and not as raw text.
    	jEditor.setEditable(false);
    	jEditor.setContentType("text/html");
      jbInit();
    }catch(Exception e) {
      e.printStackTrace();
    }
    // Registered only after the layout exists, because a notification can reach init, which writes
    // into jEditor.
    device.addChangeListener(this);
  }
  public String getPanelName(){
    return res.getString("diagnose");
  }
  /**
   * The device state value chooses the view: positive gives the error-flag table from
   * getDeviceTable, zero gives the slave data table with an OK or NOT OK verdict, and a negative
   * value leaves the editor text unchanged.
   */
  public synchronized void init() {
    invalidate();
    if(device.getDeviceState().getValue()>0) {
    	String tab = getDeviceTable();
    	jEditor.setText("<HTML><BODY>"+tab+"</BODY></HTML>");
    } else if(device.getDeviceState().getValue()==0) {
    	String txt = "<HTML><BODY><TABLE>";
				// The serial variant adds the slave id, the modem connection and three extern
				// values; the Modbus TCP branch shows only state, type, build and the MBus
				// settings.
				if(!device.isModbusTCP()){
	    		txt +="<TR><TD>SlaveID</TD><TD>"+device.getSlaveData().getSlaveID()+"</TD></TR>";
	    		txt +="<TR><TD>State</TD><TD>"+device.getSlaveData().getState()+"</TD></TR>";
	    		txt +="<TR><TD>Device type</TD><TD>"+getDeviceType(device.getSlaveData().getDeviceType())+"</TD></TR>";
	    		txt +="<TR><TD>Build</TD><TD>"+Toolbox.nvl(device.getSlaveData().getVersion())+"</TD></TR>";
					txt +="<TR><TD>"+res.getString("verbindung")+"</TD><TD>"+device.getDeviceInfo().getModem()+"</TD></TR>";
					// Indices 0 to 2 are shown as 1 to 3, each value followed by its hex form in
					// brackets.
					for(int i=0;i<3;i++) {
						txt +="<TR><TD>"+res.getString("extern")+" "+(i+1)+"</TD><TD>"+device.getDeviceInfo().getExtern(i)+"  ("+device.getDeviceInfo().getExternHEX(i)+")</TD></TR>";
					}
					txt +="<TR><TD>MBus Baud</TD><TD>"+device.getLastMBusBaud()+"</TD></TR>";
					txt +="<TR><TD>MBus Parity</TD><TD>"+device.getLastMBusParity()+"</TD></TR>";
					txt +="</TABLE>";
					// The verdict depends only on the slave state: 0 gives a green OK, and any
					// other value gives a red NOT OK.
					if(device.getSlaveData().getState()==0) 
		    		txt +="<FONT COLOR=GREEN>OK</FONT>";
					else 
		    		txt +="<FONT COLOR=RED>NOT OK</FONT>";
	    	} else { // ModbusTCP
	    		txt +="<TR><TD>State</TD><TD>"+device.getSlaveData().getState()+"</TD></TR>";
	    		txt +="<TR><TD>Device type</TD><TD>"+device.getSlaveData().getDeviceType()+"</TD></TR>";
	    		txt +="<TR><TD>Build</TD><TD>"+device.getSlaveData().getVersion()+"</TD></TR>";
					txt +="<TR><TD>MBus Baud</TD><TD>"+device.getLastMBusBaud()+"</TD></TR>";
					txt +="<TR><TD>MBus Parity</TD><TD>"+device.getLastMBusParity()+"</TD></TR>";
					txt +="</TABLE>";
					if(device.getSlaveData().getState()==0) 
		    		txt +="<FONT COLOR=GREEN>OK</FONT>";
					else 
		    		txt +="<FONT COLOR=RED>NOT OK</FONT>";
	    	}
				txt +="</BODY></HTML>";
	    	jEditor.setText(txt);    	
    }
    validate();
  }

		/**
		 * Starts from Toolbox.nvl(t) and replaces it with a fixed label for application types 26
		 * and 27; the condition groups as (non-empty and type 26) or type 27, so type 27 gets the
		 * label even when t is empty.
		 */
		public String getDeviceType(String t) {
			String ret=Toolbox.nvl(t);
    	if(ret.length()>0 && Main.getType()==26 || Main.getType()==27)
    		ret="SMARTLOGGER GMC";
			return ret;
		}
		/**
		 * Bordered table with the three DeviceState error flags, then the slave rows (serial
		 * only), then the MBus baud and parity, which are always shown.
		 */
		public String getDeviceTable(){
			DeviceState ds=device.getDeviceState();
			String ret="<TABLE BORDER=1>";
			ret +="<TR><TD>"+res.getString("externe_relais_fehler")+"</TD><TD>"+ds.isExtRelaisFehler()+"</TD></TR>";
			ret +="<TR><TD>"+res.getString("hardwareuhr_fehler")+"</TD><TD>"+ds.isHwUhrFehler()+"</TD></TR>";
			ret +="<TR><TD>"+res.getString("spi_fehler")+"</TD><TD>"+ds.isSpiFehler()+"</TD></TR>";
			if(!device.isModbusTCP()){
	    		ret +="<TR><TD>SlaveID</TD><TD>"+device.getSlaveData().getSlaveID()+"</TD></TR>";
	    		ret +="<TR><TD>State</TD><TD>"+device.getSlaveData().getState()+"</TD></TR>";
	    		ret +="<TR><TD>Device type</TD><TD>"+getDeviceType(device.getSlaveData().getDeviceType())+"</TD></TR>";
	    		ret +="<TR><TD>Build</TD><TD>"+device.getSlaveData().getVersion()+"</TD></TR>";
	    	}
	    ret +="<TR><TD>MBus Baud</TD><TD>"+device.getLastMBusBaud()+"</TD></TR>";
	    ret +="<TR><TD>MBus Parity</TD><TD>"+device.getLastMBusParity()+"</TD></TR>";
			ret +="</TABLE>";
			return ret;
		}
		/**
		 * Maps bit i of the low 16 bits to ret[i]; for example state 5 gives ret[0] and ret[2]
		 * true and all others false, and bits above 15 are ignored.
		 */
		public boolean[] readFlags(int state){
			boolean[] ret=new boolean[16];
			for(int i=0; i<16;i++){
				if((state & (1 << i))>0)
					ret[i]=true;
				else
					ret[i]=false;
			}
			return ret;
		}
  public void save() {
  }
  public void removeListener(){
    if(device!=null) device.removeChangeListener(this);
  }
  /**
   * Any notification re-enables the read button, but only type 11180 rebuilds the view.
   */
  public void dataChanged(Object o,int type){
    if(type==11180) init();
    jBRead.setEnabled(true);
    hasRead=true;
  }
  /**
   * The bytes are decoded with the platform default charset.
   */
  public void receive(byte[] s){
    write(this,new String(s));
  }
  /**
   * Passes the original source on, so errors that come from an IPortReader are filtered out by
   * write.
   */
  public void writeError(Object o,int u,String s) {
    write(o,u+" "+s);
  }
  /**
   * Text whose source is an IPortReader is dropped, so only panel-level messages reach the info
   * panel.
   */
  public void write(Object o,String s){
    if (!(o instanceof IPortReader))
      infoPanel.write(s);
  }
  /**
   * Disables both buttons so that no second read or clear can start while one is running.
   */
  public void setInActive(){
    jBRead.setEnabled(false);
    jBDelDeviceState.setEnabled(false);
  }
  public void setActive(){
    jBRead.setEnabled(true);
    jBDelDeviceState.setEnabled(true);
  }
  private void jbInit() throws Exception {
    this.setLayout(borderLayout2);

    jBRead.setText(res.getString("lesen"));
    jBRead.addActionListener(new MSL3DiagPanel_jBRead_actionAdapter(this));
    jPanel3.setLayout(gridBagLayout2);
    this.setMinimumSize(new Dimension(200, 209));
    jPanel3.setPreferredSize(new Dimension(400, 300));
    jPanel1.setPreferredSize(new Dimension(0, 120));
    jPanel1.setLayout(new BorderLayout());
    jPanel1.setBounds(new Rectangle(156, 257, 10, 10));
    jBDelDeviceState.setText(res.getString("geraetestatus_loeschen"));
    jBDelDeviceState.addActionListener(new MSL3DiagPanel_jBDelDeviceState_actionAdapter(this));
    jScrollPane1.getViewport().add(jEditor);
		this.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(getInfoPanel(), BorderLayout.CENTER);
    this.add(jPanel3);
    // The scroll pane spans both columns and takes all extra space; the ipady of 189 adds height
    // to the editor.
    jPanel3.add(jScrollPane1, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(19, 7, 0, 4), 0, 189));
    // Row 1 holds the clear button in column 0 and the read button in column 1.
    jPanel3.add(jBDelDeviceState, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 16, 38, 0), 83, -3));
    jPanel3.add(jBRead, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(13, 39, 38, 88), 53, -4));
  }

  /**
   * Reader order: special data (serial only), then the MBus parameters, then diagnostics; the main
   * panel stays disabled until isReady turns it back on.
   */
  public void jBRead_actionPerformed(ActionEvent e) {
    panel.setInActive();
    ArrayList<BasicReader> readers=new ArrayList<BasicReader>();
    if(!device.isModbusTCP()){
    	MSL3SpecialDataReader sdr=new MSL3SpecialDataReader(device);
    	readers.add(sdr);
    }
    MSL3MBusParaReader mbr=new MSL3MBusParaReader(device);
    readers.add(mbr);
		MSL3DiagReader dr=new MSL3DiagReader(device);
    readers.add(dr);
    BasicReader.startReader(this,this,this,readers);
  }

  public void jBDelDeviceState_actionPerformed(ActionEvent e) {
    panel.setInActive();
    // The state is zeroed locally first, so the writer sends the cleared value to the device.
    device.getDeviceState().setValue(0);
    MSL3DeviceStateWriter dsw=new MSL3DeviceStateWriter(device);
    BasicReader.startReader(this,this,this,dsw);
  }

  /**
   * Created lazily once; later calls return the same instance.
   */
  protected JInfoPanel getInfoPanel(){
    if (infoPanel==null){
      infoPanel=JInfoPanel.create();
      infoPanel.setPreferredSize(new Dimension(0,120));
    }
    return infoPanel;
  }
  /**
   * Called after the started readers or writer have finished, and re-enables the main panel.
   */
  public void isReady(Object o) throws Exception {
    panel.setActive();
  }
}

/**
 * Forwards the read button's action events to the panel.
 */
class MSL3DiagPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
  MSL3DiagPanel adaptee;

  MSL3DiagPanel_jBRead_actionAdapter(MSL3DiagPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBRead_actionPerformed(e);
  }
}

class MSL3DiagPanel_jBDelDeviceState_actionAdapter implements java.awt.event.ActionListener {
  MSL3DiagPanel adaptee;

  MSL3DiagPanel_jBDelDeviceState_actionAdapter(MSL3DiagPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBDelDeviceState_actionPerformed(e);
  }
}
