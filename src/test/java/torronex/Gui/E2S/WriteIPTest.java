package torronex.Gui.E2S;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.xport.XPortStandIn;

/**
 * XPort IP setup: WriteIP answers the setup menu of the XPort with IP, gateway and netmask.
 * (The ARP steps are Windows commands and fail here.)
 */
public class WriteIPTest
{
	@Test
	void setsIpGatewayAndNetmask() throws Exception
	{
		try (XPortStandIn standIn = new XPortStandIn(0))
		{
			// WriteIP.port is static, so it applies to every WriteIP created after it in this JVM.
			WriteIP.port = standIn.getPort();
			List<String> lines = new ArrayList<>();
			WriteIP w = new WriteIP((s, t) -> lines.add(t), "00-20-4A-80-66-DD", "127.0.0.1", "127.0.0.254",
					"255.255.255.0", true);
			w.start();
			w.join(60000);
			// The collected messages serve as the failure text.
			assertTrue(lines.contains("READY"), lines.toString());
			assertEquals("127.0.0.1", standIn.getIp());
			assertEquals("127.0.0.254", standIn.getGateway());
			assertEquals(8, standIn.getHostBits());
		}
	}
}
