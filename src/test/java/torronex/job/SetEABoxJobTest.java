package torronex.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Address;
import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Gui.Service.ServicePara;
import torronex.Main;
import torronex.Port;
import torronex.Service.MainDataService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import standin.eabox.EABoxStandIn;

/**
 * A relay request to the data server ("type=4", relay index and value) switches that relay of
 * an EA-Box on and off.
 */
public class SetEABoxJobTest
{
	static String request(int port, String line) throws Exception
	{
		try(Socket s = new Socket("127.0.0.1", port))
		{
			// The 120 s read timeout bounds a request whose job never ends; the answer is read
			// until the server closes the socket.
			s.setSoTimeout(120000);
			OutputStream out = s.getOutputStream();
			out.write((line + "\r").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			InputStream in = s.getInputStream();
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	void relayRequestSwitchesOneRelay() throws Exception
	{
		MSLTestSupport.home();
		Main.setInternType(Main.COMSERVER_FO);
		int port;
		// The ServerSocket is opened only to learn a free port and is closed before the data
		// server takes it.
		try(ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		ServicePara p = ServicePara.getDefault();
		p.setHost("127.0.0.1");
		p.setUser("fo");
		p.setPassword("fo");
		p.setPort(port);
		DBHandler.reset();
		// DBHandler is reset after the service parameters are set and must come up active, or the
		// saves below would have no database.
		assertTrue(DBHandler.getDefault().isActive());
		MainDataService service = new MainDataService(new String[0], 0);
		service.start();
		try(EABoxStandIn standIn = new EABoxStandIn(0))
		{
			// 0x81 means relays 0 and 7 are on at the start.
			standIn.setRelais(0x81);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort Relais");
			address.save();
			Address.reloadList();
			EABoxDevice device = (EABoxDevice)address.createDevice(new BasicDeviceType(6, 0, "EA-Box"), null, "EABoxRelais");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			device.setDeviceAddress(1);
			device.setIsActive(true);
			device.save();
			new JobControl(null, DBHandler.getDefault().getDBFactory()).init();

			String answer = request(port, "type=4;id=" + device.getDeviceID() + ";relaisindex=2;relaisvalue=1");
			// The answer must contain SAVE and end with DS_READY followed by CRLF.
			assertTrue(answer.contains("SAVE") && answer.endsWith("DS_READY\r\n"), answer);
			// Setting index 2 gives 0x81 | 0x04 = 0x85.
			assertEquals(0x85, standIn.getRelais());
			request(port, "type=4;id=" + device.getDeviceID() + ";relaisindex=7;relaisvalue=0");
			// Clearing index 7 gives 0x85 & ~0x80 = 0x05, and relays 0 and 2 stay on.
			assertEquals(0x05, standIn.getRelais());
		}
		finally
		{
			service.stopIt();
			DBHandler.reset();
		}
	}
}
