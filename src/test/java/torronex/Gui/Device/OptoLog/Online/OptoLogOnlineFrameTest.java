/*
 * Opens OptoLogOnlineFrame on a device connected to an OptoLogStandIn with one period at its
 * current time. It waits for the value panel to fill, then checks the maximum, the time left in
 * the period and the single chart series. The finally block runs the window-closing handler,
 * disposes the frame and closes the device even when an assertion fails.
 */
package torronex.Gui.Device.OptoLog.Online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.OptoLog.OptoLogDevice;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.optolog.OptoLogStandIn;

/**
 * The online view polls the online value of the stand-in and shows the period in the chart
 * and the value panel.
 */
public class OptoLogOnlineFrameTest
{
	@BeforeAll
	static void home() throws Exception
	{
		MSLTestSupport.home();
	}

	@Test
	void showsTheCurrentPeriod() throws Exception
	{
		try(OptoLogStandIn standIn = new OptoLogStandIn(0))
		{
			standIn.addPeriod(standIn.getTime(), 400);
			OptoLogDevice device = MSLTestSupport.connect(OptoLogDevice.createDevice(null, null, "OptoLogOnline"),
					standIn.getPort());
			OptoLogOnlineFrame f = new OptoLogOnlineFrame(null, device);
			try
			{
				// the value is shown on the event thread after the reader has handed it on
				for(int i = 0; i < 100 && f.valuePanel.paraPanel.jTFMaxValue.getText().isEmpty(); i++)
				{
					Thread.sleep(100);
				}
				// The empty invokeAndWait lets updates already queued on the event thread finish
				// before the text fields are read.
				SwingUtilities.invokeAndWait(() -> { });
				assertEquals("100", f.valuePanel.paraPanel.jTFMaxValue.getText());
				// sec is how far the server clock is into its PERIOD. The shown minutes and
				// seconds left must add up to 900 with it, within 10 s; e.g. sec 300 expects about
				// 10 minutes 0 seconds.
				int sec = (int)((standIn.getTime() % OptoLogStandIn.PERIOD) / 1000L);
				int rest = Integer.parseInt(f.valuePanel.paraPanel.jTFMinTime.getText()) * 60
						+ Integer.parseInt(f.valuePanel.paraPanel.jTFSecTime.getText());
				assertTrue(Math.abs(900 - sec - rest) < 10, "rest " + rest);
				assertEquals(1, f.chartPanel.freeChart.map.size());
			}
			finally
			{
				f.this_windowClosing(null);
				f.dispose();
				device.close(MSLTestSupport.OWNER);
			}
		}
	}
}
