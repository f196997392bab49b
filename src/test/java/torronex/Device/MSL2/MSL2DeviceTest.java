/*
 * Runs each MSL2 reader and writer against an MSLStandIn and checks that the device model and the
 * standIn's memory agree afterwards. start() gives every test a fresh standIn and a device
 * connected to the port the standIn reports. Each job runs through its own MSLTestSupport, and the
 * job is judged by whether a given code appears in the codes it collects. Most checks follow one
 * pattern: set values on one side, run the job, and compare them on the other side. Where a reader
 * is tested, the model is blanked first so that the asserted values can only come from the reader.
 * The nested MSLRequestFrame builds raw reply frames for the SMS parameter test.
 */
package torronex.Device.MSL2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DataRow;
import torronex.Device.Common.BasicReader;
import torronex.Device.Common.MBusLog.MBusConfig;
import torronex.Device.Common.MBusLog.MBusRow;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.MSL2.Reader.MSL2AnalogValueReader;
import torronex.Device.MSL2.Reader.MSL2ConfigReader;
import torronex.Device.MSL2.Reader.MSL2EventReader;
import torronex.Device.MSL2.Reader.MSL2MBusConfigReader;
import torronex.Device.MSL2.Reader.MSL2MBusDirectAllReader;
import torronex.Device.MSL2.Reader.MSL2SMSReader;
import torronex.Device.MSL2.Reader.MSL2SMSTelephoneReader;
import torronex.Device.MSL2.Reader.MSL2TranzReader;
import torronex.Device.MSL2.Writer.MSL2AddressWriter;
import torronex.Device.MSL2.Writer.MSL2AnalogConfigWriter;
import torronex.Device.MSL2.Writer.MSL2ConfigWriter;
import torronex.Device.MSL2.Writer.MSL2DelPeriodWriter;
import torronex.Device.MSL2.Writer.MSL2MBusConfigWriter;
import torronex.Device.MSL2.Writer.MSL2SMSTelephoneWriter;
import torronex.Device.MSL2.Writer.MSL2SMSWriter;
import torronex.Device.MSL2.Writer.MSL2SerialWriter;
import torronex.Device.MSL2.Writer.MSL2TranzWriter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.msl.MSLMeter;
import standin.msl.MSLStandIn;

/**
 * The MSL2 jobs against the stand-in: logger configuration and load profile, analog values and
 * channels, M-Bus slots and direct read, transparent serial settings, period delete, address,
 * serial write, SMS slots and telephones.
 */
public class MSL2DeviceTest
{
	/**
	 * Recreated for every test in start(), so memory set by one test never carries into the next.
	 */
	MSLStandIn standIn;
	MSL2Device device;

	@BeforeAll
	static void home() throws Exception
	{
		MSLTestSupport.home();
	}

	@BeforeEach
	void start() throws Exception
	{
		standIn = new MSLStandIn(0);
		// The device name embeds the port the standIn reports, and connect attaches the new device
		// to that same port before any job runs.
		device = MSLTestSupport.connect(MSL2Device.createDevice(null, null, "MSL2_" + standIn.getPort()), standIn.getPort());
	}

	@AfterEach
	void stop() throws Exception
	{
		// The device is closed with MSLTestSupport.OWNER before the standIn is closed, so the
		// device side ends the connection first.
		device.close(MSLTestSupport.OWNER);
		standIn.close();
	}

	MSLTestSupport run(BasicReader reader) throws Exception
	{
		// A new MSLTestSupport for each call keeps the codes of one job apart from those of
		// earlier jobs in the same test; callers check the returned codes themselves.
		return new MSLTestSupport().run(reader);
	}

