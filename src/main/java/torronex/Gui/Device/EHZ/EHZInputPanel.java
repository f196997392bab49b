/*
 * Lists the EHZ current-values tab, and adds the job tab when the database was active at
 * construction and the device's record has a job at index 0. The list is built on the first call
 * to subPanels and reused after that.
 */
package torronex.Gui.Device.EHZ;

import torronex.Device.Common.DBHandler;
import torronex.Device.EHZ.EHZDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of eines EHZ: the "Gerät" tab plus the current values, and the job tab when the
 * database is active.
 */
public class EHZInputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = 1L;

	BorderLayout borderLayout1 = new BorderLayout();
	EHZDevice device = null;
	JobInputPanel jobInputPanel = null;
	boolean dbActive = false;

	public EHZInputPanel() {
		super();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public EHZInputPanel(MainFrame frame, BasicMainPanel panel, EHZDevice device) {
		super(frame, panel, device);
		this.device = device;
		// Sampled once, so a database that becomes active later does not add the job tab.
		dbActive = DBHandler.getDefault().isActive();
	}

	public ArrayList<DeviceSubPanel> subPanels() {
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new EHZVLPanel(frame, panel, device));
			try {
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
