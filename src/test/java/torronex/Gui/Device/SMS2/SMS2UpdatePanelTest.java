package torronex.Gui.Device.SMS2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.sms2.SMS2StandIn;
import torronex.Device.SMS2.SMS2Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Port;

/**
 * Firmware update of an SMS2 from its update tab over the device link.
 */
class SMS2UpdatePanelTest {

	@Test
	void sendsTheFirmwareFileBlockByBlock() throws Exception {
		Path home = Files.createTempDirectory("sms2update");
		System.setProperty("user.home", home.toString());
		// Each byte is i*7+3 cut to 8 bits, e.g. i=40 gives 283, stored as 27, so any shifted or
		// repeated block shows up as a mismatch.
		byte[] firmware = new byte[600];
		for (int i = 0; i < firmware.length; i++) {
			firmware[i] = (byte) (i * 7 + 3);
		}
		File file = home.resolve("sms2.bin").toFile();
		Files.write(file.toPath(), firmware);
		try (SMS2StandIn unit = new SMS2StandIn(0)) {
			SMS2Device device = SMS2Device.createDevice(null, null, "SMS2Update");
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + unit.getPort());
			BasicMainPanel main = new BasicMainPanel() {
				public void setActive() {
				}

				public void setInActive() {
				}

				public void init() {
				}
			};
			// One-element array, so the lambda on the event thread can hand the panel back to the
			// test thread.
			SMS2UpdatePanel[] panel = new SMS2UpdatePanel[1];
			SwingUtilities.invokeAndWait(() -> {
				panel[0] = new SMS2UpdatePanel(null, main, device);
				panel[0].initComponents();
				panel[0].jTFFile.setText(file.getAbsolutePath());
				// The click only starts the transfer; the loop below waits for it to finish.
				panel[0].jBStart.doClick();
			});
			long end = System.currentTimeMillis() + 30000;
			// Polls every 100 ms for up to 30 s; on timeout the array compare below fails.
			while (!panel[0].infoPanel.getText().contains("READY") && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}

			assertArrayEquals(firmware, unit.firmware());
			// The 600 bytes are expected to arrive in exactly 3 blocks.
			assertEquals(3, unit.firmwareBlockCount());
			assertEquals(file.getAbsolutePath(), device.getUpdateFile());
			// The panel is the owner here, so the device is closed by the panel.
			device.close(panel[0]);
		}
	}
}
