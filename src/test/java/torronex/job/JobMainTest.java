package torronex.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Address;
import torronex.DefaultAddress;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL3.MSL3Device;
import torronex.Gui.Service.ServicePara;
import torronex.Main;
import torronex.Port;

import java.nio.file.Files;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.modbus.ModbusStandIn;
import standin.msl3.MSL3Slave;

/**
 * J3: the reading service finds the active MSL 3 whose job is due, reads it and stores its load
 * profile in the database.
 */
public class JobMainTest {

	@BeforeAll
	static void database() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		System.setProperty("user.home", Files.createTempDirectory("jobmain").toString());
		setProgramType(Main.COMSERVER_FO);
		ServicePara p = ServicePara.getDefault();
		p.setHost("127.0.0.1");
		p.setUser("fo");
		p.setPassword("fo");
		p.setReadData(true);
		DBHandler.reset();
		assertTrue(DBHandler.getDefault().isActive());
	}

	@AfterAll
	static void release() throws Exception {
		DBHandler.reset();
		setProgramType(0);
	}

	static void setProgramType(int type) throws Exception {
		java.lang.reflect.Field f = Main.class.getDeclaredField("type");
		f.setAccessible(true);
		f.setInt(null, type);
	}

	@Test
	void readsDueDeviceIntoDatabase() throws Exception {
		try (ModbusStandIn standIn = new ModbusStandIn(0, false)) {
			MSL3Slave slave = standIn.add(new MSL3Slave(1));
			slave.setHolding(1700, 15);
			slave.setHolding(1701, ('E' << 8) | 0, 0);
			slave.setMeterCount(0, 500);
			slave.setClock(System.currentTimeMillis() / 1000);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort Dienst");
			address.save();
			Address.reloadList();
			MSL3Device device = MSL3Device.createDevice(address, null, "MSL3Dienst", 0);
			device.setDeviceAddress(1);
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress(standIn.getAddress());
			device.setIsActive(true);
			device.getDigitalImpuls().setLogData(0, true);
			device.getChannelConfig().setPeriod(15);
			device.save();

			JobMain jobMain = new JobMain();
			assertTrue(jobMain.init());
			jobMain.start();
			long till = System.currentTimeMillis() - 30 * 60 * 1000;
			long from = till - 2 * 3600 * 1000;
			int sets = 0;
			try {
				for (int i = 0; i < 240 && sets < 8; i++) {
					Thread.sleep(500);
					DBDevice dbDevice = JobControl.getDBDevice(device.getDeviceID());
					if (dbDevice != null) sets = dbDevice.getDBDevice().dataSets(from, till + 1000).size();
				}
			} finally {
				jobMain.stopIt();
			}
			assertEquals(8, sets);
		}
	}
}
