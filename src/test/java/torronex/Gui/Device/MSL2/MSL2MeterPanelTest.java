package torronex.Gui.Device.MSL2;

import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.MSL2.MSL2Device;
import torronex.Gui.Common.BasicMainPanel;

import org.junit.jupiter.api.Test;

import standin.msl.MSLStandIn;

/**
 * The MSL2 meter counts read from the meter count tab as the main window does.
 */
public class MSL2MeterPanelTest
{
	@Test
	void readsMeterCounts() throws Exception
	{
		MSLTestSupport.home();
		// The main panel does nothing on setActive, so the test waits on the shown text instead of
		// a ready count.
		BasicMainPanel mainPanel = new BasicMainPanel()
		{
			public void setActive()
			{
			}

			public void setInActive()
			{
			}

			public void init()
			{
			}
		};
		try(MSLStandIn standIn = new MSLStandIn(0))
		{
			MSL2Device device = MSLTestSupport.connect(MSL2Device.createDevice(null, null, "MSL2Meter" + standIn.getPort()), standIn.getPort());
			standIn.setMeterCounts(3, 11, 12, 13, 14);
			MSL2MeterPanel meter = (MSL2MeterPanel)new MSL2InputPanel(null, mainPanel, device).subPanels().get(2);
			meter.initComponents();
			meter.jTFAddress.setText("3");
			meter.jBRead_actionPerformed(null);
			long end = System.currentTimeMillis() + 60000;
			while(!"14".equals(meter.jTFValue4.getText()) && System.currentTimeMillis() < end) Thread.sleep(50);
			// Field 1 is checked too, so the first and last of the four counts must both be shown.
			assertTrue("11".equals(meter.jTFValue1.getText()) && "14".equals(meter.jTFValue4.getText()));
			device.close(MSLTestSupport.OWNER);
		}
	}
}
