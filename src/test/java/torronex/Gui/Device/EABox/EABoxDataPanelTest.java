/*
 * Drives the EA-Box device tabs against a local EABoxStandIn that is reached through
 * MSLTestSupport.connect. Each job a tab starts ends by calling setActive on the anonymous main
 * panel, which releases the ready semaphore, so the tests wait with tryAcquire instead of
 * sleeping. The watchdog and address tests use the first sub-panel of EABoxInputPanel, and the
 * update tests use the fourth. Every test removes the panel's listener and closes the device with
 * MSLTestSupport.OWNER.
 */
package torronex.Gui.Device.EABox;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.Reader.EABoxVersionNrReader;
import torronex.Device.EABox.Writer.EABoxWatchdogWriter;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Gui.Common.BasicMainPanel;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.eabox.EABoxStandIn;

/**
 * The "Gerätedaten" tab of an EA-Box at its stand-in: the watchdog rows it reads are laid out
 * with the room they need; the address it writes is kept by a Save of the device's tabs.
 * The "Firmware update" tab with an empty file, and after a version read without an answer.
 */
public class EABoxDataPanelTest
{
	/**
	 * Starts with no permits and gains one per setActive call; JUnit makes a new instance per test
	 * by default, so permits do not carry between tests.
	 */
	final Semaphore ready = new Semaphore(0);
	final BasicMainPanel mainPanel = new BasicMainPanel()
	{
		public void setActive()
		{
			// The only callback that does anything: it signals that a started job has finished.
			ready.release();
		}

		public void setInActive()
		{
		}

		public void init()
		{
		}
	};

