/*
 * Saves two MSL3 devices in a temporary home, each at its own address with one M-Bus meter of a
 * different serial number, and then opens the main window and the M-Bus search of the address
 * panel. The dialog is found by polling the windows on the event thread. It is given the ID with
 * spaces around it and confirmed, and the test then polls until the panel shows the MSL3InputPanel
 * of the device holding that meter. The whole test is stopped after 120 s on a separate thread, so
 * a hang fails rather than blocks.
 */
package torronex.Gui.Search;

import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Address;
import torronex.DefaultAddress;
import torronex.Device.Common.BasicDevice;
import torronex.Device.MSL3.MSL3Device;
import torronex.Gui.Device.AddressDeviceMainPanel;
import torronex.Gui.Device.MSL3.MSL3InputPanel;
import torronex.Gui.MainFrame;

import java.awt.Window;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * "MBus-Gerätesuche" of the address tree finds the MSL3 whose M-Bus configuration holds the
 * meter with the ID typed in, selects it in the tree and opens it at that meter.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class MBusSearchDialogTest {

	static MainFrame frame;

	/**
	 * The address is saved and the list reloaded before the device is created at that address; the
	 * serial number is set before device.save.
	 */
	static void msl3(String name, int serialNr) throws Exception {
		DefaultAddress address = new DefaultAddress();
		address.setName("Messort " + name);
		address.save();
		Address.reloadList();
		MSL3Device device = MSL3Device.createDevice(address, null, name, 0);
		device.getMBusConfig().createMSL3MBusDevice("Zaehler", 0).setSerialNr(serialNr);
		device.save();
	}

	@Test
	void findsMSL3OfMeter() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("mbussearch").toString());
		msl3("MSL3Andere", 11111111);
		msl3("MSL3Suche", 12345678);
		// Reloads the device list so the new main window sees both devices.
		BasicDevice.relodedList();
		SwingUtilities.invokeAndWait(() -> {
			frame = new MainFrame();
			frame.setVisible(true);
		});
		try {
			AddressDeviceMainPanel panel = AddressDeviceMainPanel.getDefault();
			// invokeLater, because the search opens a dialog that could block the call.
			SwingUtilities.invokeLater(() -> panel.jMIMBusSearch_actionPerformed(null));
			// One-element arrays let the lambdas on the event thread hand results back to the test
			// thread.
			MBusSearchDialog[] d = new MBusSearchDialog[1];
			for (int i = 0; i < 100 && d[0] == null; i++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					for (Window w : Window.getWindows()) {
						if (w instanceof MBusSearchDialog && w.isShowing()) d[0] = (MBusSearchDialog) w;
					}
				});
			}
			SwingUtilities.invokeAndWait(() -> {
				// The spaces around the ID must not stop the match.
				d[0].jTFMBusID.setText(" 12345678 ");
				d[0].jBOK.doClick();
			});
			boolean[] found = new boolean[1];
			for (int i = 0; i < 100 && !found[0]; i++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					// All three must hold: the panel type, the device name, and the serial number
					// of the meter the panel is set to.
					found[0] = panel.getDeviceInputPanel() instanceof MSL3InputPanel
							&& "MSL3Suche".equals(panel.getDeviceInputPanel().getDevice().getName())
							&& ((MSL3InputPanel) panel.getDeviceInputPanel()).getMsl3MBusDevice().getSerialNr() == 12345678;
				});
			}
			assertTrue(found[0]);
		}
		finally {
			// The frame is disposed even when the test fails.
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}
}
