package torronex.Device.EDL;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DataRow;
import torronex.Device.Common.BasicReader;
import torronex.Device.EDL.Reader.EDLDateReader;
import torronex.Device.EDL.Reader.EDLFirstPeriodReader;
import torronex.Device.EDL.Reader.EDLIdentifierReader;
import torronex.Device.EDL.Reader.EDLInputReader;
import torronex.Device.EDL.Reader.EDLLastPeriodReader;
import torronex.Device.EDL.Reader.EDLSynchronReader;
import torronex.Device.EDL.Reader.EDLVersionNrReader;
import torronex.Device.EDL.Writer.EDLAddressWriter;
import torronex.Device.EDL.Writer.EDLDateWriter;
import torronex.Device.EDL.Writer.EDLDelPeriodWriter;
import torronex.Device.EDL.Writer.EDLIdentifierWriter;
import torronex.Device.EDL.Writer.EDLResetWriter;
import torronex.Device.EDL.Writer.EDLSynchronWriter;
import torronex.Device.MSL.MSLTestSupport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.msl.MSLStandIn;

/**
 * The EDL jobs against the stand-in: range load profile, clock, periods, identifier, version,
 * inputs, synchron flags, address, period delete and reset.
 */
public class EDLDeviceTest
{
	MSLStandIn standIn;
	EDLDevice device;

	@BeforeAll
	static void home() throws Exception
	{
		MSLTestSupport.home();
	}

	@BeforeEach
	void start() throws Exception
	{
		standIn = new MSLStandIn(0);
		device = MSLTestSupport.connect(EDLDevice.createDevice(null, null, "EDL" + standIn.getPort()), standIn.getPort());
	}

	@AfterEach
	void stop() throws Exception
	{
		device.close(MSLTestSupport.OWNER);
		standIn.close();
	}

	MSLTestSupport run(BasicReader reader) throws Exception
	{
		return new MSLTestSupport().run(reader);
	}

	@Test
	void readsRangeOfPeriods() throws Exception
	{
		long now = System.currentTimeMillis();
		// Periods are stored from eight hours ago up to one hour ago, so the read range [till - 3
		// h, till] lies fully inside them.
		standIn.fillPeriods(now - 8 * 3600000L, now - 3600000L);
		long till = standIn.periods().lastKey();
		long from = till - 3 * 3600000L;
		MSLTestSupport s = new MSLTestSupport();
		device.addChangeListener(s);
		device.readLP(s, s, from, till);
		// Polls every 100 ms for at most 300 rounds (30 s). The wait stops on either code 10 or
		// 9999, but only code 10 passes the next assertion.
		for(int i = 0; i < 300 && !s.codes.contains(10) && !s.codes.contains(9999); i++) Thread.sleep(100);
		assertTrue(s.codes.contains(10), s.text + " " + s.errors);
		// Twelve rows for a three-hour range match one period per quarter hour.
		assertEquals(12, device.mslData().size());
		for(DataRow r : device.mslData())
		{
			assertEquals(standIn.periods().get(r.getTime())[7], r.getDouble(7), 0.0);
		}
	}

	@Test
	void clockPeriodsAndSettings() throws Exception
	{
		long now = System.currentTimeMillis();
		standIn.fillPeriods(now - 5 * 3600000L, now - 3600000L);
		// Three minutes back, with the milliseconds cut off so that the value is in whole seconds.
		long set = now - 3 * 60000L - now % 1000;
		device.setTime(set);
		assertTrue(run(new EDLDateWriter(device)).codes.contains(11));
		// Cleared to 0 so that only the reader can bring the time back; the 5 s tolerance covers
		// the time spent between the write and the read.
		device.setTime(0);
		assertTrue(run(new EDLDateReader(device)).codes.contains(11));
		assertTrue(Math.abs(device.getTime() - set) < 5000);
		run(new EDLFirstPeriodReader(device));
		run(new EDLLastPeriodReader(device));
		assertEquals(standIn.periods().firstKey().longValue(), device.getFirstPeriod());
		assertEquals(standIn.periods().lastKey().longValue(), device.getLastPeriod());

		standIn.setVersion(21);
		assertTrue(run(new EDLVersionNrReader(device)).codes.contains(15));
		assertEquals(21, device.getVersionNr());
		device.setIdentifier("Logger 7");
		assertTrue(run(new EDLIdentifierWriter(device)).codes.contains(22));
		device.setIdentifier(null);
		assertTrue(run(new EDLIdentifierReader(device)).codes.contains(22));
		assertEquals("Logger 7", device.getIdentifier());

		// Input bits 0x40 have only bit 6 set, so input flag 6 must be true.
		standIn.setInputs(0x40, 0);
		assertTrue(run(new EDLInputReader(device)).codes.contains(18));
		assertTrue(device.getInputFlags()[6]);
		device.setSynchronFlags(new boolean[] {false, false, true, false, false, false, false, false});
		assertTrue(run(new EDLSynchronWriter(device)).codes.contains(24));
		assertEquals(4, standIn.getSynchron());
		// A fresh all-false array, so that flag 2 can only come back from the device.
		device.setSynchronFlags(new boolean[8]);
		assertTrue(run(new EDLSynchronReader(device)).codes.contains(19));
		assertTrue(device.getSynchronFlags()[2]);

		assertTrue(run(new EDLDelPeriodWriter(device)).codes.contains(16));
		assertTrue(standIn.periods().isEmpty());
		assertTrue(run(new EDLResetWriter(device)).codes.contains(37));
		assertTrue(run(new EDLAddressWriter(device, (char)12)).codes.contains(23));
		assertEquals(12, standIn.getAddress());
		assertEquals(12, device.getDeviceAddress());
	}
}