	@Test
	void watchdogRowsAreShown() throws Exception
	{
		MSLTestSupport.home();
		try(EABoxStandIn standIn = new EABoxStandIn(0))
		{
			EABoxDevice device = MSLTestSupport.connect(EABoxDevice.createDevice(null, null, "EABoxData" + standIn.getPort()), standIn.getPort());
			// The watchdog values are written to the box first and the device's own copy is zeroed
			// afterwards, so the panel can only show 1 to 8 if the read really fetched them from
			// the box.
			device.setWatchdogTimeouts(new int[] {1, 2, 3, 4, 5, 6, 7, 8});
			device.setWatchdogFallBacks(new int[] {8, 7, 6, 5, 4, 3, 2, 1});
			new MSLTestSupport().run(new EABoxWatchdogWriter(device));
			device.setWatchdogTimeouts(new int[8]);
			// Sub-panel 0 is the data panel.
			EABoxDataPanel p = (EABoxDataPanel)new EABoxInputPanel(null, mainPanel, device).subPanels().get(0);
			// Components are built by hand here; the panel is shown only once it is added to the
			// frame below.
			p.initComponents();
			p.button_actionPerformed(new ActionEvent(p, 0, "readWatchdog"));
			assertTrue(ready.tryAcquire(30, TimeUnit.SECONDS), "job did not end");
			JFrame frame = new JFrame();
			// Added and packed on the event thread, so the layout has given the watchdog panel its
			// size before it is measured.
			SwingUtilities.invokeAndWait(() -> {
				frame.add(p);
				frame.pack();
			});
			assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8}, p.wdRelaisPanel.getTimeOuts());
			// the header and the eight rows with their fields, 20 px high and up to x 260
			assertTrue(p.wdRelaisPanel.getHeight() >= 9 * 20 && p.wdRelaisPanel.getWidth() >= 260, "" + p.wdRelaisPanel.getSize());
			frame.dispose();
			// Detached from the device before the device is closed.
			p.removeListener();
			device.close(MSLTestSupport.OWNER);
		}
	}

	@Test
	void addressIsKeptBySave() throws Exception
	{
		MSLTestSupport.home();
		try(EABoxStandIn standIn = new EABoxStandIn(0))
		{
			EABoxDevice device = MSLTestSupport.connect(EABoxDevice.createDevice(null, null, "EABoxAddress" + standIn.getPort()), standIn.getPort());
			EABoxInputPanel input = new EABoxInputPanel(null, mainPanel, device);
			EABoxDataPanel p = (EABoxDataPanel)input.subPanels().get(0);
			p.initComponents();
			// The write job changes the address on the box, and the save of all tabs that follows
			// must leave 4 as the device's address.
			p.jTFAddress.setValue(4);
			p.button_actionPerformed(new ActionEvent(p, 0, "writeAddress"));
			assertTrue(ready.tryAcquire(30, TimeUnit.SECONDS), "job did not end");
			assertEquals(4, standIn.getAddress());
			input.save();
			assertEquals(4, device.getDeviceAddress());
			p.removeListener();
			device.close(MSLTestSupport.OWNER);
		}
	}

	@Test
	void updateWithAnEmptyFileEnablesTheButtons() throws Exception
	{
		MSLTestSupport.home();
		try(EABoxStandIn standIn = new EABoxStandIn(0))
		{
			EABoxDevice device = MSLTestSupport.connect(EABoxDevice.createDevice(null, null, "EABoxUpdate" + standIn.getPort()), standIn.getPort());
			// Sub-panel 3 is the update panel.
			EABoxUpdatePanel p = (EABoxUpdatePanel)new EABoxInputPanel(null, mainPanel, device).subPanels().get(3);
			p.initComponents();
			// createTempFile makes the file with zero bytes.
			p.jTFFile.setText(Files.createTempFile("EABox", ".bin").toFile().getAbsolutePath());
			// With an empty file no writer is started, so the ready permit comes only from the
			// buttons being enabled again.
			p.jBStart_actionPerformed(null);
			// no writer is started: the device's buttons are enabled again
			assertTrue(ready.tryAcquire(30, TimeUnit.SECONDS), "buttons stay disabled");
			// An empty task runs only after event-thread work queued before it, so the info text
			// set there is in place before it is checked.
			SwingUtilities.invokeAndWait(() -> { });
			assertTrue(p.getInfoPanel().getText().contains("Ungültige Datei."), p.getInfoPanel().getText());
			p.removeListener();
			device.close(MSLTestSupport.OWNER);
		}
	}

	@Test
	void versionReadWithoutAnswerStartsNoLaterUpdate() throws Exception
	{
		MSLTestSupport.home();
		try(EABoxStandIn standIn = new EABoxStandIn(0))
		{
			EABoxDevice device = MSLTestSupport.connect(EABoxDevice.createDevice(null, null, "EABoxNoAnswer" + standIn.getPort()), standIn.getPort());
			Semaphore failed = new Semaphore(0);
			// Releases a permit only for change type 9999; the assertion below waits for one.
			device.addChangeListener((source, type) -> { if(type == 9999) failed.release(); });
			EABoxUpdatePanel p = (EABoxUpdatePanel)new EABoxInputPanel(null, mainPanel, device).subPanels().get(3);
			p.initComponents();
			p.jTFFile.setText(Files.createTempFile("EABox", ".bin").toFile().getAbsolutePath());
			// the stand-in answers at address 1 only: "Update starten" gets no version
			device.setDeviceAddress(7);
			// Short timeouts make the unanswered read give up well within the 120-second wait.
			device.setStartTimeOut(500);
			device.setMaxTimeOut(1000);
			p.jBStart_actionPerformed(null);
			assertTrue(failed.tryAcquire(120, TimeUnit.SECONDS), "read did not fail");
			// Back at the answered address, a plain version read now succeeds, and the panel must
			// not treat its answer as a go for the update started earlier.
			device.setDeviceAddress(1);
			new MSLTestSupport().run(new EABoxVersionNrReader(device));
			// Flushes queued event-thread updates before the info text is checked.
			SwingUtilities.invokeAndWait(() -> { });
			// a later plain version read starts no update
			assertFalse(p.getInfoPanel().getText().contains("Aktuelle Version"), p.getInfoPanel().getText());
			p.removeListener();
			device.close(MSLTestSupport.OWNER);
		}
	}
}
