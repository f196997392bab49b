/*
 * Runs JobDaily against an EABoxStandIn filled with three days of periods and checks the file
 * written for one device in the job's day folder. The device is saved without an address under a
 * name that holds the server port, so each run in the process gets its own file.
 */
package torronex.job.EABox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.BasicDevice;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Port;
import torronex.Tools.Toolbox;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.eabox.EABoxStandIn;

/**
 * The daily EA-Box export writes yesterday's periods of every EA-Box as
 * "dd.MM.yyyy;HH:mm;v1;...;v8" lines (GMT) into eaboxdata/yyyy_MM_dd/name.dat.
 */
public class JobDailyTest
{
	@BeforeAll
	static void home() throws Exception
	{
		MSLTestSupport.home();
		// relodedList is called after home() has set the temporary home.
		BasicDevice.relodedList();
	}

	@Test
	void writesYesterdaysPeriods() throws Exception
	{
		try(EABoxStandIn standIn = new EABoxStandIn(0))
		{
			long now = System.currentTimeMillis();
			standIn.fillPeriods(now - 3 * 86400000L, now);
			EABoxDevice device = EABoxDevice.createDevice(null, null, "Daily" + standIn.getPort());
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			device.setDeviceAddress(1);
			device.setIsActive(true);
			device.save();
			// runJobs writes the files at once, and job.from and getDayFolder then give the day it
			// wrote.
			JobDaily job = new JobDaily(0, 0);
			job.runJobs();

			File file = new File(job.getDayFolder(), device.getName() + ".dat");
			assertTrue(file.exists(), file.toString());
			List<String> lines = Files.readAllLines(file.toPath());
			// One day of quarter hours makes 24 * 4 = 96 lines.
			assertEquals(96, lines.size());
			String first = lines.get(0);
			String[] cells = first.split(";");
			// Date, time and eight values make 10 cells.
			assertEquals(10, cells.length, first);
			// The first line carries the time one quarter hour after job.from, formatted in GMT.
			assertEquals(Toolbox.getGMTTimeString("dd.MM.yyyy;HH:mm", job.from + 900000L), cells[0] + ";" + cells[1]);
		}
	}
}
