/*
 * Helpers shared by the MSL-family panel tests. The main panel counts the calls to setActive, and
 * each press records the count before starting a job. It then polls until the count rises, and
 * finally drains the Swing event queue so the info text is set. home runs once before all tests of
 * a subclass.
 */
package torronex.Gui.Device.MSL;

import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL.MSLTestSupport;
import torronex.Gui.Common.BasicMainPanel;

import java.awt.event.ActionEvent;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;

/**
 * What the panel tests of the MSL family share: a main panel that counts the ends of jobs
 * (setActive), and pressing a button of a tab and waiting until its job has ended and the event
 * thread has shown what it wrote into the info panel.
 */
abstract class MSLPanelTestSupport
{
	/**
	 * ready is only read and written through the synchronized methods below, so the polling thread
	 * sees counts raised by other threads.
	 */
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
		// The condition is polled every 50 ms for up to 60 s; if it still fails, the assertTrue
		// fails the test.
		long end = System.currentTimeMillis() + 60000;
		while(!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
		// An empty invokeAndWait returns only after all events queued before it have run, so text
		// posted with invokeLater is visible.
		SwingUtilities.invokeAndWait(() -> { });
	}

	void press(BasicDataPanel p, String command) throws Exception
	{
		// The count is taken before the press, so a job that ended earlier does not satisfy the
		// wait.
		int r = readyCount();
		for(JButton b : p.buttons)
		{
			// Every button with a matching command is fired; if none matches, nothing starts and
			// waitFor fails after 60 s.
			if(b.getActionCommand().equals(command)) p.jButton_actionPerformed(new ActionEvent(b, 0, command));
		}
		waitFor(() -> readyCount() > r);
	}

	void press(BasicJobPanel p, String command) throws Exception
	{
		int r = readyCount();
		for(JButton b : p.buttons)
		{
			// The same dispatch as for data panels, here over the job panel's buttons.
			if(b.getActionCommand().equals(command)) p.jButton_actionPerformed(new ActionEvent(b, 0, command));
		}
		waitFor(() -> readyCount() > r);
	}

	void press(Runnable action) throws Exception
	{
		int r = readyCount();
		// The action runs on the calling thread; the wait counts only the ends that follow it.
		action.run();
		waitFor(() -> readyCount() > r);
	}
}
