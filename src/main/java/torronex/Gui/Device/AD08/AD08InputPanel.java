/*
 * Builds the AD08's tabs on first request and caches them in the inherited subPanels list, so
 * later calls return the same panels. The load-profile configuration tab is linked to the
 * load-profile tab before both are added, and whether the database is active is read when the tabs
 * are built, not when the panel is constructed.
 */
package torronex.Gui.Device.AD08;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.DBHandler;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of an AD08: the "Gerät" tab plus load profile, memory configuration, values and
 * relay programs, diagnosis, and the job tab when the database is active.
 */
public class AD08InputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = 1L;

	BorderLayout borderLayout1 = new BorderLayout();
	AD08Device device = null;

	/**
	 * Only this constructor sets the BorderLayout; device stays null here.
	 */
	public AD08InputPanel() {
		super();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AD08InputPanel(MainFrame frame, BasicMainPanel panel, AD08Device device) {
		super(frame, panel, device);
		this.device = device;
	}

	public ArrayList<DeviceSubPanel> subPanels() {
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			AD08LPPanel lpPanel = new AD08LPPanel(frame, panel, device);
			AD08LPConfigPanel lpConfigPanel = new AD08LPConfigPanel(frame, panel, device);
			// Links exactly the instance added as a tab just below, so both tabs work on the same
			// load-profile panel.
			lpConfigPanel.setAd08LPPanel(lpPanel);
			subPanels.add(lpPanel);
			subPanels.add(lpConfigPanel);
			subPanels.add(new AD08ValuePanel(frame, panel, device));
			subPanels.add(new AD08DiagPanel(frame, panel, device));
			try {
				// The job tab needs an active database, a database record for the device and a
				// first job; any exception while checking is printed and the tab left out.
				if (DBHandler.getDefault().isActive() && device.getDBDevice() != null && device.getDBDevice().getJob(0) != null) {
					subPanels.add(new JobInputPanel(frame, device.getDBDevice()));
				}
			} catch (Exception e) {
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
