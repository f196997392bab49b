/*
 * Builds the SML meter's tab list once, on the first call of subPanels. It adds an EHZVLPanel fed
 * by two lambdas, and the job tab only when the database was active at construction and the device
 * has a database entry with a first job. The first lambda turns the device's SML data into text,
 * and the second builds a reader on demand.
 */
package torronex.Gui.Device.SML;

import torronex.Device.Common.DBHandler;
import torronex.Device.SML.SMLDevice;
import torronex.Device.SML.SMLReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.EHZ.EHZVLPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * Input panel of eines SML-Zählers: the "Gerät" tab plus the current values, and the job tab when the
 * database is active.
 */
public class SMLInputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = 1L;

	BorderLayout borderLayout1 = new BorderLayout();
	SMLDevice device = null;
	JobInputPanel jobInputPanel = null;
	boolean dbActive = false;

	public SMLInputPanel() {
		super();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SMLInputPanel(MainFrame frame, BasicMainPanel panel, SMLDevice device) {
		super(frame, panel, device);
		this.device = device;
		dbActive = DBHandler.getDefault().isActive();
	}

	public ArrayList<DeviceSubPanel> subPanels() {
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			// The first lambda turns each data entry into its string plus a line break and joins
			// them with nothing between; example: entries "a" and "b" give "a\nb\n". The second
			// lambda builds a new SMLReader each time it is called.
			subPanels.add(new EHZVLPanel(frame, panel, device,
					() -> device.smlData().stream().map(d -> d + "\n").collect(Collectors.joining()),
					() -> new SMLReader(device)));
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
