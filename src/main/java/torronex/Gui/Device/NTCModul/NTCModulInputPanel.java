/*
 * Builds the tabs of an NTC module's input panel: the values/limits tab and, with an active
 * database and a first job on the device's database record, the job tab.
 */
package torronex.Gui.Device.NTCModul;

import torronex.Device.Common.DBHandler;
import torronex.Device.NTCModul.NTCModulDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of an NTC module: "Gerät" tab and the values/limits tab.
 */
public class NTCModulInputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = 1L;

	BorderLayout borderLayout1 = new BorderLayout();
	NTCModulDevice device = null;
	JobInputPanel jobInputPanel = null;
	boolean dbActive = false;

	public NTCModulInputPanel() {
		super();
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public NTCModulInputPanel(MainFrame frame, BasicMainPanel panel, NTCModulDevice device) {
		super(frame, panel, device);
		this.device = device;
		dbActive = DBHandler.getDefault().isActive();
	}

	/**
	 * Built lazily on the first call and then cached. An exception while checking for the job is
	 * printed, and the values tab alone remains.
	 */
	public ArrayList<DeviceSubPanel> subPanels() {
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new NTCModulDataPanel(frame, panel, device));
			try {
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
