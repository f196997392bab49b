/*
 * Builds the tab list of a Cynox device: the data tab, plus a job tab when the database is active
 * and the device has a first job. The list is created once and then cached.
 */
package torronex.Gui.Device.MBusCynox;

import torronex.Device.Common.DBHandler;
import torronex.Device.MBusCynox.MBusCynoxDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of a Cynox M-Bus device: the connection tab and the data tab (read, initialise,
 * set the clock).
 */
public class MBusCynoxInputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = 8841227706914032264L;

	BorderLayout borderLayout1 = new BorderLayout();
	MBusCynoxDevice device = null;
	JobInputPanel jobInputPanel = null;
	/**
	 * Taken once in the constructor; later changes to the database state do not change the tabs.
	 */
	boolean dbActive = false;

	public MBusCynoxInputPanel() {
		super();
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MBusCynoxInputPanel(MainFrame frame, BasicMainPanel panel, MBusCynoxDevice device) {
		super(frame, panel, device);
		this.device = device;
		dbActive = DBHandler.getDefault().isActive();
	}

	public ArrayList<DeviceSubPanel> subPanels() {
		// Built only on the first call, so each tab is created once.
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new MBusCynoxDataPanel(frame, panel, device));
			try {
				// All three conditions are needed for the job tab. An exception during the check
				// is printed and the list keeps only the data tab.
				if (dbActive && device.getDBDevice() != null && device.getDBDevice().getJob(0) != null) {
					jobInputPanel = new JobInputPanel(frame, device.getDBDevice());
					subPanels.add(jobInputPanel);
				}
			}
			catch (Exception e) {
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
