/*
 * Checks that the device list's "new" button, when the program type is COMSERVER_STULZ, creates an
 * SMS2 with preset alert, acknowledge and relay texts. The test sets the private static type field
 * of Main by reflection and restores it in a finally block. It finds the new device by comparing
 * the device list before and after the click.
 */
package torronex.Gui.Device.SMS2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import torronex.Device.Common.BasicDevice;
import torronex.Device.SMS2.SMS2Device;
import torronex.Gui.Device.DeviceMainPanel;
import torronex.Main;

/**
 * The "new" button of the device list creates an SMS2; in the Stulz flavour (type 2) it comes
 * with the preset alert, acknowledge and relay texts.
 */
class SMS2NewDeviceTest {

	@Test
	void newSMS2OfTheStulzFlavourHasThePresetTexts() throws Exception {
		// Temp home, so the new device's file goes to an empty folder.
		System.setProperty("user.home", Files.createTempDirectory("sms2new").toString());
		// Main.type is reached by reflection so the Stulz type can be set without going through
		// startup.
		Field type = Main.class.getDeclaredField("type");
		type.setAccessible(true);
		type.setInt(null, Main.COMSERVER_STULZ);
		try {
			// A copy of the device list before the click; any SMS2Device not in it was created by
			// the button.
			java.util.List<BasicDevice> before = new java.util.ArrayList<BasicDevice>(BasicDevice.list());
			DeviceMainPanel[] panel = new DeviceMainPanel[1];
			// The panel is built and the button pressed on the event thread; invokeAndWait returns
			// only after the handler has run.
			SwingUtilities.invokeAndWait(() -> {
				panel[0] = new DeviceMainPanel(null);
				panel[0].jBNew_actionPerformed(null);
			});
			SMS2Device device = null;
			// If no new SMS2Device turns up, device stays null and the first assert fails with a
			// NullPointerException.
			for (BasicDevice d : BasicDevice.list()) {
				if (d instanceof SMS2Device && !before.contains(d)) {
					device = (SMS2Device) d;
				}
			}

			assertEquals("FEHLER EINGANG 1", device.getChannelOneAlertText());
			assertEquals("FEHLER EINGANG 2", device.getChannelTwoAlertText());
			assertEquals("OK", device.getQuitSignal());
			assertEquals("EINSCHALTEN", device.getSetRelaisOnText());
			assertEquals("AUSSCHALTEN", device.getSetRelaisOffText());
		}
		finally {
			// Sets type back to 0 even on failure, so later tests in the same JVM do not run with
			// the Stulz type.
			type.setInt(null, 0);
		}
	}
}
