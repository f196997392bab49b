/*
 * Drives each EA-Box reader and writer through MSLTestSupport.run against a simulated box on a
 * local port. Each result is checked either in the simulator's state or in the EABoxDevice fields
 * a reader filled. Most tests first call device(), which makes a fresh simulator and device and
 * connects them, and close() tears both down after every test, so no state carries over. Writers
 * take their input from device setters or constructor arguments. Most tests blank a device field
 * between write and read, so an assertion only passes if the value really came back over the link.
 */
package torronex.Device.EABox;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.EABox.Reader.EABoxDateReader;
import torronex.Device.EABox.Reader.EABoxEventReader;
import torronex.Device.EABox.Reader.EABoxFirstPeriodReader;
import torronex.Device.EABox.Reader.EABoxIdentifierReader;
import torronex.Device.EABox.Reader.EABoxLastPeriodReader;
import torronex.Device.EABox.Reader.EABoxMeterCountReader;
import torronex.Device.EABox.Reader.EABoxReader;
import torronex.Device.EABox.Reader.EABoxRelaisReader;
import torronex.Device.EABox.Reader.EABoxTimerParaReader;
import torronex.Device.EABox.Reader.EABoxTimerReader;
import torronex.Device.EABox.Reader.EABoxVersionNrReader;
import torronex.Device.EABox.Reader.EABoxWatchdogReader;
import torronex.Device.EABox.Writer.EABoxAddressWriter;
import torronex.Device.EABox.Writer.EABoxDateWriter;
import torronex.Device.EABox.Writer.EABoxDelMeterCountWriter;
import torronex.Device.EABox.Writer.EABoxIdentifierWriter;
import torronex.Device.EABox.Writer.EABoxRelaisWriter;
import torronex.Device.EABox.Writer.EABoxTimerParaWriter;
import torronex.Device.EABox.Writer.EABoxTimerWriter;
import torronex.Device.EABox.Writer.EABoxUpdateWriter;
import torronex.Device.EABox.Writer.EABoxWatchdogWriter;
import torronex.Device.MSL.MSLTestSupport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.eabox.EABoxStandIn;

/**
 * The EA-Box readers and writers the device tabs start, against the EA-Box stand-in
 * (long frame with the leading 0x01, answers and acknowledgements from its state).
 */
public class EABoxDeviceTest
{
	/**
	 * Incremented before each device name, so every test gets a device name not used earlier in
	 * the run; it is static so it survives the separate test instances JUnit creates per test
	 * method.
	 */
	static int count = 0;
	/**
	 * Set by device() or directly by a test, and still null if a test fails before that, which is
	 * why close() checks both for null.
	 */
	EABoxStandIn standIn = null;
	EABoxDevice device = null;

	@BeforeAll
	static void home() throws Exception
	{
		MSLTestSupport.home();
	}

	EABoxDevice device() throws Exception
	{
		// The simulator is built with 0 and its real port is read back with getPort, so the
		// connection goes to whatever port it reports.
		standIn = new EABoxStandIn(0);
		// ++count yields names EABoxTest1, EABoxTest2 and so on, in creation order.
		device = EABoxDevice.createDevice(null, null, "EABoxTest" + (++count));
		// The returned value is not used by the tests, which work with the device field instead.
		return MSLTestSupport.connect(device, standIn.getPort());
	}

	@AfterEach
	void close() throws Exception
	{
		if(device != null) device.close(MSLTestSupport.OWNER);
		if(standIn != null) standIn.close();
	}

	/**
	 * Builds a complete program from four varying values; start minute is fixed at 15, the end is
	 * two hours after startHour at minute 45, and year and month day are 255. For example
	 * program(4, 20, 5, 0) gives program 4 from 20:15 to 22:45 on channel 5 with onOff 0.
	 */
	static TimerData program(int nr, int startHour, int channel, int onOff)
	{
		TimerData t = new TimerData();
		t.setProgramNr(nr);
		t.setStartHour(startHour);
		t.setStartMin(15);
		t.setEndHour(startHour + 2);
		t.setEndMin(45);
		t.setYear(255);
		t.setMonth(6);
		t.setMonthDay(255);
		t.setWeekday(2);
		t.setChannel(channel);
		t.setOnOff(onOff);
		return t;
	}

