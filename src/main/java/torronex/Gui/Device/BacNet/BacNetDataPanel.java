/*
 * Shows the channels of one selected BACnet remote device in a table and starts reading them from
 * the "Lesen" button. initComponents builds the layout, fills the remote-device combo box, binds a
 * table model to the current remote device, and then registers the panel as a change listener on
 * the device. A read makes this panel the device's write and error listener, so messages and
 * errors go to the info panel. dataChanged, called by the device, rebuilds the combo box or the
 * table model and then clears both listeners again.
 */
package torronex.Gui.Device.BacNet;

import torronex.Device.BacNet.BacNetDevice;
import torronex.Device.BacNet.BacNetRemoteDevice;
import torronex.Device.BacNet.Reader.BacNetChannelReader;
import torronex.Device.BacNet.Reader.BacNetDeviceReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.IHasTable;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.SaveableJTable;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.WriteListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JScrollPane;

public class BacNetDataPanel extends DeviceSubPanel 
                                     implements IHasTable, ErrorListener, WriteListener, ReceiveListener, DataChangeListener {

  private JInfoPanel infoPanel;
  MainFrame frame = null;
  BacNetDevice device = null;
  /**
   * Remote device whose channels the table shows; it is set by init or by a read and stays null
   * while the device has no remote devices.
   */
  BacNetRemoteDevice bacNetRemoteDevice = null;
  JScrollPane jScrollPane1 = new JScrollPane();
  BacNetDataTable jTable1 = new BacNetDataTable(true);
  JButton jBRead = new JButton();
  BacNetDataTableModel model = null;

  BacNetDeviceReader bacNetDeviceReader = null;
  BacNetChannelReader bacNetChannelReader = null;
  
  public BacNetDataPanel() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
	/**
	 * The UI is not built here: initComponents must be called before the panel is shown, and
	 * device must not be null because initComponents and init use it.
	 */
	public BacNetDataPanel( MainFrame frame,BasicMainPanel panel, BacNetDevice device ) {
		super(frame, panel, device); 
    this.device = device;
	}

	public void initComponents() {
    try {
      jbInit();
      // init runs before the model is built so the model gets the first remote device instead of
      // null on the first display.
      init();
      getSelectRemoteDevice().init(device);
      model = new BacNetDataTableModel(bacNetRemoteDevice);
      jTable1.setModel(model);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    // This sits after the try block, so the panel is registered even when building the components
    // threw.
    device.addChangeListener(this);
	}

  public String getPanelName() {
    return "Daten";
  }
  
  public void init() {
    // The remote device chosen for the last read is kept; before the first read the first remote
    // device is taken. With none it stays null, and the model then shows an empty table.
    if(bacNetRemoteDevice==null && device.bacNetRemoteDevices().size()>0) {
      bacNetRemoteDevice = device.bacNetRemoteDevices().get(0);
    }
    jScrollPane1.getVerticalScrollBar().setMaximum(1000);
    validate();
  }
  

  public void save() {
  }
  
  public void removeListener() {
    if( device != null )
      device.removeChangeListener(this);
  }

  /**
   * init runs first so that a remote device appearing for the first time is picked up before a
   * CHANGE_CHANNEL rebuilds the model. Aspects other than the two handled here only refresh state
   * and clear the listeners.
   */
  public void dataChanged(Object src, int aspect) {  
    init();
    panel.setActive();
    if( aspect == BacNetDevice.CHANGE_REMOTE_DEVICE ) {
      getSelectRemoteDevice().init(device);
    }
    else if( aspect == BacNetDevice.CHANGE_CHANNEL ) {
      model = new BacNetDataTableModel(bacNetRemoteDevice);
      jTable1.invalidate();
      jTable1.setModel(model);
      jTable1.validate();
      // Re-enables the button that jBRead_actionPerformed disabled when it started the read.
      jBRead.setEnabled(true);
    }
    // Clearing both listeners ends the read started by jBRead_actionPerformed, so later device
    // messages no longer reach the info panel.
    device.setWriteListener(null);
    device.setErrorListener(null);
  }

  /**
   * The received bytes are shown as text decoded with the platform default charset.
   */
  public void receive(byte[] b) {
    write(this, new String(b));
  }

  /**
   * For example, errno 5 with "timeout" appears as "5 timeout" in the info panel.
   */
  public void writeError(Object src, int errno, String error) {
    write(this, errno+" "+error);
  }

  public void write(Object src, String s) {
    try {
      getInfoPanel().write(s);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  
  public void setInActive() {
    jBRead.setEnabled(false);
  }
  
  public void setActive() {
    jBRead.setEnabled(true);
  }

  private void jbInit() throws Exception {
    // With the null layout every child needs explicit bounds; the info panel and the combo box set
    // their own bounds in their lazy getters.
    this.setLayout(null);
    jBRead.setBounds(new Rectangle(290, 23, 121, 19));
    jBRead.setText("Lesen");
    jBRead.addActionListener(new EHZVLPanel_jBRead_actionAdapter(this));
    jScrollPane1.setBounds(new Rectangle(8, 58, 729, 259));
    jScrollPane1.setViewportView(jTable1);
    this.add(jBRead, null);
    this.add(jScrollPane1, null);
    add(getInfoPanel());
    add(getSelectRemoteDevice());
  }
  
  /**
   * When no remote device is selected, the remote devices are read first and the first one found
   * is used; its channels are then read on a separate thread without waiting. The button stays
   * disabled until setActive or a CHANGE_CHANNEL change enables it again.
   */
  public void jBRead_actionPerformed(ActionEvent e) {
    device.setWriteListener( this );
    device.setErrorListener( this );
    jBRead.setEnabled(false);
    
    bacNetRemoteDevice = getSelectRemoteDevice().getSelected();
    
    // getSelected returns null when the combo box holds no remote devices, including when it shows
    // only the placeholder entry.
    if( bacNetRemoteDevice==null ) {
      bacNetDeviceReader = new BacNetDeviceReader(device);
      bacNetDeviceReader.start();
      try {
        // The calling thread waits at most 3000 ms. If the reader has found nothing by then, the
        // list is still empty and no channel read starts.
        bacNetDeviceReader.join( 3000 );
        if(device.bacNetRemoteDevices().size()>0) {
          bacNetRemoteDevice = device.bacNetRemoteDevices().get(0);
        }
      } 
      catch (Exception e1) {
        e1.printStackTrace();
      }
    }

    if(bacNetRemoteDevice!=null) {
      bacNetChannelReader = new BacNetChannelReader(bacNetRemoteDevice);
      bacNetChannelReader.start();
    }
  }

  public SaveableJTable getSaveableJTable() {
    return jTable1;
  }
  
  /**
   * Created once, so jbInit and later writes all use the same info panel.
   */
  protected JInfoPanel getInfoPanel() {
    if( infoPanel == null ) {
      infoPanel = JInfoPanel.create();
      infoPanel.setBounds(7, 334, 560, 112);
    }
    return infoPanel;
  }

private SelectRemoteDevice selectRemoteDevice;

/**
 * Created once, so the instance added in jbInit is the one that init and getSelected later use.
 */
protected SelectRemoteDevice getSelectRemoteDevice() {
	if( selectRemoteDevice == null ) {
		selectRemoteDevice = new SelectRemoteDevice();
		selectRemoteDevice.setBounds(10, 22, 254, 20);
	}
	return selectRemoteDevice;
}
  
}
