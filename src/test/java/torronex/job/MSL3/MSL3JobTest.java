/*
 * Runs MSL3Job against a ModbusStandIn holding one MSL3 slave and one M-Bus meter, with the
 * slave's clock 20 minutes behind. It checks the stored load profile, the clock correction and the
 * meter's database entry. A second test checks the factor a new power channel gets from the
 * 15-minute period. The class sets UTC, a fresh user.home and the FrontOffice program type itself
 * and resets DBHandler; @AfterAll resets the handler and the type for later classes.
 */
package torronex.job.MSL3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DefaultAddress;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.MSL3MBusChannel;
import torronex.Device.MSL3.MSL3MBusDevice;
import torronex.Gui.Service.ServicePara;
import torronex.Main;
import torronex.Port;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBObjectList;

import java.nio.file.Files;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.modbus.ModbusStandIn;
import standin.msl3.MSL3Slave;

/**
 * The scheduled job of an MSL 3 stores its load profile and the M-Bus meters behind it in
 * the database and corrects the device clock.
 */
public class MSL3JobTest {

	@BeforeAll
	static void database() throws Exception {
		// UTC keeps the quarter-hour boundaries of the stored sets independent of the machine's
		// zone.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		System.setProperty("user.home", Files.createTempDirectory("msl3job").toString());
		setProgramType(Main.COMSERVER_FO);
		ServicePara p = ServicePara.getDefault();
		p.setHost("127.0.0.1");
		p.setUser("fo");
		p.setPassword("fo");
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
	void storesLoadProfileAndSetsClock() throws Exception {
		try (ModbusStandIn standIn = new ModbusStandIn(0, false)) {
			MSL3Slave slave = standIn.add(new MSL3Slave(1));
			slave.setHolding(1700, 15);
			slave.setHolding(1701, ('E' << 8) | 0, 0);
			slave.setMeterCount(0, 500);
			// The slave clock is 1200 s behind now, and the job must bring it within 10 s of the
			// test's clock.
			slave.setClock(System.currentTimeMillis() / 1000 - 20 * 60);
			// The meter sits at address 5, the address the device's WMZ entry gets below.
			slave.addMeter(5, 12345678).addRecord(0x04, 0, 0x06, 0, 1234);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort MSL3");
			MSL3Device device = MSL3Device.createDevice(address, null, "MSL3Job1", 0);
			device.setDeviceAddress(1);
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress(standIn.getAddress());
			device.setIsActive(true);
			device.getDigitalImpuls().setLogData(0, true);
			device.getChannelConfig().setPeriod(15);
			// This creates entry 0, named WMZ, at address 5 to match the slave's meter.
			device.getMBusConfig().createMSL3MBusDevice("WMZ", 0).setAddress(5);
			assertEquals(Port.PORT_OK, device.open(() -> "test"));
			DBMSL3Device dbDevice = new DBMSL3Device(device, DBHandler.getDefault().getDBFactory());
			// This is called before the job runs so the database device is in place when the job
			// stores into it.
			dbDevice.initDBDevice();
			// Two hours ending 30 minutes ago at 15-minute periods gives 8 sets; the query adds a
			// second of slack past till.
			long till = System.currentTimeMillis() - 30 * 60 * 1000;
			long from = till - 2 * 3600 * 1000;
			new MSL3Job(dbDevice, from, till).execute();
			DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSets(from, till + 1000);
			assertEquals(8, sets.size());
			assertTrue(Math.abs(slave.getClock() - System.currentTimeMillis() / 1000) < 10);
			MSL3MBusDevice meter = device.getMBusConfig().mBusDevices().get(0);
			// The run adds one channel to the meter, from its single record.
			assertEquals(1, meter.mBusChannel().size());
			// The meter is looked up in the database by getRechenwerksNr, its serial number and
			// the string 5.
			assertNotNull(device.getDBDevice().getMBusByCounterNr(meter.getRechenwerksNr(), meter.getSerialNr(), "5"));
			device.close(() -> "test");
		}
	}

	@Test
	void newPowerChannelGetsFactorOfPeriod() throws Exception {
		// The device is never opened here; only the channel configuration and initDBDevice are
		// exercised.
		MSL3Device device = MSL3Device.createDevice(new DefaultAddress(), null, "MSL3Factor", 0);
		device.getChannelConfig().setPeriod(15);
		MSL3MBusChannel power = new MSL3MBusChannel(device.getMBusConfig().createMSL3MBusDevice("WMZ", 0));
		power.setVif(0x2E); // kW
		power.setLogData(true);
		power.getMSL3MBusDevice().mBusChannel().add(power);
		// initConfig runs after the power channel is added, so it appears in channels(), the last
		// entry of which is read below.
		device.getChannelConfig().initConfig();
		DBMSL3Device dbDevice = new DBMSL3Device(device, DBHandler.getDefault().getDBFactory());
		dbDevice.initDBDevice();
		int channelNr = device.getChannelConfig().channels().get(device.getChannelConfig().getCount() - 1).getChannelNr();
		// The 15-minute period gives a factor of 15 / 60 = 0.25 for the power channel.
		assertEquals(0.25, dbDevice.getDBDevice().getChannel(channelNr).getFactor(), 1e-9);
	}
}
