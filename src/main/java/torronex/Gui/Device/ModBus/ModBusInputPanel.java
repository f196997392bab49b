/*
 * Builds the tabs of a Modbus device's input panel: the channel tab and, when the database is
 * active and the device has a first job, the job tab.
 */
package torronex.Gui.Device.ModBus;

import torronex.Device.Common.DBHandler;
import torronex.Device.ModBus.ModBusDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of a generic Modbus meter: the connection tab and the channel tab (define the
 * registers, read them).
 */
public class ModBusInputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = -2209853513408841075L;

	BorderLayout borderLayout1 = new BorderLayout();
	ModBusDevice device = null;
	JobInputPanel jobInputPanel = null;
	boolean dbActive = false;

	public ModBusInputPanel() {
		super();
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ModBusInputPanel(MainFrame frame, BasicMainPanel panel, ModBusDevice device) {
		super(frame, panel, device);
		this.device = device;
		// The database state is read once, here, so it holds for the lifetime of this panel.
		dbActive = DBHandler.getDefault().isActive();
	}

	/**
	 * The tab list is built only on the first call and then reused. If checking for the job tab
	 * throws, the exception is printed and the list keeps only the channel tab.
	 */
	public ArrayList<DeviceSubPanel> subPanels() {
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new ModBusChannelPanel(frame, panel, device));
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
