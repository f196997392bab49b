package torronex.job.MSLFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Port;
import torronex.Tools.Toolbox;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.msl.MSLStandIn;

/**
 * The daily MSL export writes the periods of the range as "dd.MM.yyyy;HH:mm;v1;..." lines.
 */
public class MSLJobDailyTest
{
	@BeforeAll
	static void home() throws Exception
	{
		MSLTestSupport.home();
	}

	@Test
	void writesPeriodsOfRange() throws Exception
	{
		try(MSLStandIn standIn = new MSLStandIn(0))
		{
			long now = System.currentTimeMillis();
			standIn.fillPeriods(now - 86400000L, now);
			MSLDevice device = MSLDevice.createDevice(null, null, "Daily" + standIn.getPort());
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			device.setDeviceAddress(1);
			device.save();
			// The range ends three hours before the last served period and spans one hour, so it
			// lies fully inside the served day.
			long till = standIn.periods().lastKey() - 3 * 3600000L;
			long from = till - 3600000L;
			File file = Files.createTempFile("msldata", ".txt").toFile();
			new MSLJobDaily(device, file, from, till).execute();
			List<String> lines = Files.readAllLines(file.toPath());
			// The one-hour range gives four lines, and the last one is stamped with till,
			// formatted in GMT.
			assertEquals(4, lines.size());
			String last = lines.get(3);
			assertTrue(last.startsWith(Toolbox.getGMTTimeString("dd.MM.yyyy;HH:mm", till) + ";"), last);
			// Ten fields are the date, the time and eight values.
			assertEquals(10, last.split(";").length, last);
		}
	}
}
