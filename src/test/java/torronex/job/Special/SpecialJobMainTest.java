/*
 * Starts SpecialJobMain against a job list written to the working folder and a U1600StandIn
 * reached over TCP, then polls the device's command folder until the job's answer file has
 * content. The device must be saved before the list is written, because the list names it by
 * getDeviceID(). The test then checks that there is one answer file, that one command was
 * received, and that the answer has a header line followed by more text.
 */
package torronex.job.Special;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DefaultAddress;
import torronex.Device.U1600.U1600Device;
import torronex.Port;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import standin.u1600.U1600StandIn;

/**
 * The special-job runner loads specialjob.ini from the current folder, runs the due U1600
 * command job against the logger and writes its answer into the device's command folder.
 */
public class SpecialJobMainTest {

	@Test
	void runsDueCommandJobFromIniFile() throws Exception {
		// Points user.home at a fresh temp folder before any program code runs.
		System.setProperty("user.home", Files.createTempDirectory("specialjob").toString());
		File commandFolder = Files.createTempDirectory("u1600command").toFile();
		File ini = new File("specialjob.ini");
		// Stops the test if specialjob.ini already exists, because the finally block deletes it.
		assertTrue(!ini.exists());
		SpecialJobMain main = null;
		// Port 0 is passed and getPort() gives the port to dial, so no fixed port is needed;
		// try-with-resources closes the U1600StandIn before the finally block, so stopIt() runs
		// after it is gone.
		try (U1600StandIn standIn = new U1600StandIn(0)) {
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort U1600");
			U1600Device device = U1600Device.createDevice(address, null, "U1600Befehl");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			device.setIsActive(true);
			device.setCommand("STATUS");
			device.setCommandFolder(commandFolder.getAbsolutePath());
			device.save();
			// interval job (period 4) every minute that never ran: due at once
			Files.writeString(ini.toPath(), "1;" + device.getDeviceID() + ";4;0;0;1;0\r\n", StandardCharsets.ISO_8859_1);
			main = new SpecialJobMain();
			main.start();
			File[] answers = null;
			// the job makes the file first and writes the answer into it afterwards
			for (int i = 0; i < 240 && (answers == null || answers.length == 0 || answers[0].length() == 0); i++) {
				Thread.sleep(500);
				answers = commandFolder.listFiles((d, n) -> n.startsWith("M-") && n.endsWith(".txt"));
			}
			assertNotNull(answers);
			assertEquals(1, answers.length);
			// A count of 1 shows the due job ran exactly once during the wait.
			assertEquals(1, standIn.getCommandCount());
			String text = Files.readString(answers[0].toPath(), StandardCharsets.ISO_8859_1);
			assertTrue(text.startsWith("PC-Zeit:"), text);
			// Requires text after the first CRLF: an answer of only "PC-Zeit: x\r\n" gives indexOf
			// 10 and length 12, and 12 > 12 fails.
			assertTrue(text.length() > text.indexOf("\r\n") + 2, text);
		} finally {
			// main stays null if setup failed before the runner was built; the ini file is deleted
			// in every case.
			if (main != null) main.stopIt();
			ini.delete();
		}
	}
}
