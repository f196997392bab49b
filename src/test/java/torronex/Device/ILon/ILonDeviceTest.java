package torronex.Device.ILon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Port;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ilon.ILonStandIn;

/**
 * The data loggers of the i.LON are read page by page over SOAP into the device, against
 * the i.LON stand-in on its own port.
 */
public class ILonDeviceTest {

	@BeforeAll
	static void home() throws Exception {
		// A temporary user.home gives the test its own work folder.
		System.setProperty("user.home", Files.createTempDirectory("ilondevice").toString());
	}

	static ILonDevice device(ILonStandIn standIn, String name) {
		DefaultAddress address = new DefaultAddress();
		address.setName("Messort iLON");
		// The address creates the device from this device type, and the cast expects it to be an
		// ILonDevice.
		ILonDevice device = (ILonDevice) address.createDevice(new BasicDeviceType(17, 0, "iLON"), null, name);
		device.setUsePoolModem(false);
		device.setPortType(Port.PORT_TCPIP);
		device.setTCPAddress("127.0.0.1:" + standIn.getPort());
		return device;
	}

	/** More records than one page (50) of two loggers all arrive, with their times. */
	@Test
	void readsDataLoggers() throws Exception {
		try (ILonStandIn standIn = new ILonStandIn(0)) {
			// The current time is rounded down to a quarter hour (900000 ms) and moved back 80
			// quarter hours. Records 0 to 69 then lie inside the range [t0, t0 + 80 quarter hours]
			// that is read.
			long t0 = System.currentTimeMillis() / 900000L * 900000L - 80 * 900000L;
			for (int i = 0; i < 70; i++) {
				// Record i carries the value i, so record 69 must read as 69.0.
				standIn.addRecord(0, "Zaehler1", t0 + i * 900000L, "" + i, "kWh");
			}
			// The value is given with a decimal comma, "21,5", and must arrive as 21.5.
			standIn.addRecord(1, "Temperatur", t0 + 900000L, "21,5", "°C");
			ILonDevice device = device(standIn, "iLON1");
			CountDownLatch done = new CountDownLatch(1);
			ArrayList<Integer> codes = new ArrayList<Integer>();
			// The latch opens on either CHANGE_LOGDATA or 9999, so the wait ends on whichever
			// comes; the assertion that follows requires CHANGE_LOGDATA.
			device.addChangeListener((source, type) -> {
				codes.add(type);
				if (type == ILonDevice.CHANGE_LOGDATA || type == 9999) done.countDown();
			});
			device.readLP(t0, t0 + 80 * 900000L);
			assertTrue(done.await(120, TimeUnit.SECONDS));
			assertTrue(codes.contains(ILonDevice.CHANGE_LOGDATA));
			IlonLogData data = device.getLogData();
			// Seventy records fill more than one page of 50, so all pages have to be fetched.
			assertEquals(70, data.dataElements("Zaehler1").size());
			assertEquals(t0, data.dataElements("Zaehler1").get(0).getTime());
			assertEquals(69.0, data.dataElements("Zaehler1").get(69).getValue());
			assertEquals(21.5, data.dataElements("Temperatur").get(0).getValue());
			assertEquals("°C", data.dataElements("Temperatur").get(0).getUnit());
		}
	}
}
