/*
 * Builds the MSL and E-Box tabs on the first call to subPanels and returns that same list on every
 * later call. The device class decides the two E-Box tabs. The database state taken at
 * construction, together with the device's database record, decides the job tab.
 */
package torronex.Gui.Device.MSL;

import torronex.Device.Common.DBHandler;
import torronex.Device.MSL.EBoxDevice;
import torronex.Device.MSL.MSLDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of an MSL and of an E-Box (an EBoxDevice is an MSLDevice): the "Gerät" tab plus
 * data, load profile, meter count, meter factor, parameter, update and further-functions tabs, for
 * an E-Box also its SMS texts and status, and the job tab when the database is active.
 */
public class MSLInputPanel extends DeviceInputPanel
{
	private static final long serialVersionUID = 1L;

	BorderLayout borderLayout1 = new BorderLayout();
	MSLDevice device = null;
	JobInputPanel jobInputPanel = null;
	boolean dbActive = false;

	public MSLInputPanel()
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

	public MSLInputPanel(MainFrame frame, BasicMainPanel panel, MSLDevice device)
	{
		super(frame, panel, device);
		this.device = device;
		// The database state is read once, so a later change only affects panels built after it.
		dbActive = DBHandler.getDefault().isActive();
	}

	public ArrayList<DeviceSubPanel> subPanels()
	{
		if(subPanels == null)
		{
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new MSLDataPanel(frame, panel, device));
			subPanels.add(new MSLLPPanel(frame, panel, device));
			subPanels.add(new MSLMeterPanel(frame, panel, device));
			subPanels.add(new MSLMeterFactorPanel(frame, panel, device));
			subPanels.add(new MSLParaPanel(frame, panel, device));
			subPanels.add(new MSLUpdatePanel(frame, panel, device));
			subPanels.add(new MSLJobPanel(frame, panel, device));
			if(device instanceof EBoxDevice)
			{
				subPanels.add(new EBoxSMSPanel(frame, panel, (EBoxDevice)device));
				subPanels.add(new EBoxStatePanel(frame, panel, device));
			}
			try
			{
				// The job tab needs an active database, a database device for this MSL and a job
				// at index 0. If any of these is missing, the tab is left out.
				if(dbActive && device.getDBDevice() != null && device.getDBDevice().getJob(0) != null)
				{
					jobInputPanel = new JobInputPanel(frame, device.getDBDevice());
					subPanels.add(jobInputPanel);
				}
			}
			catch(Exception e)
			{
				// An exception from the database lookup is printed, and the list is returned
				// without the job tab.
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
