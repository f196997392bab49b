/*
 * Builds the tabs of an MSL2 device on the first call to subPanels and returns the same list
 * afterwards. Most tabs are shared with the MSL family. The job input tab is added last, and only
 * when the database was active at construction and the device's database entry has a job at index
 * 0.
 */
package torronex.Gui.Device.MSL2;

import torronex.Device.Common.DBHandler;
import torronex.Device.MSL2.MSL2Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.Device.MSL.MSLLPPanel;
import torronex.Gui.Device.MSL.MSLParaPanel;
import torronex.Gui.Device.MSL.MSLUpdatePanel;
import torronex.Gui.Device.MSL2.MBus.MSL2MBusChannelPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of an MSL2: the "Gerät" tab plus data, load profile, meter count, M-Bus channel,
 * parameter, update and further-functions tabs, and the job tab when the database is active.
 */
public class MSL2InputPanel extends DeviceInputPanel
{
	private static final long serialVersionUID = 1L;

	BorderLayout borderLayout1 = new BorderLayout();
	MSL2Device device = null;
	JobInputPanel jobInputPanel = null;
	/**
	 * Read once in the constructor, so a database switched on later does not add the job tab.
	 */
	boolean dbActive = false;

	public MSL2InputPanel()
	{
		// Sets only the layout and leaves device null.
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

	public MSL2InputPanel(MainFrame frame, BasicMainPanel panel, MSL2Device device)
	{
		super(frame, panel, device);
		this.device = device;
		dbActive = DBHandler.getDefault().isActive();
	}

	public ArrayList<DeviceSubPanel> subPanels()
	{
		if(subPanels == null)
		{
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new MSL2DataPanel(frame, panel, device));
			subPanels.add(new MSLLPPanel(frame, panel, device));
			subPanels.add(new MSL2MeterPanel(frame, panel, device));
			subPanels.add(new MSL2MBusChannelPanel(frame, panel, device));
			subPanels.add(new MSLParaPanel(frame, panel, device));
			subPanels.add(new MSLUpdatePanel(frame, panel, device));
			subPanels.add(new MSL2JobPanel(frame, panel, device));
			// An exception while looking up the database job drops only the job tab; the tabs
			// already added are kept.
			try
			{
				if(dbActive && device.getDBDevice() != null && device.getDBDevice().getJob(0) != null)
				{
					jobInputPanel = new JobInputPanel(frame, device.getDBDevice());
					subPanels.add(jobInputPanel);
				}
			}
			catch(Exception e)
			{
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
