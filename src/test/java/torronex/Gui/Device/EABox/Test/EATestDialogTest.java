package torronex.Gui.Device.EABox.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Gui.MainFrame;
import torronex.Port;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.eabox.EABoxStandIn;

/**
 * The tools menu opens the relay test; "Alle starten" switches the relays of every active
 * EA-Box and reads them back.
 */
public class EATestDialogTest
{
	@Test
	void menuOpensTheRelayTestOfAllBoxes() throws Exception
	{
		MSLTestSupport.home();
		try(EABoxStandIn standIn = new EABoxStandIn(0))
		{
			EABoxDevice device = EABoxDevice.createDevice(null, null, "EATest");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			device.setDeviceAddress(1);
			device.setIsActive(true);
			device.save();
			// A one-element array lets the lambda on the event thread hand the frame back.
			MainFrame[] frame = new MainFrame[1];
			SwingUtilities.invokeAndWait(() -> {
				frame[0] = new MainFrame();
				frame[0].jMIEATest_actionPerformed(null);
			});
			EATestDialog dialog = null;
			// The menu action does not return the dialog, so it is found by type; only a showing
			// dialog counts, and the last match wins.
			for(Window w : Window.getWindows()) if(w.isShowing() && w instanceof EATestDialog) dialog = (EATestDialog)w;
			assertNotNull(dialog);
			EATestDialog d = dialog;
			SwingUtilities.invokeAndWait(() -> d.jBStartAll.doClick());
			// Polls every 100 ms for up to 300 rounds, about 30 seconds.
			for(int i = 0; i < 300 && !d.jTAText.getText().contains("Receive [EATest]"); i++) Thread.sleep(100);
			assertTrue(d.jTAText.getText().contains("Receive [EATest]"), d.jTAText.getText());
			assertTrue(d.jTAText.getText().contains("01010101"), d.jTAText.getText());
			// After the run, the relay byte on the box must equal the value checked here.
			assertEquals(0xAA, standIn.getRelais());
			SwingUtilities.invokeAndWait(() -> {
				d.jBEnd.doClick();
				frame[0].dispose();
			});
		}
	}
}
