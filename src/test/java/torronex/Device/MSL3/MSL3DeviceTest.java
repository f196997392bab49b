/*
 * Checks two rules of MSL3Device without and with a connection: how load profile blocks merge into
 * its stored rows, and that a Modbus exception reply ends a read at once instead of waiting for a
 * time-out.
 */
package torronex.Device.MSL3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.BasicDevice;
import torronex.Device.MSL3.Reader.MSL3HoldingReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * Rules of the MSL 3 device model that the readers rest on.
 */
public class MSL3DeviceTest extends MSL3StandInSupport {

	/**
	 * Builds MSL3Data rows with the given times in the given order, each with 1 as the second
	 * constructor argument; the order lets the test check that rows get sorted.
	 */
	static ArrayList<MSL3Data> rows(long... times) {
		ArrayList<MSL3Data> l = new ArrayList<MSL3Data>();
		for (long t : times) l.add(new MSL3Data(t, 1));
		return l;
	}

	/** Load profile blocks are merged by time: only new rows in the window count, in time order. */
	@Test
	void addLoadProfileRows() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", "MSL3Rows");
		// The device is built from a file in the device folder and a parameter map holding only a
		// name; no connection is needed for merging.
		MSL3Device d = new MSL3Device(new File(BasicDevice.getDeviceFolder(), "msl3rows.txt"), map);
		// With the window 0 to 2500, only 3000 out of 2000, 1000 and 3000 falls outside, so two
		// rows are added.
		assertEquals(2, d.addMSL3Data(rows(2000, 1000, 3000), 0, 2500).size());
		// 2000 is already stored, so of this block only 1500 is new and returned.
		ArrayList<MSL3Data> added = d.addMSL3Data(rows(2000, 1500), 0, 2500);
		assertEquals(1, added.size());
		assertEquals(1500, added.get(0).getTime());
		long[] times = d.msl3Data().stream().mapToLong(MSL3Data::getTime).toArray();
		assertTrue(Arrays.equals(new long[] { 1000, 1500, 2000 }, times), Arrays.toString(times));
		// Of the stored rows 1000 and 1500, only one is counted in the range 1000 to 1500, so one
		// end of msl3Data(from, till) is exclusive.
		assertEquals(1, d.msl3Data(1000, 1500).size());
	}

	/** An exception reply ends a read at once as failed, without waiting for a time-out. */
	@Test
	void exceptionReply() throws Exception {
		device();
		device.setHoldingAddress(16690);
		device.setHoldingCount(30);
		long start = System.currentTimeMillis();
		run(new MSL3HoldingReader(device));
		// The slave answers this register range with an exception. The read must end before the
		// start time-out, the exception text must appear in the errors, and no holding rows may be
		// kept.
		assertTrue(System.currentTimeMillis() - start < device.getStartTimeOut());
		assertTrue(errors.toString().contains("illegal data address"), errors.toString());
		assertEquals(0, device.holdingList().size());
	}
}
