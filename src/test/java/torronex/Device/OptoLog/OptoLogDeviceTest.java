package torronex.Device.OptoLog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.OptoLog.Reader.OptoLogDayPeriodReader;
import torronex.Device.OptoLog.Writer.OptoLogUpdateWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.optolog.OptoLogStandIn;

/**
 * Firmware update; the period reader going on over a day without values (error reply 4).
 */
public class OptoLogDeviceTest
{
	static int count = 0;
	OptoLogStandIn standIn = null;
	OptoLogDevice device = null;

	@BeforeAll
	static void home() throws Exception
	{
		MSLTestSupport.home();
	}

	OptoLogDevice device() throws Exception
	{
		standIn = new OptoLogStandIn(0);
		device = OptoLogDevice.createDevice(null, null, "OptoLogDevice" + (++count));
		return MSLTestSupport.connect(device, standIn.getPort());
	}

	@AfterEach
	void close() throws Exception
	{
		if(device != null) device.close(MSLTestSupport.OWNER);
		if(standIn != null) standIn.close();
	}

	@Test
	void firmwareIsUploaded() throws Exception
	{
		device();
		byte[] firmware = new byte[1234];
		// i * 13 cast to byte wraps modulo 256 and gives a pattern that varies across the file, so
		// a lost or shifted block changes the compared array.
		for(int i = 0; i < firmware.length; i++) firmware[i] = (byte)(i * 13);
		File file = Files.createTempFile("OptoLog", ".bin").toFile();
		Files.write(file.toPath(), firmware);
		MSLTestSupport s = new MSLTestSupport().run(new OptoLogUpdateWriter(device, file.getAbsolutePath()));
		assertArrayEquals(firmware, standIn.getFirmware());
		assertTrue(s.text.toString().contains("UPDATE OK"), s.text.toString());
	}

	@Test
	void dayWithoutValuesIsSkipped() throws Exception
	{
		device();
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.add(Calendar.DAY_OF_YEAR, -3);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long day = c.getTimeInMillis();
		// Periods at 01:00 of the first and the third day; the second day has none.
		standIn.addPeriod(day + 3600000L, 11);
		standIn.addPeriod(day + 2 * 86400000L + 3600000L, 22);
		MSLTestSupport s = new MSLTestSupport().run(new OptoLogDayPeriodReader(device, day, day + 3 * 86400000L));
		assertTrue(s.codes.contains(26), s.codes.toString());
		assertTrue(s.text.toString().contains("Kein Wert vorhanden"), s.text.toString());
		assertEquals(2, device.optoLogDayPeriodData().size());
		// The second record comes from the third day, and its time is the added period time plus
		// OptoLogStandIn.PERIOD.
		assertEquals(day + 2 * 86400000L + 3600000L + OptoLogStandIn.PERIOD,
				device.optoLogDayPeriodData().get(1).getTime());
	}
}