	@Test
	void timerProgramsAreWrittenReadAndDeleted() throws Exception
	{
		device();
		MSLTestSupport s = new MSLTestSupport();
		s.run(new EABoxTimerWriter(device, program(3, 7, 2, 1)));
		s.run(new EABoxTimerWriter(device, program(4, 20, 5, 0)));
		// Two distinct program numbers must end up as two separate entries in the simulator.
		assertEquals(2, standIn.getTimerProgramCount());

		// Reading program 4 loads it into getTimerData; end hour 22 comes from program()'s
		// startHour + 2.
		s.run(new EABoxTimerReader(device, 4));
		TimerData t = device.getTimerData();
		assertEquals(4, t.getProgramNr());
		assertEquals(20, t.getStartHour());
		assertEquals(22, t.getEndHour());
		assertEquals(45, t.getEndMin());
		assertEquals(6, t.getMonth());
		assertEquals(2, t.getWeekday());
		assertEquals(5, t.getChannel());
		assertEquals(0, t.getOnOff());

		// A TimerData with only the program number set is sent as a delete: number 3 removes that
		// one program, then number 255 clears all that remain, leaving a count of 0.
		TimerData delete = new TimerData();
		delete.setProgramNr(3);
		s.run(new EABoxTimerWriter(device, delete));
		assertNull(standIn.getTimerProgram(3));
		delete.setProgramNr(255);
		s.run(new EABoxTimerWriter(device, delete));
		assertEquals(0, standIn.getTimerProgramCount());
		// Problems of the runs end up in s.errors, so this last check catches any failed write or
		// read above.
		assertTrue(s.errors.isEmpty(), s.errors.toString());
	}

