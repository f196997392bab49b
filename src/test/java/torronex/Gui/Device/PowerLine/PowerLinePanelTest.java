/*
 * Opens the power-line test from MainFrame's menu, finds the PowerLinePanel among the showing
 * frames, runs three rounds against an EABoxStandIn and checks that all were answered. The device
 * is saved before the frame opens. All Swing work runs through invokeAndWait, while the rounds run
 * on and are polled through the status text.
 */
package torronex.Gui.Device.PowerLine;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Gui.MainFrame;
import torronex.Port;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.eabox.EABoxStandIn;

/**
 * The tools menu opens the power-line test, which reads the inputs of the EA-Box the given
 * number of times and shows the share of answers.
 */
public class PowerLinePanelTest
{
	/**
	 * Depth-first search that returns the first PowerLinePanel under c, or null when there is
	 * none.
	 */
	static PowerLinePanel find(Container c)
	{
		for(Component x : c.getComponents())
		{
			if(x instanceof PowerLinePanel) return (PowerLinePanel)x;
			if(x instanceof Container && find((Container)x) != null) return find((Container)x);
		}
		return null;
	}

	@Test
	void menuOpensTheLinkTestThatReadsTheBox() throws Exception
	{
		MSLTestSupport.home();
		try(EABoxStandIn standIn = new EABoxStandIn(0))
		{
			EABoxDevice device = EABoxDevice.createDevice(null, null, "PowerLineBox");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			device.setDeviceAddress(1);
			device.save();
			standIn.setInputs(5);
			MainFrame[] frame = new MainFrame[1];
			SwingUtilities.invokeAndWait(() -> {
				frame[0] = new MainFrame();
				frame[0].jMIPowerLine_actionPerformed(null);
			});
			PowerLinePanel panel = null;
			// Among the showing JFrames, the last one that holds a PowerLinePanel is kept.
			for(Window w : Window.getWindows()) if(w.isShowing() && w instanceof JFrame && find((JFrame)w) != null) panel = find((JFrame)w);
			assertNotNull(panel);
			PowerLinePanel p = panel;
			SwingUtilities.invokeAndWait(() -> {
				// no serial port chosen: the box keeps its own (TCP) connection
				p.selectPort.setSelectedIndex(-1);
				p.jTFCount.setText("3");
				p.jTFTimeOut.setText("3000");
				p.jTFPause.setText("100");
				p.jBStart.doClick();
			});
			// Both FERTIG and FEHLER start with F, so the wait of up to 30 s ends on either
			// outcome.
			for(int i = 0; i < 300 && !p.jTFStatus.getText().startsWith("F"); i++) Thread.sleep(100);
			// Three rounds asked, three answered, and no errors.
			assertTrue(p.jTFStatus.getText().startsWith("FERTIG: 3/3   Fehler: 0"), p.jTFStatus.getText());
			SwingUtilities.invokeAndWait(() -> frame[0].dispose());
		}
	}
}
