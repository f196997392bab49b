/*
 * Builds the tab list of a GSM alarm unit on first request and keeps it. The device constructor
 * records the device and whether the database was active at that moment. subPanels later uses that
 * flag to decide whether a job tab for the device's database entry follows the data, parameter and
 * update tabs.
 */
package torronex.Gui.Device.GSM;

import torronex.Device.Common.DBHandler;
import torronex.Device.GSM.GSMDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.Device.MSL.MSLParaPanel;
import torronex.Gui.Device.MSL.MSLUpdatePanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of a GSM alarm unit: the "Gerät" tab plus the data, parameter and update tabs, and the job tab when the database is active.
 */
public class GSMInputPanel extends DeviceInputPanel
{
	private static final long serialVersionUID = 1L;

	BorderLayout borderLayout1 = new BorderLayout();
	GSMDevice device = null;
	JobInputPanel jobInputPanel = null;
	boolean dbActive = false;

	/**
	 * Only this constructor calls jbInit; the device constructor does not set the BorderLayout
	 * here.
	 */
	public GSMInputPanel()
	{
		super();
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public GSMInputPanel(MainFrame frame, BasicMainPanel panel, GSMDevice device)
	{
		super(frame, panel, device);
		this.device = device;
		// Read once here, so the job tab depends on the database state at construction, not at the
		// time subPanels runs.
		dbActive = DBHandler.getDefault().isActive();
	}

	public ArrayList<DeviceSubPanel> subPanels()
	{
		// Built only once; later calls return the same list, so tab order and instances stay
		// fixed.
		if(subPanels == null)
		{
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new GSMDataPanel(frame, panel, device));
			subPanels.add(new MSLParaPanel(frame, panel, device));
			subPanels.add(new MSLUpdatePanel(frame, panel, device));
			try
			{
				// The job tab needs the database active, a database entry for the device and a job
				// at index 0; if any is missing the list keeps three tabs.
				if(dbActive && device.getDBDevice() != null && device.getDBDevice().getJob(0) != null)
				{
					jobInputPanel = new JobInputPanel(frame, device.getDBDevice());
					subPanels.add(jobInputPanel);
				}
			}
			catch(Exception e)
			{
				// A failing job lookup is only printed, and the tabs already added are still
				// returned.
				e.printStackTrace();
			}
		}
		return subPanels;
	}

	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
	}

	public void connectionWasClosed()
	{
	}
}
