/*
 * Builds the tab list for a Vida84Device: the load profile tab always. A job tab follows when the
 * database was active at construction, the device has a database record and that record has job 0.
 * The list is made on the first subPanels call and reused after that. An exception while checking
 * the job is printed and leaves only the load profile tab.
 */
package torronex.Gui.Device.Vida84;

import torronex.Device.Common.DBHandler;
import torronex.Device.Vida84.Vida84Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of a Vida84: "Gerät" tab, load profile tab and the job tab when the database is active.
 */
public class Vida84InputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = 1L;

	BorderLayout borderLayout1 = new BorderLayout();
	Vida84Device device = null;
	JobInputPanel jobInputPanel = null;
	boolean dbActive = false;

	/**
	 * The no-argument constructor only sets the layout and has no device.
	 */
	public Vida84InputPanel() {
		super();
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Vida84InputPanel(MainFrame frame, BasicMainPanel panel, Vida84Device device) {
		super(frame, panel, device);
		this.device = device;
		// Read once at construction; later database changes do not affect this panel's tabs.
		dbActive = DBHandler.getDefault().isActive();
	}

	public ArrayList<DeviceSubPanel> subPanels() {
		// Cached in the inherited field, so the tabs are created once per panel.
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new Vida84LPPanel(frame, panel, device));
			try {
				// Any null link or missing job 0 skips the job tab.
				if (dbActive && device.getDBDevice() != null && device.getDBDevice().getJob(0) != null) {
					jobInputPanel = new JobInputPanel(frame, device.getDBDevice());
					subPanels.add(jobInputPanel);
				}
			}
			catch (Exception e) {
				// A failure here keeps the load profile tab and drops only the job tab.
				e.printStackTrace();
			}
		}
		return subPanels;
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
	}

	public void connectionWasClosed() {
	}
}
