/*
 * Starts a database through DBJobFixture under a temporary home, then runs one ModBusJob against a
 * local Modbus slave with two holding registers. The device gets a logged channel and an unlogged
 * one. The test opens the device before the job and closes it at the end under the same owner. It
 * checks that exactly one data set was stored and that it holds data only for the logged channel.
 */
package torronex.job.ModBus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.ModBus.ModBusChannel;
import torronex.Device.ModBus.ModBusDevice;
import torronex.Device.ModBus.ModbusDataType;
import torronex.Device.OPC.MyMedium;
import torronex.Port;
import torronex.job.MBus.DBJobFixture;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBObjectList;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.modbus.ModbusSlave;
import standin.modbus.ModbusStandIn;

/**
 * The scheduled job of a generic Modbus meter stores the values of its logged channels.
 */
public class ModBusJobTest extends DBJobFixture {

	@BeforeAll
	static void database() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("modbusjob").toString());
		startDatabase();
	}

	@Test
	void storesLoggedChannels() throws Exception {
		try (ModbusStandIn standIn = new ModbusStandIn(0, false)) {
			standIn.add(new ModbusSlave(1).setHolding(1, 1234).setHolding(2, 99));
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort ModBus");
			ModBusDevice device = (ModBusDevice) address.createDevice(new BasicDeviceType(29, 0, "ModBus"), null, "ModBus1");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress(standIn.getAddress());
			device.setIsActive(true);
			ModBusChannel c1 = device.createModBusChannel("Leistung", 40001, ModbusDataType.get(1, 1), MyMedium.get(1));
			ModBusChannel c2 = device.createModBusChannel("Zaehler", 40002, ModbusDataType.get(1, 1), MyMedium.get(1));
			c2.setLogData(false);
			assertEquals(Port.PORT_OK, device.open(() -> "test"));
			DBModBusDevice dbDevice = new DBModBusDevice(device, DBHandler.getDefault().getDBFactory());
			ModBusJob job = new ModBusJob(dbDevice);
			// The query window runs from one second before execute to one second after it ends, so
			// it catches the set's time stamp without relying on exact clock alignment.
			long from = System.currentTimeMillis() - 1000;
			job.execute();
			DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSets(from, System.currentTimeMillis() + 1000);
			assertEquals(1, sets.size());
			assertNotNull(sets.get(0).getChannelData(c1.getChannelNr()));
			assertNull(sets.get(0).getChannelData(c2.getChannelNr()));
			assertEquals(1234.0, c1.getValue());
			device.close(() -> "test");
		}
	}
}
