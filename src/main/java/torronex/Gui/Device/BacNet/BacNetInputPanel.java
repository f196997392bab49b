/*
 * Input panel for a BACnet device that supplies its sub-panels. It always includes a data panel,
 * and adds a job panel when the database is active and the device's database entry has a job at
 * index 0. The database state is read once, when the panel is constructed.
 */
package torronex.Gui.Device.BacNet;

import torronex.Device.BacNet.BacNetDevice;
import torronex.Device.Common.DBHandler;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

public class BacNetInputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = 8240706127378001384L;
	BorderLayout borderLayout1 = new BorderLayout();
	BacNetDevice device = null;
	JobInputPanel jobInputPanel = null;
	boolean dbActive = false;
  
	public BacNetInputPanel() {
	  try {
		  jbInit();
	  }
	  catch(Exception e) {
		  e.printStackTrace();
	  }
	}
  
	public BacNetInputPanel( MainFrame frame,BasicMainPanel panel, BacNetDevice device ) {
		super( frame, panel, device ); 
		this.device = device;
		// Read only here, so a database that becomes active later does not add the job panel.
		dbActive = DBHandler.getDefault().isActive();
	}

	public void connectionWasClosed() {
	}

  /**
   * Jedem Drop-Panel wird ein SubPanel uebergeben.
   */  
  public ArrayList<DeviceSubPanel> subPanels() {
	  // The list is built on the first call and cached, so the set of sub-panels is fixed from
	  // then on.
	  if( subPanels == null ) {
		  subPanels = new ArrayList<DeviceSubPanel>();
		  subPanels.add(new BacNetDataPanel(frame, panel, device));
		  try { 
			  // An exception during the database lookup is only printed; the data panel is still
			  // returned.
			  if(dbActive && device.getDBDevice()!=null && device.getDBDevice().getJob(0) != null) {
				  jobInputPanel = new JobInputPanel(frame, device.getDBDevice());
				  subPanels.add( jobInputPanel );
			  }
		  }
		  catch(Exception e) {
			  e.printStackTrace();
		  }
	  }
	  return subPanels;
  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
  }
}
