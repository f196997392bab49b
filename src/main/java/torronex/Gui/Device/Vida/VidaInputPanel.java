/*
 * Builds the tab list for a VidaDevice: the data tab and the load profile tab always, in that
 * order. A job tab follows when the database was active at construction, the device has a database
 * record and that record has job 0. The list is created on the first subPanels call and the same
 * list is returned afterwards. An exception while checking the job only leaves the job tab out.
 */
package torronex.Gui.Device.Vida;

import torronex.Device.Common.DBHandler;
import torronex.Device.Vida.VidaDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of a Vida122: "Gerät" tab, data tab (password, clock, gateway), load profile tab and the job tab when the database is active.
 */
public class VidaInputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = 1L;

	BorderLayout borderLayout1 = new BorderLayout();
	VidaDevice device = null;
	JobInputPanel jobInputPanel = null;
	boolean dbActive = false;

	/**
	 * The no-argument constructor only sets the layout and has no device.
	 */
	public VidaInputPanel() {
		super();
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public VidaInputPanel(MainFrame frame, BasicMainPanel panel, VidaDevice device) {
		super(frame, panel, device);
		this.device = device;
		// Read once at construction; later database changes do not affect this panel's tabs.
		dbActive = DBHandler.getDefault().isActive();
	}

	public ArrayList<DeviceSubPanel> subPanels() {
		// Built once and cached in the inherited field, so callers share one list and its order.
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new VidaDataPanel(frame, panel, device));
			subPanels.add(new VidaLPPanel(frame, panel, device));
			try {
				// Any null link or missing job 0 skips the job tab.
				if (dbActive && device.getDBDevice() != null && device.getDBDevice().getJob(0) != null) {
					jobInputPanel = new JobInputPanel(frame, device.getDBDevice());
					subPanels.add(jobInputPanel);
				}
			}
			catch (Exception e) {
				// The two tabs added above stay in the list even when this check fails.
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
