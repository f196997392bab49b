package torronex.Gui.Device.OPC;

import torronex.Device.Common.DBHandler;
import torronex.Device.OPC.OPCDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of an OPC gateway: the connection tab, the history ("lastprofil") tab and, with an
 * active database, the job tab.
 */
public class OPCInputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = 3619244811365270118L;

	BorderLayout borderLayout1 = new BorderLayout();
	OPCDevice device = null;
	JobInputPanel jobInputPanel = null;

	/**
	 * Gibt an, ob die Datanbank geladen ist
	 */
	boolean dbActive = false;

	public OPCInputPanel() {
		super();
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public OPCInputPanel(MainFrame frame, BasicMainPanel panel, OPCDevice device) {
		super(frame, panel, device);
		this.device = device;
		dbActive = DBHandler.getDefault().isActive();
	}

	public ArrayList<DeviceSubPanel> subPanels() {
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new OPCLPPanel(frame, panel, device));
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
		//Nichts machen
	}
}
