/*
 * Device input panel for an ILonDevice that supplies the tabs shown for that device. The tab list
 * is built on the first call to subPanels and then reused. It always holds a data panel and a
 * load-profile panel. A job panel is added only when the database was active at construction and
 * the device has a database entry with a job at index 0.
 */
package torronex.Gui.Device.ILon;

import torronex.Device.Common.DBHandler;
import torronex.Device.ILon.ILonDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

public class ILonInputPanel extends DeviceInputPanel {

	/** serialVersionUID*/
	private static final long serialVersionUID = 7416269205497723245L;
	
	BorderLayout borderLayout1 = new BorderLayout();
	ILonDevice device = null;
	JobInputPanel jobInputPanel = null;
	
	/**
	 * Gibt an, ob die Datanbank geladen ist
	 */
	boolean dbActive = false;
	
  public ILonInputPanel() {
  	super();
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public ILonInputPanel(MainFrame frame, BasicMainPanel panel, ILonDevice device){
  	super(frame, panel, device);
  	this.device = device;
  	// The database state is read once here, so later database changes do not affect which
  	// sub-panels are built.
  	dbActive = DBHandler.getDefault().isActive();
  }

  public ArrayList<DeviceSubPanel> subPanels() {
    // The list is built only once, so repeated calls return the same panel instances.
    if(subPanels == null){
    	subPanels = new ArrayList<DeviceSubPanel>();
    	subPanels.add(new ILonDataPanel(frame, panel, device));
    	subPanels.add(new ILonLPPanel(frame, panel, device));
    	// An exception while checking for jobs is printed and skipped, leaving the data and
    	// load-profile tabs in place.
    	try{
    		if(dbActive && device.getDBDevice() != null && device.getDBDevice().getJob(0) != null){ 
    			jobInputPanel = new JobInputPanel(frame, device.getDBDevice()); 
    			subPanels.add(jobInputPanel);
    		}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
    return subPanels;
  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
  }
  
	public void connectionWasClosed() {
		//Nichts machen
	}

}
