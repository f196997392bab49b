/*
 * Writes a firmware file into the user home, then builds an EABox2UpdatePanel on the event thread
 * for a device connected to an EABox2Slave on a local ModbusStandIn. The update is started either
 * by the start button or by Enter in the file field. Completion is detected by polling the info
 * text for "UPDATE OK" or by joining the device's reader thread, and the bytes the slave collected
 * must equal the file. The sizes 250 and 200 cover a short last block and a file of exactly two
 * whole 100-byte blocks.
 */
package torronex.Gui.Device.EABox2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.BasicReader;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Gui.Common.BasicMainPanel;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.eabox2.EABox2Slave;
import standin.modbus.ModbusStandIn;

/**
 * The firmware update tab of an EA-Box 2 sends the start frame and then the file in raw
 * blocks of 100 bytes; the device takes the whole file.
 */
public class EABox2UpdatePanelTest
{
	@Test
	void firmwareIsSentBlockByBlock() throws Exception
	{
		MSLTestSupport.home();
		// 250 bytes make two full blocks of 100 and a last block of 50.
		byte[] firmware = new byte[250];
		// The pattern i * 7 + 3 gives neighbouring bytes different values, so a repeated or
		// reordered block fails the array comparison.
		for(int i = 0; i < firmware.length; i++) firmware[i] = (byte)(i * 7 + 3);
		// The first two tests use the same file name in the user home and overwrite it each time.
		File file = new File(System.getProperty("user.home"), "EABox2.bin");
		Files.write(file.toPath(), firmware);
		try(ModbusStandIn standIn = new ModbusStandIn(0, false))
		{
			EABox2Slave slave = standIn.add(new EABox2Slave(1));
			EABox2Device device = MSLTestSupport.connect(EABox2Device.createDevice(null, null, "EABox2Update"),
					standIn.getPort());
			// The main panel does nothing here; the end of the update is seen in the info text
			// instead.
			BasicMainPanel main = new BasicMainPanel() {
				public void setActive() { }
				public void setInActive() { }
				public void init() { }
			};
			// A one-element array carries the panel out of the event-thread lambda.
			EABox2UpdatePanel[] panel = new EABox2UpdatePanel[1];
			SwingUtilities.invokeAndWait(() -> {
				panel[0] = new EABox2UpdatePanel(null, main, device);
				panel[0].initComponents();
				panel[0].jTFFile.setText(file.getAbsolutePath());
				// The click starts the update, which keeps running after invokeAndWait returns, so
				// the test polls afterwards.
				panel[0].jBStart.doClick();
			});
			// Up to 300 polls of 100 ms, about 30 seconds; the assertions follow whether or not
			// the text appeared.
			for(int i = 0; i < 300 && !panel[0].getInfoPanel().getText().contains("UPDATE OK"); i++) Thread.sleep(100);
			assertArrayEquals(firmware, slave.getLastUpdate());
			assertTrue(panel[0].getInfoPanel().getText().contains("UPDATE OK"), panel[0].getInfoPanel().getText());
			device.close(MSLTestSupport.OWNER);
		}
	}

	/** A file of whole blocks: the writer ends only after the device's answer to the last block. */
	@Test
	void lastOfWholeBlocksWaitsForTheAnswer() throws Exception
	{
		MSLTestSupport.home();
		// 200 bytes are exactly two blocks, with no short tail.
		byte[] firmware = new byte[200];
		for(int i = 0; i < firmware.length; i++) firmware[i] = (byte)(i * 7 + 3);
		File file = new File(System.getProperty("user.home"), "EABox2.bin");
		Files.write(file.toPath(), firmware);
		try(ModbusStandIn standIn = new ModbusStandIn(0, false))
		{
			EABox2Slave slave = standIn.add(new EABox2Slave(1));
			EABox2Device device = MSLTestSupport.connect(EABox2Device.createDevice(null, null, "EABox2Blocks"),
					standIn.getPort());
			BasicMainPanel main = new BasicMainPanel() {
				public void setActive() { }
				public void setInActive() { }
				public void init() { }
			};
			EABox2UpdatePanel[] panel = new EABox2UpdatePanel[1];
			SwingUtilities.invokeAndWait(() -> {
				panel[0] = new EABox2UpdatePanel(null, main, device);
				panel[0].initComponents();
				panel[0].jTFFile.setText(file.getAbsolutePath());
				panel[0].jBStart.doClick();
			});
			// The device's current reader, taken right after the click started it; joining it for
			// up to 60 seconds waits for the writer's real end rather than for a text.
			BasicReader writer = device.getBasicReader();
			writer.join(60000);
			// Flushes queued event-thread updates, so the final info text is in place.
			SwingUtilities.invokeAndWait(() -> { });
			assertTrue(panel[0].getInfoPanel().getText().contains("UPDATE OK"), panel[0].getInfoPanel().getText());
			assertArrayEquals(firmware, slave.getLastUpdate());
			device.close(MSLTestSupport.OWNER);
		}
	}

	/** Enter in the file field reads the version number, then sends the file. */
	@Test
	void enterInTheFileFieldStartsTheUpdate() throws Exception
	{
		MSLTestSupport.home();
		byte[] firmware = new byte[250];
		// A different pattern and file name, so a file left by the other tests cannot match.
		for(int i = 0; i < firmware.length; i++) firmware[i] = (byte)(i * 5 + 1);
		File file = new File(System.getProperty("user.home"), "EABox2Enter.bin");
		Files.write(file.toPath(), firmware);
		try(ModbusStandIn standIn = new ModbusStandIn(0, false))
		{
			EABox2Slave slave = standIn.add(new EABox2Slave(1));
			EABox2Device device = MSLTestSupport.connect(EABox2Device.createDevice(null, null, "EABox2Enter"),
					standIn.getPort());
			BasicMainPanel main = new BasicMainPanel() {
				public void setActive() { }
				public void setInActive() { }
				public void init() { }
			};
			EABox2UpdatePanel[] panel = new EABox2UpdatePanel[1];
			SwingUtilities.invokeAndWait(() -> {
				panel[0] = new EABox2UpdatePanel(null, main, device);
				panel[0].initComponents();
				panel[0].jTFFile.setText(file.getAbsolutePath());
				// Calls the key handler directly with a released Enter key (VK_ENTER, '\n')
				// instead of typing into the field.
				panel[0].jTFFile_keyReleased(new KeyEvent(panel[0].jTFFile, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			});
			for(int i = 0; i < 300 && !panel[0].getInfoPanel().getText().contains("UPDATE OK"); i++) Thread.sleep(100);
			assertArrayEquals(firmware, slave.getLastUpdate());
			device.close(MSLTestSupport.OWNER);
		}
	}
}
