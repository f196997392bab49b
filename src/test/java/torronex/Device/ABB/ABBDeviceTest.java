/*
 * Each test starts an ABBStandIn and creates an ABBDevice that reaches it over TCP on 127.0.0.1.
 * It fills ABBStandIn with profile or energy values, then calls readLP or readVL and compares what
 * the device parsed with what ABBStandIn holds. close releases both after every test.
 */
package torronex.Device.ABB;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DataRow;
import torronex.Port;
import torronex.PortOwner;
import torronex.VLData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.abb.ABBStandIn;

/**
 * Load profile and billing list of an ABB meter (IEC 62056-21 mode C) over TCP.
 */
public class ABBDeviceTest
{
	/**
	 * PortOwner is given as a lambda naming the owner "test", and the same object opens and closes
	 * the port.
	 */
	static final PortOwner OWNER = () -> "test";
	/**
	 * count gives each test's device its own name, because the home folder set in home() is shared
	 * by all tests of the class.
	 */
	static int count = 0;
	ABBStandIn standIn = null;
	ABBDevice device = null;

	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("abb").toString());
	}

	ABBDevice device() throws Exception
	{
		standIn = new ABBStandIn(0);
		device = ABBDevice.createDevice(null, null, "ABBDevice" + (++count));
		// With no pool modem, open connects directly to the TCP address.
		device.setUsePoolModem(false);
		device.setPortType(Port.PORT_TCPIP);
		// The port ABBStandIn listens on is read back with getPort.
		device.setTCPAddress("127.0.0.1:" + standIn.getPort());
		assertEquals(Port.PORT_OK, device.open(OWNER));
		return device;
	}

	@AfterEach
	void close() throws Exception
	{
		if (device != null) device.close(OWNER);
		if (standIn != null) standIn.close();
	}

	@Test
	void readsLoadProfileWithPassword() throws Exception
	{
		ABBDevice d = device();
		// Rounds now down to a multiple of PERIOD and goes back one more period, so the last
		// period asked for is complete. from lies 8 periods earlier, which gives 9 periods with
		// both ends included.
		long till = System.currentTimeMillis() / ABBStandIn.PERIOD * ABBStandIn.PERIOD - ABBStandIn.PERIOD;
		long from = till - 8 * ABBStandIn.PERIOD;
		// The profile runs from one day before from to 4 periods past till, so rows outside the
		// range exist and the reader must leave them out.
		standIn.fillProfile(from - 86400000L, till + 4 * ABBStandIn.PERIOD);
		standIn.setPassword("4711");
		d.setPassword("4711");
		File raw = d.getRawDataFile();
		d.readLP(from, till, new RawData(raw, "lp"));

		ArrayList<DataRow> rows = d.lpData();
		assertNotNull(rows);
		// The expected rows are the ABBStandIn entries from from to till, both included. The
		// parsed rows must match them in count, in time and in both values to within 0.0005.
		TreeMap<Long, double[]> expected = new TreeMap<Long, double[]>(standIn.profile().subMap(from, true, till, true));
		assertEquals(expected.size(), rows.size());
		int i = 0;
		for (Map.Entry<Long, double[]> e : expected.entrySet())
		{
			assertEquals(e.getKey().longValue(), rows.get(i).getTime());
			assertEquals(e.getValue()[0], rows.get(i).getDouble(0), 0.0005);
			assertEquals(e.getValue()[1], rows.get(i).getDouble(1), 0.0005);
			i++;
		}
	}

	@Test
	void wrongPasswordGivesNoProfile() throws Exception
	{
		ABBDevice d = device();
		long till = System.currentTimeMillis() / ABBStandIn.PERIOD * ABBStandIn.PERIOD;
		standIn.fillProfile(till - 86400000L, till);
		standIn.setPassword("4711");
		// The passwords differ, so readLP must leave lpData null instead of returning rows.
		d.setPassword("0000");
		d.readLP(till - 4 * ABBStandIn.PERIOD, till, null);
		assertEquals(null, d.lpData());
	}

	@Test
	void readsBillingListWithUnitsAndMaximumTime() throws Exception
	{
		ABBDevice d = device();
		// setEnergy supplies the values read back as 1.8.0 and 2.8.0. The maximum 1.6.0 must also
		// carry a time.
		standIn.setEnergy(4567.89, 12.5);
		d.readVL(null);

		ArrayList<VLData> list = d.vlData();
		assertNotNull(list);
		VLData import180 = find(list, "1.8.0");
		assertEquals(4567.89, import180.getValue(), 0.001);
		assertEquals(12.5, find(list, "2.8.0").getValue(), 0.001);
		VLData max = find(list, "1.6.0");
		assertEquals(17.5, max.getValue(), 0.001);
		assertTrue(max.getTime() > 0);
		assertEquals(0, find(list, "C.70").getPhaseState());
	}

	/**
	 * Returns the first entry with the OBIS code, or fails the test with the whole list in the
	 * message.
	 */
	static VLData find(ArrayList<VLData> list, String obis)
	{
		for (VLData v : list)
		{
			if (v.getObis().equals(obis)) return v;
		}
		throw new AssertionError(obis + " missing in " + list);
	}
}
