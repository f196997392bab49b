package torronex.job.NTC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.NTCModul.NTCModulDevice;
import torronex.Port;

import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ntc.NTCModulStandIn;

/**
 * The monitoring job reads the module and raises (and clears) the alarm of a channel that
 * leaves its min/max range; a module that does not answer is marked not valid.
 */
public class NTCJobTest
{
	/**
	 * Set by device() and closed by close() after each test; it stays null if a test fails before
	 * device() runs.
	 */
	NTCModulStandIn standIn = null;

	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("ntc").toString());
	}

	@AfterEach
	void close() throws Exception
	{
		if(standIn != null) standIn.close();
	}

	NTCModulDevice device(int address) throws Exception
	{
		standIn = new NTCModulStandIn(0);
		NTCModulDevice device = NTCModulDevice.createDevice(null, null, "NTC" + address);
		device.setPortType(Port.PORT_TCPIP);
		device.setTCPAddress("127.0.0.1:" + standIn.getPort());
		device.setDeviceAddress(address);
		// channel 2: 10.00 .. 30.00 degrees
		int[] min = new int[8];
		int[] max = new int[8];
		min[1] = 1000;
		max[1] = 3000;
		device.setMinTemperatur(min);
		device.setMaxTemperatur(max);
		device.setSmsTelephone("0123456");
		return device;
	}

	@Test
	void channelOutOfRangeRaisesAndClearsTheAlarm() throws Exception
	{
		NTCModulDevice device = device(0xA0);
		NTCJob job = new NTCJob(null);
		// 3550 reads back as 35.5 degrees, above the 30.00 maximum, so the alarm of index 1 is
		// raised.
		standIn.setValue(1, 3550);
		job.check(device);
		assertTrue(device.isDataValid());
		assertEquals(35.5, device.getRealTemperatur()[1]);
		assertTrue(job.isAlarm(device, 1));
		// 2000, that is 20.00 degrees, lies inside 10.00 .. 30.00, so the next check clears the
		// alarm.
		standIn.setValue(1, 2000);
		job.check(device);
		assertFalse(job.isAlarm(device, 1));
		assertEquals(2, standIn.getCounter());
	}

	@Test
	void moduleWithoutAnswerIsNotValid() throws Exception
	{
		NTCModulDevice device = device(0xA0);
		standIn.setAddress(0xA1);
		standIn.setValue(1, 3550);
		NTCJob job = new NTCJob(null);
		job.check(device);
		assertFalse(device.isDataValid());
		assertFalse(job.isAlarm(device, 1));
	}
}
