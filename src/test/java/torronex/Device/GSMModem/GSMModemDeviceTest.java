/*
 * Writes the GSM modem box's three AT strings, bit rate and two waiting times in one DeviceWriter
 * job. It then checks on the box that exactly one frame came in, with the expected data bytes and
 * AT commands in order. The parameters are set before the device connects to the box's port.
 */
package torronex.Device.GSMModem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL.MSLTestSupport;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.msl.GSMModemBox;

/**
 * The GSM modem box job: its AT strings, bit rate and waiting times are written to the box.
 */
public class GSMModemDeviceTest
{
	@BeforeAll
	static void home() throws Exception
	{
		MSLTestSupport.home();
	}

	@Test
	void writesParameters() throws Exception
	{
		// try-with-resources closes the box after the device, even when an assertion fails.
		try(GSMModemBox box = new GSMModemBox(0))
		{
			GSMModemDevice device = GSMModemDevice.createDevice(null, null, "Modem" + box.getPort());
			device.setAtBefehle1("ats0=1e0");
			device.setAtBefehle2("at%b4");
			device.setAtBefehle3("at");
			device.setBitRate(4);
			device.setWait_ON_MIN(2);
			device.setWait_OFF_STD(2);
			MSLTestSupport.connect(device, box.getPort());
			MSLTestSupport s = new MSLTestSupport().run(new DeviceWriter(device));
			assertTrue(s.codes.contains(0), s.text + " " + s.errors);
			// A single frame must carry all the values; bit rate 4 and the two waiting times of 2
			// arrive as the data bytes 4, 0, 2, 0, 2.
			assertEquals(1, box.getFrames());
			assertArrayEquals(new byte[] {4, 0, 2, 0, 2}, box.getDataBytes());
			assertEquals(Arrays.asList("ats0=1e0", "at%b4", "at"), box.getAtCommands());
			device.close(MSLTestSupport.OWNER);
		}
	}
}
