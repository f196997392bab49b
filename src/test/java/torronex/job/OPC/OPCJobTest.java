package torronex.job.OPC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import torronex.Address;
import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.OPC.MyMedium;
import torronex.Device.OPC.OPCDataType;
import torronex.Device.OPC.OPCDevice;
import torronex.Port;
import torronex.Service.DataServer;
import torronex.Service.WebRequest;
import torronex.job.JobControl;
import torronex.job.JobException;
import torronex.job.MBus.DBJobFixture;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBObjectList;

import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.opc.OPCStandIn;

/**
 * The OPC job reads the value history of the gateway and stores one DataSet per time; the
 * data server starts it on request for the device id and time span.
 */
public class OPCJobTest extends DBJobFixture {

	@BeforeAll
	static void database() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("opcjob").toString());
		startDatabase();
	}

	/**
	 * The address is saved and the address list reloaded before the device is created under it.
	 * The device is returned unsaved so that the caller can add channels first.
	 */
	static OPCDevice device(OPCStandIn standIn, String name) throws Exception {
		DefaultAddress address = new DefaultAddress();
		address.setName("Messort " + name);
		address.save();
		Address.reloadList();
		OPCDevice device = (OPCDevice) address.createDevice(new BasicDeviceType(35, 0, "OPC"), null, name);
		device.setPortType(Port.PORT_TCPIP);
		device.setTCPAddress("127.0.0.1:" + standIn.getPort());
		device.setIsActive(true);
		return device;
	}

	@Test
	void storesValueHistory() throws Exception {
		try (OPCStandIn standIn = new OPCStandIn(0)) {
			// t0 is the current time floored to a quarter hour (900000 ms) minus two hours; for
			// example 10:07 becomes 10:00 and then 08:00, so the history lies wholly in the past.
			long t0 = System.currentTimeMillis() / 900000L * 900000L - 7200000L;
			standIn.addItem("Anlage.Zaehler", "VT_R8", 0, t0);
			standIn.addItem("Anlage.Temperatur", "VT_R8", 0, t0);
			// Zaehler gets values 100, 101 and 102 at t0, t0+15 min and t0+30 min, while
			// Temperatur gets a value only at t0+15 min.
			for (int i = 0; i < 3; i++) {
				standIn.addHistory("Anlage.Zaehler", t0 + i * 900000L, 100 + i);
			}
			standIn.addHistory("Anlage.Temperatur", t0 + 900000L, 21.5);
			OPCDevice device = device(standIn, "OPCJob1");
			device.createOPCChannel("Anlage.Zaehler", "Zaehler", 1, OPCDataType.VT_R8, MyMedium.get(1));
			device.createOPCChannel("Anlage.Temperatur", "Temperatur", 2, OPCDataType.VT_R8, MyMedium.get(4));
			device.save();
			new JobControl(null, DBHandler.getDefault().getDBFactory()).init();
			// An unconnected Socket is enough here because the request is handed straight to
			// handleReadDevicedata; the span from t0 to t0+1 h covers all history times.
			new DataServer(null, new Socket()).handleReadDevicedata(new WebRequest("type=1;id=" + device.getDeviceID()
					+ ";from=" + t0 + ";till=" + (t0 + 3600000L)));
			DBOPCDevice dbDevice = (DBOPCDevice) JobControl.getDBDevice(device.getDeviceID());
			DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSets(t0, t0 + 3600000L);
			// The three distinct history times give three sets, and only the middle one carries
			// Temperatur, as the loop below checks.
			assertEquals(3, sets.size());
			DataSet second = null;
			for (DataSet s : sets) {
				if (s.getTimeStamp() == t0 + 900000L) second = s;
			}
			assertNotNull(second.getChannelData(1));
			assertNotNull(second.getChannelData(2));
			assertEquals("Temperatur", dbDevice.getDBDevice().getChannel(2).getName());
			for (DataSet s : sets) {
				if (s.getTimeStamp() != t0 + 900000L) assertNull(s.getChannelData(2));
			}
		}
	}

	/** A gateway that cannot be reached makes the job fail instead of storing nothing. */
	@Test
	void failsWithoutAnswer() throws Exception {
		OPCStandIn standIn = new OPCStandIn(0);
		OPCDevice device = device(standIn, "OPCJob2");
		standIn.close();
		device.createOPCChannel("A", "A", 1, OPCDataType.VT_R8, MyMedium.get(1));
		DBOPCDevice dbDevice = new DBOPCDevice(device, DBHandler.getDefault().getDBFactory());
		// From and till of 0 are enough, since the connection fails before any range matters.
		OPCJob job = new OPCJob(dbDevice, 0, 0);
		assertThrows(JobException.class, job::execute);
	}
}
