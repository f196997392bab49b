package torronex.Device.MSL3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL3.Reader.MSL3AkkuReader;
import torronex.Device.MSL3.Reader.MSL3AnalogValueReader;
import torronex.Device.MSL3.Reader.MSL3MeterConstReader;
import torronex.Device.MSL3.Reader.MSL3MeterReader;
import torronex.Device.MSL3.Reader.MSL3NetDataReader;
import torronex.Device.MSL3.Reader.MSL3PowerReader;
import torronex.Device.MSL3.Reader.MSL3RelaisReader;
import torronex.Device.MSL3.Writer.MSL3MeterConstWriter;
import torronex.Device.MSL3.Writer.MSL3MeterCountWriter;
import torronex.Device.MSL3.Writer.MSL3NetDataWriter;
import torronex.Device.MSL3.Writer.MSL3RelaisWriter;
import torronex.Device.MSL3.Writer.MSL3SingleRelaisWriter;

import org.junit.jupiter.api.Test;

/**
 * Current values of an MSL 3: analog and power values, meter counters and constants, relays and
 * the akku/mains alert.
 */
public class MSL3ValuesTest extends MSL3StandInSupport {

	/** Analog and power values are read and kept per channel for the chart. */
	@Test
	void analogAndPowerValues() throws Exception {
		device();
		// Sets the input values from 1000 onward: 215 for channel 0 and 0xFFF6 for channel 1. The
		// test expects the latter as -10, so analog values must be read as signed 16 bit.
		slave.setInput(1000, 215, 0xFFF6);
		slave.setInput(1013, 1500);
		// The analog reader runs twice, so analogValues(0) holds two samples and get(1)[1] checks
		// the value of the second one; the power list has one sample from its single reader.
		run(new MSL3AnalogValueReader(device), new MSL3PowerReader(device), new MSL3AnalogValueReader(device));
		assertEquals(215, device.getAnalogValue()[0]);
		assertEquals(-10, device.getAnalogValue()[1]);
		assertEquals(1500, device.getPower()[0]);
		assertEquals(2, device.analogValues(0).size());
		assertEquals(215, device.analogValues(0).get(1)[1]);
		assertEquals(1500, device.powerValues(0).get(0)[1]);
	}

	/** Meter counters (unsigned 32 bit) are set and read. */
	@Test
	void meterCounters() throws Exception {
		device();
		long[] counts = new long[20];
		// 3000000000 is above Integer.MAX_VALUE (2147483647), so this round trip fails if either
		// direction treats the counter as a signed 32 bit int.
		counts[0] = 3000000000L;
		counts[19] = 42;
		device.setMeterCount(counts);
		run(new MSL3MeterCountWriter(device));
		assertEquals(3000000000L, slave.getMeterCount(0));
		// Zeroed before the read, so the asserted counters can only come from the slave.
		device.setMeterCount(new long[20]);
		run(new MSL3MeterReader(device));
		assertEquals(3000000000L, device.getMeterCount()[0]);
		assertEquals(42, device.getMeterCount()[19]);
	}

	/** Meter counters with Modbus TCP framing (MBAP header, no CRC). */
	@Test
	void meterCountersModbusTCP() throws Exception {
		device(0, true);
		slave.setMeterCount(3, 123456);
		run(new MSL3MeterReader(device));
		assertEquals(123456, device.getMeterCount()[3]);
	}

	/** Meter constants. */
	@Test
	void meterConstants() throws Exception {
		device();
		device.setMeterConst(new int[] { 1000, 500, 250, 1 });
		run(new MSL3MeterConstWriter(device));
		device.setMeterConst(new int[4]);
		run(new MSL3MeterConstReader(device));
		assertArrayEquals(new int[] { 1000, 500, 250, 1 }, device.getMeterConst());
	}

	/** One relay is switched, all relays are written, and the state is read back. */
	@Test
	void relays() throws Exception {
		device();
		run(new MSL3SingleRelaisWriter(device, 3, true), new MSL3RelaisReader(device));
		// Relay 3 is expected at coil 103 here and relay 0 at coil 100 below, so relay n maps to
		// coil 100 + n.
		assertTrue(slave.getCoil(103));
		assertTrue(device.getRelaisFlags()[3]);
		assertFalse(device.getRelaisFlags()[2]);
		boolean[] flags = new boolean[8];
		flags[0] = true;
		device.setRelaisFlags(flags);
		// Writing all eight flags with only flag 0 set must also clear relay 3, which the single
		// writer switched on above.
		run(new MSL3RelaisWriter(device), new MSL3RelaisReader(device));
		assertTrue(slave.getCoil(100));
		assertFalse(slave.getCoil(103));
		assertTrue(device.getRelaisFlags()[0]);
	}

	/** Akku voltage and the mains alert text and delay. */
	@Test
	void akkuAndMainsAlert() throws Exception {
		device();
		slave.setInput(1012, 12500);
		device.getNetData().setAlertText("Netzausfall");
		device.getNetData().setAlertDelay(30);
		run(new MSL3NetDataWriter(device));
		// Cleared so that the following reads have to bring text and delay back from the slave.
		device.getNetData().setAlertText("");
		device.getNetData().setAlertDelay(0);
		run(new MSL3NetDataReader(device), new MSL3AkkuReader(device));
		// The read text is trimmed before the comparison, so padding around it is allowed.
		assertEquals("Netzausfall", device.getNetData().getAlertText().trim());
		assertEquals(30, device.getNetData().getAlertDelay());
		// The akku value is input 1012 set at the start of the test, read by MSL3AkkuReader and
		// stored in the net data.
		assertEquals(12500, device.getNetData().getAkku());
	}
}
