/*
 * Runs EA-Box 2 readers and writers against a Modbus simulator that holds one EABox2Slave. The
 * results are checked in the slave's registers and in EABox2Device fields. device() builds the
 * simulator, adds the slave and connects a freshly named device; close() releases both after each
 * test. Values a reader needs are put into slave registers with setHolding beforehand, and writers
 * are checked by reading registers back with getHolding.
 */
package torronex.Device.EABox2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.EABox2.Reader.EABox2BaudReader;
import torronex.Device.EABox2.Reader.EABox2DiagReader;
import torronex.Device.EABox2.Reader.EABox2LPConfigReader;
import torronex.Device.EABox2.Reader.EABox2MessageTextReader;
import torronex.Device.EABox2.Reader.EABox2SpecialDataReader;
import torronex.Device.EABox2.Writer.EABox2DeleteWriter;
import torronex.Device.EABox2.Writer.EABox2LPConfigWriter;
import torronex.Device.EABox2.Writer.EABox2StartMemoryWriter;
import torronex.Device.EABox2.Writer.EABox2SystemOffsetWriter;
import torronex.Device.MSL.MSLTestSupport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.eabox2.EABox2Slave;
import standin.modbus.ModbusStandIn;

/**
 * Memory configuration (read, write, start/stop, delete) and diagnosis of an EA-Box 2
 * on the Modbus stand-in, with the readers and writers its tabs start.
 */
public class EABox2DeviceTest
{
	static int count = 0;
	ModbusStandIn standIn = null;
	EABox2Slave slave = null;
	EABox2Device device = null;

	@BeforeAll
	static void home() throws Exception
	{
		MSLTestSupport.home();
	}

	EABox2Device device() throws Exception
	{
		standIn = new ModbusStandIn(0, false);
		// add returns the slave itself, kept so tests can set and read its registers directly.
		slave = standIn.add(new EABox2Slave(1));
		device = EABox2Device.createDevice(null, null, "EABox2Test" + (++count));
		return MSLTestSupport.connect(device, standIn.getPort());
	}

	@AfterEach
	void close() throws Exception
	{
		if(device != null) device.close(MSLTestSupport.OWNER);
		if(standIn != null) standIn.close();
	}

	@Test
	void memoryIsConfiguredStoppedAndDeleted() throws Exception
	{
		device();
		long now = System.currentTimeMillis();
		// An hour of records is filled so the memory is not empty when its configuration is read.
		slave.fillRecords(now - 3600000L, now);
		MSLTestSupport s = new MSLTestSupport();
		s.run(new EABox2LPConfigReader(device));
		assertEquals(15, device.getLPConfig().getConfig());
		assertEquals(EABox2Slave.CAPACITY * 74L * 2 - 2, device.getLPConfig().getMemorySize());
		assertEquals(148, device.getLPConfig().getByteCount());

		// MAX | MOMENTAN reaches the slave as 9; where config 15 gives 148 bytes, this choice
		// gives 84, so the byte count must follow the configured values.
		device.getLPConfig().setConfig(LPConfig.MAX | LPConfig.MOMENTAN);
		s.run(new EABox2LPConfigWriter(device));
		assertEquals(9, slave.getConfig());
		s.run(new EABox2LPConfigReader(device));
		assertTrue(device.getLPConfig().isMax() && device.getLPConfig().isMomentan());
		assertFalse(device.getLPConfig().isMin() || device.getLPConfig().isMittel());
		assertEquals(84, device.getLPConfig().getByteCount());

		// True leaves register 325 at 0 and false sets it to 1, so the register holds the opposite
		// of the start flag.
		s.run(new EABox2StartMemoryWriter(device, true));
		assertEquals(0, (int)slave.getHolding(325));
		s.run(new EABox2StartMemoryWriter(device, false));
		assertEquals(1, (int)slave.getHolding(325));
		// Records are filled again so the delete has something to remove.
		slave.fillRecords(now - 3600000L, now);
		s.run(new EABox2DeleteWriter(device));
		assertEquals(0, slave.getRecordCount());
		assertTrue(s.errors.isEmpty(), s.errors.toString());
	}

	@Test
	void diagnosisIsRead() throws Exception
	{
		device();
		MSLTestSupport s = new MSLTestSupport();
		// Each sub-function from 11 to 14 runs as its own reader.
		for(int sub = 11; sub <= 14; sub++) s.run(new EABox2DiagReader(device, sub));
		s.run(new EABox2SpecialDataReader(device));
		s.run(new EABox2MessageTextReader(device));
		// four diagnosis requests, the slave counts each request before it answers
		assertEquals(1, device.getEABox2Diag().getMessageCount());
		assertEquals(4, device.getEABox2Diag().getSlaveMessageCount());
		assertEquals(0, device.getEABox2Diag().getExeptionErrorCount());
		// The special text is matched by substring and the message text trimmed, since both may
		// come back longer or padded.
		assertTrue(device.getSpecialDataText().contains("EA-Box 2 Stand-in"), device.getSpecialDataText());
		assertEquals("OK", device.getMessageText().trim());
		assertTrue(s.errors.isEmpty(), s.errors.toString());
	}

	@Test
	void systemOffsetIsWrittenToItsRegister() throws Exception
	{
		device();
		// Register 324 is set to 2 beforehand; the checks show the writer puts 1234 into register
		// 196 and leaves 324 untouched.
		slave.setHolding(324, 2);
		device.setSystemOffset(1234);
		MSLTestSupport s = new MSLTestSupport();
		s.run(new EABox2SystemOffsetWriter(device));
		assertEquals(1234, (int)slave.getHolding(196));
		assertEquals(2, (int)slave.getHolding(324));
		assertTrue(s.errors.isEmpty(), s.errors.toString());
	}

	@Test
	void baudRateIsReadIntoTheDevice() throws Exception
	{
		device();
		// With register 324 at 2 the baud reader must report 19200.
		slave.setHolding(324, 2);
		new MSLTestSupport().run(new EABox2BaudReader(device));
		assertEquals(19200, device.getNewBaud());
	}
}
