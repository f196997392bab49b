/*
 * Points SVFinder at a DiscoveryStandIn on the loopback address through two system properties and
 * lets it run for up to 3.5 seconds. The test then checks that the device was reported exactly
 * once, with its name, MAC and description.
 */
package torronex.TCPIP_Discoverer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.discovery.DiscoveryStandIn;

/**
 * Device discovery: SVFinder asks by UDP and reports each answering device once.
 */
public class SVFinderTest
{
	@Test
	void findsTheDeviceOnThisMachineOnce() throws Exception
	{
		try (DiscoveryStandIn standIn = new DiscoveryStandIn(0, "SV-Test", "00-20-4A-11-22-33", "Zaehler Halle 2"))
		{
			System.setProperty("sv.discover.address", "127.0.0.1");
			System.setProperty("sv.discover.port", "" + standIn.getPort());
			List<SVTCPDevice> found = new ArrayList<>();
			SVFinder finder = new SVFinder(d -> found.add(d));
			finder.start();
			finder.join(3500);
			finder.stopIt();
			// At least two requests reached the device, yet it is listed only once, so repeated
			// answers are not reported again.
			assertTrue(standIn.requests() >= 2, "requests: " + standIn.requests());
			assertEquals(1, found.size());
			SVTCPDevice d = found.get(0);
			assertEquals("127.0.0.1", d.getIp());
			assertEquals("SV-Test", d.getName());
			assertEquals("00-20-4A-11-22-33", d.getMac());
			assertEquals("Zaehler Halle 2", d.getDescription());
		}
	}
}
