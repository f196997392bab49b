/*
 * Builds the ABB meter's tabs on first request and caches them in the inherited subPanels list, so
 * later calls return the same panels. All tabs share the frame, main panel and device given to the
 * constructor, and whether the database is active is read once there.
 */
package torronex.Gui.Device.ABB;

import torronex.Device.ABB.ABBDevice;
import torronex.Device.Common.DBHandler;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of an ABB meter: the "Gerät" tab plus settings, load profile, billing list and
 * registers, and the job tab when the database is active.
 */
public class ABBInputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = 1L;

	BorderLayout borderLayout1 = new BorderLayout();
	ABBDevice device = null;
	JobInputPanel jobInputPanel = null;
	boolean dbActive = false;

	/**
	 * Only this constructor sets the BorderLayout; device stays null here.
	 */
	public ABBInputPanel() {
		super();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ABBInputPanel(MainFrame frame, BasicMainPanel panel, ABBDevice device) {
		super(frame, panel, device);
		this.device = device;
		// Read once, so a later change of the database state does not change which tabs are built.
		dbActive = DBHandler.getDefault().isActive();
	}

	public ArrayList<DeviceSubPanel> subPanels() {
		if (subPanels == null) {
			// The order of the adds is the order of the tabs.
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new ABBSettingsPanel(frame, panel, device));
			subPanels.add(new ABBLPPanel(frame, panel, device));
			subPanels.add(new ABBVLPanel(frame, panel, device));
			subPanels.add(new ABBRegisterPanel(frame, panel, device));
			try {
				// The job tab needs an active database, a database record for the device and a
				// first job; any exception while checking is printed and the tab left out.
				if (dbActive && device.getDBDevice() != null && device.getDBDevice().getJob(0) != null) {
					jobInputPanel = new JobInputPanel(frame, device.getDBDevice());
					subPanels.add(jobInputPanel);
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
