/*
 * Checks the diagnosis readers, the trace log kept in holding registers and the one-shot commands
 * of an MSL 3. Each test either sets registers on the slave and reads the device model, or runs a
 * command and inspects the slave. The default time zone is set to UTC for the class so that
 * register times turn into the same milliseconds on every machine.
 */
package torronex.Device.MSL3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL3.Reader.MSL3DiagReader;
import torronex.Device.MSL3.Reader.MSL3HoldingReader;
import torronex.Device.MSL3.Reader.MSL3MemDumpReader;
import torronex.Device.MSL3.Reader.MSL3SpecialDataReader;
import torronex.Device.MSL3.Writer.MSL3DeviceStateWriter;
import torronex.Device.MSL3.Writer.MSL3LockLightWriter;
import torronex.Device.MSL3.Writer.MSL3ResetBoxWriter;

import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Diagnosis, trace log and the one-shot commands of an MSL 3.
 */
public class MSL3DiagTest extends MSL3StandInSupport {

	/**
	 * This sets the JVM-wide default zone once before the tests of this class, and it stays in
	 * force after they finish.
	 */
	@BeforeAll
	static void utc() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	/** State, device info and slave id are read; the device state is cleared. */
	@Test
	void diagnosis() throws Exception {
		device();
		slave.setHolding(381, 5);
		slave.setHolding(382, 3);
		// Register 381 = 5 is read as the device state and register 382 = 3 as the modem type;
		// slave id 1 and type MSL3 come from the special data reader.
		run(new MSL3DiagReader(device), new MSL3SpecialDataReader(device));
		assertEquals(5, device.getDeviceState().getValue());
		assertTrue(device.getDeviceState().isHwUhrFehler());
		assertEquals(3, device.getDeviceInfo().getModemType());
		assertEquals(1, device.getSlaveData().getSlaveID());
		assertEquals("MSL3", device.getSlaveData().getDeviceType().trim());
		device.getDeviceState().setValue(0);
		// Writing state 0 must clear register 381, and the diag reader that runs after it must
		// read 0 back into the model.
		run(new MSL3DeviceStateWriter(device), new MSL3DiagReader(device));
		assertEquals(0, (int) slave.getHolding(381));
		assertEquals(0, device.getDeviceState().getValue());
	}

	/** Every record of the trace log block, with its register address. */
	@Test
	void traceLog() throws Exception {
		device();
		long t = 1700000000L;
		for (int i = 0; i < 34; i++) {
			// Each record takes three registers from 15502: the upper 16 bits of the seconds, the
			// lower bits, then the value. The 34 records span 102 registers.
			slave.setHolding(15502 + 3 * i, (int) ((t + i) >> 16), (int) (t + i), 0x100 + i);
		}
		run(new MSL3HoldingReader(device));
		assertEquals(34, device.holdingList().size());
		HoldingData last = device.holdingList().get(33);
		// The last record (i = 33) starts at 15502 + 99 = 15601, its time is (t + 33) seconds
		// given in milliseconds, and its value is 0x121.
		assertEquals(15502 + 99, last.getAddress());
		assertEquals((t + 33) * 1000, last.getTime());
		assertEquals(0x100 + 33, last.getValue());
	}

	/** Reset of the box, lock light on and the memory dump. */
	@Test
	void commands() throws Exception {
		device();
		run(new MSL3ResetBoxWriter(device), new MSL3LockLightWriter(device, true));
		assertEquals(1, slave.getResetCount());
		assertTrue(slave.isLockLight());
		slave.setHolding(4000, 0x1234);
		run(new MSL3MemDumpReader(device, 4000));
		assertNotNull(device.getMemDump());
		// Register 4000 = 0x1234 must give dump bytes 0x12 then 0x34, high byte first.
		assertEquals(0x12, device.getMemDump()[0]);
		assertEquals(0x34, device.getMemDump()[1]);
	}
}
