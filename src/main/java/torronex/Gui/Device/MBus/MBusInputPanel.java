/*
 * Builds the tab list of a plain meter device. The list holds the data tab, the address tab, and a
 * job tab when the database is active and the device has a first job. The list is created on the
 * first call and then cached, so the tabs exist only once per panel.
 */
package torronex.Gui.Device.MBus;

import torronex.Device.Common.DBHandler;
import torronex.Device.MBus.MBusDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of a generic M-Bus meter: the connection tab, the data tab (read, initialise, set
 * the clock, logged channels) and the address tab (addresses, factor, user telegram).
 */
public class MBusInputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = -3529110327263947614L;

	BorderLayout borderLayout1 = new BorderLayout();
	MBusDevice device = null;
	JobInputPanel jobInputPanel = null;
	/**
	 * Read once in the constructor, so a database that is switched on later does not add the job
	 * tab.
	 */
	boolean dbActive = false;

	public MBusInputPanel() {
		super();
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MBusInputPanel(MainFrame frame, BasicMainPanel panel, MBusDevice device) {
		super(frame, panel, device);
		this.device = device;
		dbActive = DBHandler.getDefault().isActive();
	}

	public ArrayList<DeviceSubPanel> subPanels() {
		// Built on the first call only; later calls return the same list and the same tab objects.
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new MBusDataPanel(frame, panel, device));
			MBusAddressPanel addressPanel = new MBusAddressPanel(frame, panel, device);
			// The address tab reports address changes to this panel.
			addressPanel.setDeviceAddressChangeListener(this);
			subPanels.add(addressPanel);
			try {
				// The job tab needs an active database, a database device and a job at index 0. An
				// exception during this check is only printed, and the tab is left out.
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
