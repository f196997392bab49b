package torronex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL.EBoxDevice;
import torronex.Device.MSL.MSLTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import standin.msl.MSLMeter;
import standin.msl.MSLStandIn;

/**
 * The E-Box batch readout, started as its own program in a working folder with a todo list:
 * it reads the meter count and the whole memory of the "dummy" E-Box for each number, writes the
 * M-Bus meters into eboxlog/&lt;tel&gt;_data.txt and marks the number done in todoRest.txt; then its
 * report program FileBuilder makes proenergy.htm of those files.
 */
public class FileJobTest
{
	static void run(File dir, String... args) throws Exception
	{
		ArrayList<String> command = new ArrayList<String>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path")));
		command.addAll(List.of(args));
		Process p = new ProcessBuilder(command).directory(dir).inheritIO().start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS));
	}

	@Test
	void readsEBoxOfTodoList() throws Exception
	{
		MSLTestSupport.home();
		try(MSLStandIn standIn = new MSLStandIn(0))
		{
			long now = System.currentTimeMillis();
			standIn.fillPeriods(now - 10 * 3600000L, now - 3600000L);
			standIn.setMeterCounts(0, 17, 0, 0, 0);
			// three meters: the report takes only data files over 2000 bytes
			for(int m = 1; m <= 3; m++) standIn.addMeter(new MSLMeter(m, 12345677 + m, 4711000, 123456, 652));
			EBoxDevice device = EBoxDevice.createDevice(null, null, "dummy");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			device.setDeviceAddress(1);
			device.save();

			File dir = Files.createTempDirectory("filejob").toFile();
			Files.writeString(new File(dir, "todo.txt").toPath(),
					"ANLID;PLZ;Ort;Strasse;Hausnr;Telefon;PSP;Leistung\r\n4711;28195;Bremen;Am Markt;1;421 123456;P-1;50 kW\r\n");
			run(dir, "torronex.FileJob", "todo.txt");

			String data = Files.readString(new File(dir, "eboxlog/0421123456_data.txt").toPath(), StandardCharsets.ISO_8859_1);
			assertTrue(data.contains("impulse:\t17"), data);
			assertTrue(data.contains("RechenWerksNr:\t12345678"), data);
			assertTrue(data.contains("Firmware:\t\t155"), data);
			String rest = Files.readString(new File(dir, "todoRest.txt").toPath());
			assertTrue(rest.startsWith("#4711;"), rest);

			run(dir, "torronex.FileBuilder");
			String report = Files.readString(new File(dir, "proenergy.htm").toPath(), StandardCharsets.ISO_8859_1);
			assertTrue(report.contains("<TD>0421123456</TD><TD>4711</TD>"), report);
			assertTrue(report.contains("<TD>12345680</TD>"), report);
		}
	}

	/** A data file without month-end values gives no row for the report. */
	@Test
	void rowWithoutMonthEndValueIsInvalid() throws Exception
	{
		File file = File.createTempFile("0421", "_data.txt");
		Files.writeString(file.toPath(), "AnlID: 4711\r\n");
		assertFalse(new FileBuilder().readFile(file).isValid());
	}
}
