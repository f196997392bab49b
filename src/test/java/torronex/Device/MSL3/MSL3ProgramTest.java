/*
 * Checks the day programs, the MRE temperature program and the two firmware update paths of an MSL
 * 3. Program data are built in the device model, written, cleared in the model and read back. The
 * updates write a temporary file, point the device at it, and compare what the slave received or
 * how many frames the standIn saw. The default zone is UTC.
 */
package torronex.Device.MSL3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL3.Reader.MSL3DayProgramReader;
import torronex.Device.MSL3.Reader.MSL3ProgramDataReader;
import torronex.Device.MSL3.Writer.MSL3DayProgramWriter;
import torronex.Device.MSL3.Writer.MSL3ProgramDataWriter;
import torronex.Device.MSL3.Writer.MSL3UpdateMBWriter;
import torronex.Device.MSL3.Writer.MSL3UpdateWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Day programs, the MRE temperature program and the firmware update of an MSL 3.
 */
public class MSL3ProgramTest extends MSL3StandInSupport {

	/**
	 * This sets the JVM-wide default zone once before the tests of this class.
	 */
	@BeforeAll
	static void utc() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	/** A switch point of Wednesday is written and read back. */
	@Test
	void dayPrograms() throws Exception {
		device();
		// Day index 2; switch point 1 is active at 06:30 with relay 1 on and relay 2 left off.
		DayProgram d = new DayProgram(device, 2);
		d.setActive(1, true);
		d.setHour(1, 6);
		d.setMinute(1, 30);
		d.setRelay1(1, true);
		device.dayPrograms().add(d);
		run(new MSL3DayProgramWriter(device));
		// The list is emptied, so the program asserted below is the one the reader builds.
		device.dayPrograms().clear();
		run(new MSL3DayProgramReader(device));
		DayProgram r = device.getDayProgram(2);
		assertTrue(r.getActive()[1]);
		assertEquals(6, r.getHour()[1]);
		assertEquals(30, r.getMinute()[1]);
		assertTrue(r.getRelay1()[1]);
		assertFalse(r.getRelay2()[1]);
		// The reader also provides day 3, and its point 1 is inactive.
		assertFalse(device.getDayProgram(3).getActive()[1]);
	}

	/** MRE program rows (time, temperature) are written and read until the first empty row. */
	@Test
	void programRows() throws Exception {
		device(5);
		long t = 1767225600000L;
		for (int i = 0; i < 25; i++) {
			// 25 hourly rows with temperatures 20.0 + i / 4.0, rising in steps of 0.25, so row 24
			// has 26.0.
			device.programRows().add(new ProgramRow(t + i * 3600000L, 20.0 + i / 4.0));
		}
		// Two writes, starting at row 0 and at row 20, cover all 25 rows.
		run(new MSL3ProgramDataWriter(device, 0), new MSL3ProgramDataWriter(device, 20));
		device.programRows().clear();
		// The reader stops at the first empty row, so exactly 25 rows come back.
		run(new MSL3ProgramDataReader(device));
		assertEquals(25, device.programRows().size());
		assertEquals(t + 24 * 3600000L, device.programRows().get(24).getTime());
		assertEquals(26.0, device.programRows().get(24).getTemperature());
	}

	/** The firmware file goes to the MSL 3 over Modbus, block by block. */
	@Test
	void firmwareUpdateModbus() throws Exception {
		device();
		byte[] firmware = new byte[450];
		// The bytes follow i * 7 cut to a byte, so a shifted or reordered block shows up in the
		// comparison.
		for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 7);
		File file = new File(Files.createTempDirectory("fw").toFile(), "msl3.bin");
		Files.write(file.toPath(), firmware);
		device.setUpdateFile(file.getAbsolutePath());
		run(new MSL3UpdateMBWriter(device));
		// The slave must have received all 450 bytes unchanged.
		assertArrayEquals(firmware, slave.getUpdate());
	}

	/** The raw firmware update: the start frame is acknowledged with E5, then the file goes out in 100-byte blocks. */
	@Test
	void firmwareUpdateRaw() throws Exception {
		device();
		File file = new File(Files.createTempDirectory("fw").toFile(), "msl3.bin");
		Files.write(file.toPath(), new byte[450]);
		device.setUpdateFile(file.getAbsolutePath());
		// The frame count is taken before the update so that only the update's own frames are
		// counted.
		int frames = standIn.getFrameCount();
		run(new MSL3UpdateWriter(device));
		assertEquals(1, slave.getUpdateStarts());
		// One start frame plus 450 bytes in 100-byte blocks (5 blocks) gives at least 6 frames.
		assertTrue(standIn.getFrameCount() - frames >= 6, "frames: " + (standIn.getFrameCount() - frames));
	}
}
