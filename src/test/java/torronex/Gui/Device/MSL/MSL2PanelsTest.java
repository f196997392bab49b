package torronex.Gui.Device.MSL;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.MSL2.MSL2Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.MSL2.MSL2InputPanel;
import torronex.Gui.Device.MSL2.MSL2JobPanel;

import java.awt.event.ActionEvent;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.msl.MSLStandIn;

/**
 * The MSL2 jobs started from the tabs as the main window does: the data tab and the
 * further-functions tab (transparent settings, logger configuration).
 */
public class MSL2PanelsTest
{
	int ready = 0;
	BasicMainPanel mainPanel = new BasicMainPanel()
	{
		public void setActive()
		{
			ready();
		}

		public void setInActive()
		{
		}

		public void init()
		{
		}
	};

	synchronized void ready()
	{
		ready++;
	}

	synchronized int readyCount()
	{
		return ready;
	}

	@BeforeAll
	static void home() throws Exception
	{
		MSLTestSupport.home();
	}

	static void waitFor(BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 60000;
		while(!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	void press(BasicJobPanel p, String command) throws Exception
	{
		int r = readyCount();
		for(JButton b : p.buttons)
		{
			if(b.getActionCommand().equals(command)) p.jButton_actionPerformed(new ActionEvent(b, 0, command));
		}
		waitFor(() -> readyCount() > r);
	}

	@Test
	void msl2() throws Exception
	{
		try(MSLStandIn standIn = new MSLStandIn(0))
		{
			MSL2Device device = MSLTestSupport.connect(MSL2Device.createDevice(null, null, "MSL2Panel" + standIn.getPort()), standIn.getPort());
			MSL2InputPanel input = new MSL2InputPanel(null, mainPanel, device);
			assertEquals(7, input.subPanels().size());
			MSL2JobPanel jobs = (MSL2JobPanel)input.subPanels().get(6);
			jobs.initComponents();

			standIn.setTranz(4800, 7, 'O');
			press(jobs, "transparent_lesen");
			waitFor(() -> jobs.getInfoPanel().getText().contains("4800 Baud, 7 Bit"));

			jobs.jTFNr.setText("6");
			jobs.jTFValue1.setText("3");
			jobs.jTFValue2.setText("1");
			press(jobs, "konfiguration_schreiben");
			assertEquals(3, standIn.getMSL2Config()[3]);
			assertEquals(2, standIn.getMSL2Config()[10]);
			device.close(MSLTestSupport.OWNER);
		}
	}
}
