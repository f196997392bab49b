/*
 * Sets up an MSL 3 device in the program's data that talks over TCP to an MSL3Slave inside a
 * ModbusStandIn, starts MainJSon on a free port and queries it through MSL3Connector. The client
 * must find the device in the list and get a two-hour load profile with eight records and two
 * channel descriptions. It must also read the slave's meter count of 500 as the current value.
 * Between the two reads the test checks the device object the server holds, which must carry a
 * device time and a sync time.
 */
package torronex.JSon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDevice;
import torronex.Device.MSL3.MSL3Device;
import torronex.JSon.TCPConnector.DeviceData;
import torronex.JSon.TCPConnector.MSL3Connector;
import torronex.JSon.TCPConnector.MSL3ResultCurrent;
import torronex.JSon.TCPConnector.MSL3ResultProfile;
import torronex.Port;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import standin.modbus.ModbusStandIn;
import standin.msl3.MSL3Slave;

/**
 * The JSON server, started on the port its argument names, lists the MSL 3 devices and reads
 * the load profile and the current meter counts of one of them for the MSL3Connector client.
 */
public class MainJSonTest {

	@Test
	void listsDevicesAndReadsProfileAndCurrentValues() throws Exception {
		// UTC as the default zone keeps time conversions the same on every machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		System.setProperty("user.home", Files.createTempDirectory("jsonservice").toString());
		try (ModbusStandIn standIn = new ModbusStandIn(0, false)) {
			int port;
			// Opening and closing a socket on port 0 yields a free port number for the server.
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			MSL3Slave slave = standIn.add(new MSL3Slave(1));
			slave.setHolding(1700, 15);
			slave.setHolding(1701, ('E' << 8) | 0, 0);
			slave.setMeterCount(0, 500);
			slave.setClock(System.currentTimeMillis() / 1000);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort JSon");
			address.save();
			// The name holds a comma and quotes, and the list and the profile must still return it
			// unchanged.
			MSL3Device device = MSL3Device.createDevice(address, null, "MSL3JSon, Halle \"Süd\"", 0);
			device.setDeviceAddress(1);
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress(standIn.getAddress());
			device.setIsActive(true);
			device.getDigitalImpuls().setLogData(0, true);
			device.getChannelConfig().setPeriod(15);
			device.getChannelConfig().initConfig();
			device.save();
			// The server gets half a second to start listening before the first request.
			MainJSon.main(new String[] {"port=" + port});
			Thread.sleep(500);
			MSL3Connector connector = new MSL3Connector("127.0.0.1", port);

			boolean listed = false;
			for (DeviceData d : connector.readDeviceList().deviceDataList()) {
				listed |= d.getDeviceName().equals(device.getName());
			}
			assertTrue(listed);

			// The window ends half an hour before now and spans two hours; at the 15-minute period
			// that is 120 / 15 = 8 records.
			long till = System.currentTimeMillis() - 30 * 60 * 1000;
			long from = till - 2 * 3600 * 1000;
			MSL3ResultProfile profile = connector.readProfile(device.getDeviceID(), new Date(from), new Date(till));
			assertEquals(device.getDeviceID(), profile.getDeviceID());
			assertEquals(device.getName(), profile.getDeviceName());
			assertEquals(2, profile.channelDescriptions().size()); // time stamp and the logged meter
			assertEquals(8, profile.timeDatas().size());
			// the server read the device clock and noted the check on the device it holds
			MSL3Device served = (MSL3Device) BasicDevice.get(device.getDeviceID());
			assertTrue(served.getTime() > 0 && served.getLastSync() > 0);

			MSL3ResultCurrent current = connector.readCurrent(device.getDeviceID());
			assertEquals(1, current.timeDatas().size());
			// Meter 0 was set to 500 on the slave, so that is the first value of the single
			// current record.
			assertEquals(500.0, current.timeDatas().get(0).getValueArray()[0], 0.001);
		}
	}
}
