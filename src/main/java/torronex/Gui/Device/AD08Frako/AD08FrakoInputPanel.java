/*
 * Builds the sub-panel list of an AD08 Frako input panel: always one analog panel, plus a job
 * input panel when the database is active and the device's database record has a job at index 0.
 * The list is built on the first call of subPanels and then reused, and every sub-panel works on
 * the device given to the full constructor.
 */
package torronex.Gui.Device.AD08Frako;

import torronex.Device.AD08Frako.AD08FrakoDevice;
import torronex.Device.Common.DBHandler;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of an AD08 Frako: the "Gerät" tab plus the analog channels and device settings,
 * and the job tab when the database is active.
 */
public class AD08FrakoInputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = 1L;

	BorderLayout borderLayout1 = new BorderLayout();
	AD08FrakoDevice device = null;

	public AD08FrakoInputPanel() {
		super();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AD08FrakoInputPanel(MainFrame frame, BasicMainPanel panel, AD08FrakoDevice device) {
		super(frame, panel, device);
		this.device = device;
	}

	public ArrayList<DeviceSubPanel> subPanels() {
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new AD08FrakoAnalogPanel(frame, panel, device));
			try {
				// Any exception from these database checks is only printed, and the list then
				// keeps just the analog panel.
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
