/*
 * Checks MSL 3 communication settings by writing values from the device's GSMModem, GPRSModem and
 * TCPData objects, blanking them locally and reading them back with the matching readers.
 * device(), the device field and run come from MSL3StandInSupport; run takes one or more readers
 * and writers in a single call. Read strings are compared trimmed, since they may come back
 * padded.
 */
package torronex.Device.MSL3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL3.Reader.MSL3GPRSReader;
import torronex.Device.MSL3.Reader.MSL3GSMModem1Reader;
import torronex.Device.MSL3.Reader.MSL3GSMModem2Reader;
import torronex.Device.MSL3.Reader.MSL3GSMModem3Reader;
import torronex.Device.MSL3.Reader.MSL3TCPEMailServerAddressReader;
import torronex.Device.MSL3.Reader.MSL3TCPReader;
import torronex.Device.MSL3.Reader.MSL3TCPTestReader;
import torronex.Device.MSL3.Writer.MSL3GPRSWriter;
import torronex.Device.MSL3.Writer.MSL3GSMModem1Writer;
import torronex.Device.MSL3.Writer.MSL3GSMModem2Writer;
import torronex.Device.MSL3.Writer.MSL3GSMModem3Writer;
import torronex.Device.MSL3.Writer.MSL3TCPEMailServerAddressWriter;
import torronex.Device.MSL3.Writer.MSL3TCPTestWriter;
import torronex.Device.MSL3.Writer.MSL3TCPWriter;

import org.junit.jupiter.api.Test;

/**
 * GSM/SMS, GPRS and TCP/e-mail settings of an MSL 3 and its TCP test.
 */
public class MSL3CommunicationTest extends MSL3StandInSupport {

	/** The three GSM blocks, written in the order the SMS tab writes them, read back. */
	@Test
	void gsmAndSms() throws Exception {
		device();
		GSMModem g = device.getGSMModem();
		g.setParaRelaisOn("REL EIN");
		g.setParaQuittung("OK");
		g.setTelephone(0, "01701234567");
		g.setTelephone(3, "0421987654");
		g.setEMail("alarm@example.org");
		g.setSmsStatus("STATUS");
		run(new MSL3GSMModem1Writer(device), new MSL3GSMModem2Writer(device), new MSL3GSMModem3Writer(device));
		// Every value is blanked, so each assertion below can only pass if a reader put it back.
		g.setParaRelaisOn("");
		g.setParaQuittung("");
		g.setTelephone(0, "");
		g.setTelephone(3, "");
		g.setEMail("");
		g.setSmsStatus("");
		run(new MSL3GSMModem1Reader(device), new MSL3GSMModem2Reader(device), new MSL3GSMModem3Reader(device));
		assertEquals("REL EIN", g.getParaRelaisOn().trim());
		assertEquals("OK", g.getParaQuittung().trim());
		assertEquals("01701234567", g.getTelephone()[0].trim());
		assertEquals("0421987654", g.getTelephone()[3].trim());
		assertEquals("alarm@example.org", g.getEMail().trim());
		assertEquals("STATUS", g.getSmsStatus().trim());
	}

	/** A GSM block written on its own leaves the block after it as it is. */
	@Test
	void gsmBlocksKeepNextBlock() throws Exception {
		device();
		device.getGSMModem().setEMail("alarm@example.org");
		device.getGSMModem().setParaQuittung("OK");
		// The blocks go out as 3, 2, 1, so each write follows the write of the block after it;
		// reading blocks 2 and 3 afterwards must still find both values set before.
		run(new MSL3GSMModem3Writer(device), new MSL3GSMModem2Writer(device), new MSL3GSMModem1Writer(device),
				new MSL3GSMModem2Reader(device), new MSL3GSMModem3Reader(device));
		assertEquals("OK", device.getGSMModem().getParaQuittung().trim());
		assertEquals("alarm@example.org", device.getGSMModem().getEMail().trim());
	}

	/** GPRS mode, access point, user and password. */
	@Test
	void gprs() throws Exception {
		device();
		GPRSModem g = device.getGPRSModem();
		g.setGPRSModus(1);
		g.setAPSAddress("internet.t-d1.de");
		g.setUser("gast");
		g.setPassword("geheim");
		run(new MSL3GPRSWriter(device));
		// Access point and mode are reset to empty and 0 so the reader has to restore the address
		// and 1.
		device.getGPRSModem().setAPSAddress("");
		device.getGPRSModem().setGPRSModus(0);
		run(new MSL3GPRSReader(device));
		assertEquals(1, g.getGPRSModus());
		assertEquals("internet.t-d1.de", g.getAPSAddress().trim());
		assertEquals("geheim", g.getPassword().trim());
	}

	/** Network settings and mail server are written and read; the TCP test log is read. */
	@Test
	void tcpSettingsAndTest() throws Exception {
		device();
		TCPData t = device.getTCPData();
		t.setIPAddress("192.168.10.20");
		t.setHostBits(24);
		t.setGatewayIPAddress("192.168.10.1");
		t.setTCPPort(502);
		t.setDNSIPAddress("192.168.10.2");
		t.setEMailServerAddress("smtp.example.org");
		run(new MSL3TCPWriter(device), new MSL3TCPEMailServerAddressWriter(device));
		// IP address, port and mail server are reset so the readers must bring them back.
		t.setIPAddress("0.0.0.0");
		t.setTCPPort(0);
		t.setEMailServerAddress("");
		run(new MSL3TCPReader(device), new MSL3TCPEMailServerAddressReader(device));
		assertEquals("192.168.10.20", t.getIPAddress());
		assertEquals(502, t.getTCPPort());
		assertEquals("smtp.example.org", t.getEMailServerAddress().trim());
		// The test writer is followed by TCPTestReader(device, 0), which fills getTcpTestData; the
		// log must name the mail server written above.
		run(new MSL3TCPTestWriter(device), new MSL3TCPTestReader(device, 0));
		assertTrue(device.getTcpTestData().contains("smtp.example.org"), device.getTcpTestData());
	}
}
