/*
 * Builds the EA-Box 2 tab list on the first call to subPanels and reuses it on later calls. The
 * load-profile config tab gets a reference to the same load-profile tab instance that is added to
 * the list. Whether the database is active is sampled once in the constructor. The job tab is
 * added only when the device has a database record with a job at index 0.
 */
package torronex.Gui.Device.EABox2;

import torronex.Device.Common.DBHandler;
import torronex.Device.EABox2.EABox2Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of an EA-Box 2: the "Gerät" tab plus load profile, memory configuration, analog
 * channels, relays, diagnosis and firmware update, and the job tab when the database is active.
 */
public class EABox2InputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = 1L;

	BorderLayout borderLayout1 = new BorderLayout();
	EABox2Device device = null;
	JobInputPanel jobInputPanel = null;
	boolean dbActive = false;

	/**
	 * This constructor only sets the layout, and it leaves device null and dbActive false.
	 */
	public EABox2InputPanel() {
		super();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public EABox2InputPanel(MainFrame frame, BasicMainPanel panel, EABox2Device device) {
		super(frame, panel, device);
		this.device = device;
		dbActive = DBHandler.getDefault().isActive();
	}

	public ArrayList<DeviceSubPanel> subPanels() {
		if (subPanels == null) {
			// Built once, so the set of tabs is fixed after the first call.
			subPanels = new ArrayList<DeviceSubPanel>();
			EABox2LPPanel lpPanel = new EABox2LPPanel(frame, panel, device);
			EABox2LPConfigPanel lpConfigPanel = new EABox2LPConfigPanel(frame, panel, device);
			// The config tab is given the very instance that is added to the list next, so both
			// refer to one load-profile tab.
			lpConfigPanel.setEABox2LPPanel(lpPanel);
			subPanels.add(lpPanel);
			subPanels.add(lpConfigPanel);
			subPanels.add(new EABox2AnalogPanel(frame, panel, device));
			subPanels.add(new EABox2RelaisPanel(frame, panel, device));
			subPanels.add(new EABox2DiagPanel(frame, panel, device));
			subPanels.add(new EABox2UpdatePanel(frame, panel, device));
			try {
				// Any exception from the database lookup is printed and the job tab is left out,
				// but the other tabs are still returned.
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