	@Test
	void deviceValuesAreWrittenAndReadBack() throws Exception
	{
		device();
		MSLTestSupport s = new MSLTestSupport();
		device.setIdentifier("Platz 12");
		s.run(new EABoxIdentifierWriter(device));
		// The identifier is cleared so the reader has to refill it; the read value is compared
		// trimmed because it may carry padding.
		device.setIdentifier(null);
		s.run(new EABoxIdentifierReader(device));
		assertEquals("Platz 12", device.getIdentifier().trim());
		// The identifier reader also fills the serial number, which must equal the simulator's
		// own.
		assertEquals(standIn.getSerial(), device.getSerialNr());

		// The time lies an hour back, so a box that just reported its current clock would fail;
		// 5000 ms of slack allow for transfer time.
		long time = System.currentTimeMillis() - 3600000L;
		device.setTime(time);
		s.run(new EABoxDateWriter(device));
		device.setTime(0);
		s.run(new EABoxDateReader(device));
		assertTrue(Math.abs(device.getTime() - time) < 5000, "time " + device.getTime());

		// 0x05 sets bits 0 and 2; the simulator must receive exactly that value.
		device.setRelaisFlags(0x05);
		s.run(new EABoxRelaisWriter(device));
		assertEquals(0x05, standIn.getRelais());
		// 0x82 has bits 1 and 7 set, so flags [1] and [7] must read true and [0] false.
		standIn.setRelais(0x82);
		s.run(new EABoxRelaisReader(device));
		assertTrue(device.getRelaisFlags()[1] && device.getRelaisFlags()[7] && !device.getRelaisFlags()[0]);

		standIn.setMeterCount(2, 1000);
		s.run(new EABoxMeterCountReader(device));
		// The first read gives at least 1000; the delete mask 1 << 2 = 4 selects meter 2, and a
		// second read must then show less than this first value.
		int first = device.getMeterCount()[2];
		assertTrue(first >= 1000, "" + first);
		s.run(new EABoxDelMeterCountWriter(device, 1 << 2));
		s.run(new EABoxMeterCountReader(device));
		assertTrue(device.getMeterCount()[2] < first, "" + device.getMeterCount()[2]);

		// The ascending timeouts and descending fall-backs catch swapped or shifted entries; the
		// device side is reset afterwards so the reader must restore the save flag and fall-backs.
		device.setSaveRelaisState(true);
		device.setWatchdogTimeouts(new int[] {1, 2, 3, 4, 5, 6, 7, 8});
		device.setWatchdogFallBacks(new int[] {8, 7, 6, 5, 4, 3, 2, 1});
		s.run(new EABoxWatchdogWriter(device));
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8}, standIn.getWatchdogTimeouts());
		device.setWatchdogTimeouts(new int[8]);
		device.setSaveRelaisState(false);
		s.run(new EABoxWatchdogReader(device));
		assertTrue(device.isSaveRelaisState());
		assertArrayEquals(new int[] {8, 7, 6, 5, 4, 3, 2, 1}, device.getWatchdogFallBacks());

		TimerPara p = new TimerPara();
		p.setPowerOn(0, 1);
		p.setInputState(7, 2);
		device.setTimerPara(p);
		s.run(new EABoxTimerParaWriter(device));
		// The parameters are nulled so the reader must create them anew with the two values set
		// above.
		device.setTimerPara(null);
		s.run(new EABoxTimerParaReader(device));
		assertEquals(1, device.getTimerPara().getPowerOn()[0]);
		assertEquals(2, device.getTimerPara().getInputState()[7]);

		// After the write both the simulator and the device itself must report address 7.
		s.run(new EABoxAddressWriter(device, (char)7));
		assertEquals(7, standIn.getAddress());
		assertEquals(7, device.getDeviceAddress());
		assertTrue(s.errors.isEmpty(), s.errors.toString());
	}

	@Test
	void periodsAndEventsAreRead() throws Exception
	{
		device();
		long now = System.currentTimeMillis();
		// Periods cover the last 24 hours (86400000 ms); the events lie two hours and one hour
		// back.
		standIn.fillPeriods(now - 86400000L, now);
		standIn.addEvent(now - 7200000L, 0x03);
		standIn.addEvent(now - 3600000L, 0x01);
		MSLTestSupport s = new MSLTestSupport();
		s.run(new EABoxFirstPeriodReader(device));
		s.run(new EABoxLastPeriodReader(device));
		// First and last period are compared in whole seconds, ignoring milliseconds.
		assertEquals(standIn.periods().firstKey() / 1000L, device.getFirstPeriod() / 1000L);
		assertEquals(standIn.periods().lastKey() / 1000L, device.getLastPeriod() / 1000L);
		s.run(new EABoxReader(device));
		// Only periods older than 15 minutes (900000 ms) are expected: headMap counts the
		// simulator's periods before now minus 15 minutes.
		long expected = standIn.periods().headMap(System.currentTimeMillis() - 900000L).size();
		assertEquals(expected, device.eaBoxData().size());
		assertEquals((long)standIn.periods().firstKey(), device.eaBoxData().get(0).getTime());
		s.run(new EABoxEventReader(device));
		assertEquals(2, device.eaBoxEventData().size());
		// Index 0 must be the event from one hour ago, the later one, so the list runs newest
		// first; its value 0x01 sets relais 0 only, and its time is matched to the minute.
		EABoxEventData newest = device.eaBoxEventData().get(0);
		assertEquals((now - 3600000L) / 60000L, newest.getTime() / 60000L);
		assertTrue(newest.getRelais(0));
		assertFalse(newest.getRelais(1));
	}

	@Test
	void firmwareIsUploadedAfterTheVersion() throws Exception
	{
		device();
		byte[] firmware = new byte[1234];
		for(int i = 0; i < firmware.length; i++) firmware[i] = (byte)(i * 7);
		java.io.File file = java.nio.file.Files.createTempFile("EABox", ".bin").toFile();
		java.nio.file.Files.write(file.toPath(), firmware);
		device.setUpdateTimeOut(10);
		MSLTestSupport s = new MSLTestSupport();
		s.run(new EABoxVersionNrReader(device));
		assertEquals(standIn.getVersion(), device.getVersionNr());
		s.run(new EABoxUpdateWriter(device, file.getAbsolutePath()));
		assertArrayEquals(firmware, standIn.getFirmware());
		assertTrue(s.text.toString().contains("UPDATE OK"), s.text.toString());
	}

	@Test
	void eventsOfACorruptReplyAreAskedAgain() throws Exception
	{
		// The subclass increments the second-to-last byte of the first reply to command 0xFA;
		// corrupt then turns false, so only that one reply is damaged.
		standIn = new EABoxStandIn(0)
		{
			boolean corrupt = true;

			@Override
			protected byte[] command(int cmd, byte[] d, java.io.ByteArrayOutputStream o)
			{
				byte[] reply = super.command(cmd, d, o);
				if(cmd == 0xFA && corrupt)
				{
					corrupt = false;
					reply[reply.length - 2]++;
				}
				return reply;
			}
		};
		// Built inline rather than by device(), which would replace standIn with an unmodified
		// simulator.
		device = MSLTestSupport.connect(EABoxDevice.createDevice(null, null, "EABoxTest" + (++count)), standIn.getPort());
		standIn.addEvent(System.currentTimeMillis() - 3600000L, 0x01);
		new MSLTestSupport().run(new EABoxEventReader(device));
		// Exactly one event means the reader asked again after the damaged reply and neither
		// failed nor stored the event twice.
		assertEquals(1, device.eaBoxEventData().size());
	}
}