	@Test
	void configurationAndLoadProfile() throws Exception
	{
		// inputs 1 to 4 logged (inputs 1 and 2 count impulses), analog 3 logged as type 2
		standIn.setMSL2Config(new byte[] {3, 15, 0, 0, 2, 0, 0, 0, 0, 0, 4, 0});
		// The config reader and the config writer further down both report code 37, and each job
		// counts as passed only when that code is present.
		assertTrue(run(new MSL2ConfigReader(device)).codes.contains(37));
		MSL2Config config = device.getMSL2Config();
		assertTrue(config.getInputImpuls(1) && !config.getInputImpuls(2) && config.getInputLog(3) && config.getAnalogLog(2));
		assertEquals(2, config.getAnalogType(2));
		// The raw bytes above must yield five logged channels; the standIn gets the same count so
		// that each of its periods carries five values.
		assertEquals(5, config.getChannelCount());

		long now = System.currentTimeMillis();
		standIn.setChannelCount(5);
		standIn.fillPeriods(now - 20 * 3600000L, now - 3600000L);
		MSLTestSupport s = new MSLTestSupport();
		device.addChangeListener(s);
		device.readLP(s, s);
		// readLP returns before the read is done, so this loop polls every 100 ms for at most 300
		// rounds (about 30 s) and stops on code 10 or 9999. Only code 10 passes the next
		// assertion, whose message shows the collected text and errors.
		for(int i = 0; i < 300 && !s.codes.contains(10) && !s.codes.contains(9999); i++) Thread.sleep(100);
		assertTrue(s.codes.contains(10), s.text + " " + s.errors);
		// There must be exactly one DataRow for each period the standIn filled between 20 hours
		// and 1 hour ago.
		assertEquals(standIn.periods().size(), device.msl2Data().size());
		// each channel with its value, inputs 3 and 4 (no impulses) as well
		for(DataRow r : device.msl2Data())
		{
			int[] v = standIn.periods().get(r.getTime());
			// The comparison is exact (delta 0.0): all five channel values of a row must equal the
			// standIn's integers for that time.
			for(int k = 0; k < 5; k++) assertEquals(v[k], r.getDouble(k), 0.0);
		}

		// This changes the config object the device holds, and the writer sends that object. Byte
		// 10 was 4 in the setup bytes and must become 0x24, so exactly 0x20 is added and the bits
		// already there are kept.
		config.setAnalogLog(5, true);
		assertTrue(run(new MSL2ConfigWriter(device)).codes.contains(37));
		assertEquals(0x24, standIn.getMSL2Config()[10]);
	}

	@Test
	void analogValuesAndChannels() throws Exception
	{
		standIn.setAnalogValue(1, 1, 3, -42);
		standIn.setAnalogValue(4, 1, 1, 1234);
		// Inputs 1 and 4 were set directly in the standIn, one of them negative, and the reader
		// must return both values with their sign.
		assertTrue(run(new MSL2AnalogValueReader(device)).codes.contains(36));
		assertEquals(-42, device.analogValues().get(1).getValue());
		assertEquals(1234, device.analogValues().get(4).getValue());
		assertTrue(run(new MSL2AnalogConfigWriter(device, 6, 2)).codes.contains(40));
		// The writer's value 2 for input 6 lands in the second element of the standIn's analog
		// record for input 6.
		assertEquals(2, standIn.getAnalogValue(6)[1]);
	}

	@Test
	void transparentSettings() throws Exception
	{
		standIn.setTranz(2400, 8, 'E');
		assertTrue(run(new MSL2TranzReader(device)).codes.contains(41));
		assertEquals(2400, device.getTranzConfig().getBaud());
		assertEquals(8, device.getTranzConfig().getBitAsChar());
		// This writes baud 9600 with transparent mode on. The expected bytes 0x25 0x80 are 9600
		// with the high byte first, while data bits 8 and parity 'E' from the earlier setup stay
		// unchanged.
		assertTrue(run(new MSL2TranzWriter(device, true, 9600)).codes.contains(24));
		assertArrayEquals(new byte[] {0x25, (byte)0x80, 8, 'E'}, standIn.getTranz());
		assertTrue(standIn.isTransparent());
	}

	@Test
	void mBusSlotsAndDirectRead() throws Exception
	{
		standIn.addMeter(new MSLMeter(3, 30303030, 3000, 30, 300));
		standIn.addMeter(new MSLMeter(4, 40404040, 4000, 40, 400));
		device.getTranzConfig().setBaud(2400);
		device.getTranzConfig().setBit((char)8);
		device.getTranzConfig().setParity('E');
		// Slots 0 and 1 point at the meters with addresses 3 and 4 at 2400 baud, and the
		// transparent settings are filled in before the writer runs.
		device.setMBusConfig(0, new MBusConfig(1, MBusRow.TYPE_ENERGIE, 2400, 3));
		device.setMBusConfig(1, new MBusConfig(1, MBusRow.TYPE_ENERGIE, 2400, 4));
		assertTrue(run(new MSL2MBusConfigWriter(device)).codes.contains(42));
		// With both slots nulled, the address and baud asserted after the reader can only come
		// from the standIn.
		device.setMBusConfig(0, null);
		device.setMBusConfig(1, null);
		assertTrue(run(new MSL2MBusConfigReader(device)).codes.contains(42));
		assertNotNull(device.getMBusConfig(1));
		assertEquals(4, device.getMBusConfig(1).getAddress());
		assertEquals(2400, device.getMBusConfig(1).getBaud());

		// The direct read of all configured meters must give one row per meter and leave the
		// standIn out of transparent mode.
		assertTrue(run(new MSL2MBusDirectAllReader(device)).codes.contains(35));
		assertEquals(2, device.mBusData().size());
		assertFalse(standIn.isTransparent());
	}

