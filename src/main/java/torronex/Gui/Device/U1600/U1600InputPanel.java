/*
 * Builds the tab list for a U1600Device. The constructor keeps the device and notes once whether
 * the database handler is active. subPanels creates the list on its first call and then returns
 * the same list every time. The list always holds the settings tab. The job tab is added only when
 * the database was active at construction, the device has a database record and that record has a
 * job 0. Any exception while checking the job leaves the list without the job tab.
 */
package torronex.Gui.Device.U1600;

import torronex.Device.Common.DBHandler;
import torronex.Device.U1600.U1600Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of a U1600 logger: "Gerät" tab, settings tab (channels, command job) and the job tab when the database is active.
 */
public class U1600InputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = 1L;

	BorderLayout borderLayout1 = new BorderLayout();
	U1600Device device = null;
	JobInputPanel jobInputPanel = null;
	boolean dbActive = false;

	/**
	 * The no-argument constructor only sets the layout and has no device.
	 */
	public U1600InputPanel() {
		super();
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public U1600InputPanel(MainFrame frame, BasicMainPanel panel, U1600Device device) {
		super(frame, panel, device);
		this.device = device;
		// Read once here, so a database switched on later does not add the job tab to this panel.
		dbActive = DBHandler.getDefault().isActive();
	}

	public ArrayList<DeviceSubPanel> subPanels() {
		// The list is built once and cached in the inherited subPanels field.
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new U1600SettingsPanel(frame, panel, device));
			try {
				// All three conditions must hold; a null database device or a missing job 0 skips
				// the job tab.
				if (dbActive && device.getDBDevice() != null && device.getDBDevice().getJob(0) != null) {
					jobInputPanel = new JobInputPanel(frame, device.getDBDevice());
					subPanels.add(jobInputPanel);
				}
			}
			catch (Exception e) {
				// A failure here only drops the job tab; the settings tab added above stays.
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
