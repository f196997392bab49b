/*
 * Checks the devices behind an MSL 3: M-Bus meters through scan, read, logging configuration and
 * readdressing, and Modbus slaves reached with their own unit id. Meters and slaves are set up on
 * the standIn, model objects are created through the device's M-Bus or Modbus configuration, and
 * the results are checked on both the model and the slave registers.
 */
package torronex.Device.MSL3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL3.Reader.MSL3ChannelConfigModbusReader;
import torronex.Device.MSL3.Reader.MSL3MBusInitReader;
import torronex.Device.MSL3.Reader.MSL3MBusReader;
import torronex.Device.MSL3.Reader.MSL3ModbusChannelReader;
import torronex.Device.MSL3.Writer.MSL3ChannelConfigMBusWriter;
import torronex.Device.MSL3.Writer.MSL3ChannelConfigModbusWriter;
import torronex.Device.MSL3.Writer.MSL3MBusWriter;
import torronex.Device.ModBus.ModbusDataType;

import org.junit.jupiter.api.Test;

import standin.modbus.ModbusSlave;

/**
 * M-Bus meters and Modbus slaves behind the gateway of an MSL 3.
 */
public class MSL3GatewayTest extends MSL3StandInSupport {

	/**
	 * The scan finds the meter, the meter is read, its logged value goes into the logging
	 * configuration, and it gets a new primary address.
	 */
	@Test
	void mBusMeter() throws Exception {
		device();
		// One meter at primary address 5 with serial 12345678 and two records; the third record
		// argument is the VIF, as the 0x13 check below shows.
		slave.addMeter(5, 12345678).addRecord(0x04, 0, 0x06, 0, 1234).addRecord(0x04, 0, 0x13, 0, 5678);
		MSL3MBusInitReader scan = new MSL3MBusInitReader(device);
		run(scan);
		assertEquals(1, scan.getList().size());
		assertEquals(5, scan.getList().get(0).getMBusHeader().getAddress());

		MSL3MBusDevice meter = device.getMBusConfig().createMSL3MBusDevice("WMZ", 0);
		meter.setAddress(5);
		meter.setPeriod(15);
		// The meter at address 5 must be read into two channels along with its serial number.
		run(new MSL3MBusReader(meter, false));
		assertEquals(2, meter.mBusChannel().size());
		assertEquals(0x13, meter.mBusChannel().get(1).getVif());
		assertEquals(12345678, meter.getSerialNr());

		meter.mBusChannel().get(0).setLogData(true);
		run(new MSL3ChannelConfigMBusWriter(device));
		// With channel 0 logged, register 1750 holds address 5 in the high byte and period 15 in
		// the low byte; 1751 and 1752 hold 0x04 and the VIF 0x06 of the first record, each in the
		// high byte.
		assertEquals((5 << 8) | 15, (int) slave.getHolding(1750));
		assertEquals(0x04 << 8, (int) slave.getHolding(1751));
		assertEquals(0x06 << 8, (int) slave.getHolding(1752));

		meter.setAddressNew(9);
		meter.setBaudNew(2400);
		// The writer moves the meter to address 9 at 2400 baud, and afterwards both the model and
		// the slave's first meter report 9.
		run(new MSL3MBusWriter(meter));
		assertEquals(9, meter.getAddress());
		assertEquals(9, slave.meters().get(0).address);
	}

	/** A channel of a Modbus slave behind the MSL 3 is read with the slave's unit id. */
	@Test
	void modbusSlave() throws Exception {
		device();
		// A second slave with unit id 2 answers register 40 with 1234, and the channel reader must
		// reach it through the MSL 3 using that id.
		standIn.add(new ModbusSlave(2).setHolding(40, 1234));
		MSL3ModbusDevice slave2 = device.getModbusConfig().createMSL3ModbusDevice("Zähler", 0);
		slave2.setAddress(2);
		MSL3ModbusChannel channel = slave2.createMSL3ModbusChannel("Leistung", 40, ModbusDataType.get(4, 1), false);
		run(new MSL3ModbusChannelReader(channel));
		assertEquals(1234.0, channel.getValue());
	}

	/** A Modbus logging list longer than one 112-register block is written and read back. */
	@Test
	void modbusLoggingConfig() throws Exception {
		device();
		MSL3ModbusDevice slave2 = device.getModbusConfig().createMSL3ModbusDevice("Zähler", 0);
		slave2.setAddress(2);
		for (int i = 0; i < 10; i++) {
			// Ten channels at registers 40, 42 and so on up to 58, written as one logging list.
			slave2.createMSL3ModbusChannel("Kanal " + i, 40 + 2 * i, ModbusDataType.get(4, 1), false);
		}
		run(new MSL3ChannelConfigModbusWriter(device));
		for (MSL3ModbusChannel c : slave2.modbusChannel()) {
			// Every flag is cleared, so the reader must set each one again, including those past
			// the first block.
			c.setLogData(false);
		}
		run(new MSL3ChannelConfigModbusReader(device));
		for (MSL3ModbusChannel c : slave2.modbusChannel()) {
			assertTrue(c.isLogData(), c.getName());
		}
	}
}