	@Test
	void periodDeleteAndAddress() throws Exception
	{
		long now = System.currentTimeMillis();
		// The standIn is filled with periods up to now, and the delete writer must leave none of
		// them.
		standIn.fillPeriods(now - 3 * 3600000L, now);
		assertTrue(run(new MSL2DelPeriodWriter(device)).codes.contains(16));
		assertTrue(standIn.periods().isEmpty());
		assertTrue(run(new MSL2AddressWriter(device, (char)12)).codes.contains(23));
		assertEquals(12, standIn.getAddress());
	}

	@Test
	void serialSmsSlotsAndTelephones() throws Exception
	{
		device.setSerialNr("87654321");
		assertTrue(run(new MSL2SerialWriter(device)).codes.contains(39));
		// The serial number must land as 8 ISO-8859-1 bytes at the start of the standIn's serial
		// area.
		assertEquals("87654321", new String(standIn.getSerialArea(), 0, 8, "ISO-8859-1"));

		// The payload is wrapped in a complete reply frame for MSL2Para, and the reads below
		// expect the text Pumpe to come from it.
		MSL2Para para = new MSL2Para(new MSLRequestFrame(new byte[] {2, 'P', 'u', 'm', 'p', 'e', ';', 1, 0, 5}).frame(), device);
		SMSDataInput input = device.getSMSDataInput(2);
		input.setPara(para);
		assertTrue(run(new MSL2SMSWriter(device, input)).codes.contains(27));
		// After reloadSMSData, the read of input 2 must return the same text and the same data
		// bytes that were written.
		device.reloadSMSData();
		assertTrue(run(new MSL2SMSReader(device, 2)).codes.contains(27));
		assertEquals("Pumpe", device.getSMSDataInput(2).getText());
		assertArrayEquals(input.getData(), device.getSMSDataInput(2).getData());

		device.getMSL2SMSTelephone().setTelephone2("04219876");
		device.getMSL2SMSTelephone().setEmail("a@b.de");
		// The writer's codes are not checked here; the reader below shows whether the telephone
		// number and the e-mail address arrived.
		run(new MSL2SMSTelephoneWriter(device));
		// Once the model object is removed, the telephone number and e-mail checked below can only
		// come from the reader, which leaves a non-null object in its place.
		device.setMSL2SMSTelephone(null);
		assertTrue(run(new MSL2SMSTelephoneReader(device)).codes.contains(38));
		assertEquals("04219876", device.getMSL2SMSTelephone().getTelephone2());
		assertEquals("a@b.de", device.getMSL2SMSTelephone().getEmail());
	}

	@Test
	void passwordIsKeptBySave() throws Exception
	{
		device.setPassword("4711");
		// The password set before save must come back unchanged after reload.
		device.save();
		device.reload();
		assertEquals("4711", device.getPassword());
	}

	@Test
	void readsEventsBelowZero() throws Exception
	{
		long now = System.currentTimeMillis() / 1000L * 1000L;
		// The event carries -1 and -5, and the reader must keep both signs while the third value
		// stays 3.
		standIn.addEvent(now, -1, -5, 3, 0, 1, 0);
		assertTrue(run(new MSL2EventReader(device)).codes.contains(29));
		MSL2EventData e = device.mslEventData().get(0);
		assertEquals(-1, e.getT1());
		assertEquals(-5, e.getT2());
		assertEquals(3, e.getT3());
	}

	/** A reply frame 68 L L 68 08 01 50 payload CS 16 built for a test. */
	static class MSLRequestFrame
	{
		/**
		 * These bytes go between the fixed bytes 08 01 50 and the checksum.
		 */
		byte[] payload;

		MSLRequestFrame(byte[] payload)
		{
			this.payload = payload;
		}

		/**
		 * L = payload length + 3, counting the three fixed bytes plus the payload. The frame adds
		 * 9 bytes to the payload, so the 10-byte SMS payload gives a 19-byte frame with L = 13.
		 */
		byte[] frame()
		{
			byte[] f = new byte[payload.length + 9];
			f[0] = 0x68;
			f[1] = f[2] = (byte)(payload.length + 3);
			f[3] = 0x68;
			f[4] = 0x08;
			f[5] = 1;
			f[6] = 0x50;
			System.arraycopy(payload, 0, f, 7, payload.length);
			int cs = 0;
			// The checksum is the sum of the bytes from index 4 up to just before the checksum
			// slot, kept as its low 8 bits by the byte cast. The start bytes and the two length
			// bytes are left out; for the 19-byte frame it covers indexes 4 to 16.
			for(int i = 4; i < f.length - 2; i++) cs += f[i] & 0xFF;
			f[f.length - 2] = (byte)cs;
			f[f.length - 1] = 0x16;
			return f;
		}
	}
}
