package torronex.Device.MSL;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DataRow;
import torronex.Device.MSL.Reader.MSLDateReader;
import torronex.Device.MSL.Reader.MSLEngelMannReader;
import torronex.Device.MSL.Reader.MonthValue;
import torronex.Device.MSL.Reader.MSLEventReader;
import torronex.Device.MSL.Reader.MSLFirstPeriodReader;
import torronex.Device.MSL.Reader.MSLIdentifierReader;
import torronex.Device.MSL.Reader.MSLInputReader;
import torronex.Device.MSL.Reader.MSLLastPeriodReader;
import torronex.Device.MSL.Reader.MSLMBusAllReader;
import torronex.Device.MSL.Reader.MSLMBusDirectReader;
import torronex.Device.MSL.Reader.MSLMeterCountReader;
import torronex.Device.MSL.Reader.MSLParaReader;
import torronex.Device.MSL.Reader.MSLRelaisReader;
import torronex.Device.MSL.Reader.MSLSMSParaReader;
import torronex.Device.MSL.Reader.MSLSMS19ZReader;
import torronex.Device.MSL.Reader.MSLSMSReader;
import torronex.Device.MSL.Reader.MSLSynchronReader;
import torronex.Device.MSL.Reader.MSLTankReader;
import torronex.Device.MSL.Reader.MSLTelephoneReader;
import torronex.Device.MSL.Reader.MSLTempReader;
import torronex.Device.MSL.Reader.MSLVersionNrReader;
import torronex.Device.MSL.Writer.MSLAddressWriter;
import torronex.Device.MSL.Writer.MSLDateWriter;
import torronex.Device.MSL.Writer.MSLDelMeterCountWriter;
import torronex.Device.MSL.Writer.MSLDelPeriodWriter;
import torronex.Device.MSL.Writer.MSLIdentifierWriter;
import torronex.Device.MSL.Writer.MSLParaWriter;
import torronex.Device.MSL.Writer.MSLPrimaryWriter;
import torronex.Device.MSL.Writer.MSLRelaisWriter;
import torronex.Device.MSL.Writer.MSLResetWriter;
import torronex.Device.MSL.Writer.MSLSMS19ZWriter;
import torronex.Device.MSL.Writer.MSLSMSParaWriter;
import torronex.Device.MSL.Writer.MSLSMSWriter;
import torronex.Device.MSL.Writer.MSLSynchronWriter;
import torronex.Device.MSL.Writer.MSLTankWriter;
import torronex.Device.MSL.Writer.MSLTelephoneWriter;
import torronex.Device.MSL.Writer.MSLUpdateWriter;
import torronex.Device.MSL2.ParaData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.msl.MSLMeter;
import standin.msl.MSLStandIn;

/**
 * The jobs of an MSL against the stand-in: load profile (whole memory and range), clock, periods,
 * version, identifier, address, flags, meter counts, temperatures, tanks, texts, SMS, telephones,
 * events, M-Bus through the gateway and in transparent mode, firmware update.
 */
public class MSLDeviceTest
{
	static final long HOUR = 3600000L;

	MSLStandIn standIn;
	MSLDevice device;

	@BeforeAll
	static void home() throws Exception
	{
		MSLTestSupport.home();
	}

	@BeforeEach
	void start() throws Exception
	{
		standIn = new MSLStandIn(0);
		device = MSLTestSupport.connect(MSLDevice.createDevice(null, null, "MSL" + standIn.getPort()), standIn.getPort());
	}

	@AfterEach
	void stop() throws Exception
	{
		device.close(MSLTestSupport.OWNER);
		standIn.close();
	}

	MSLTestSupport run(torronex.Device.Common.BasicReader reader) throws Exception
	{
		return new MSLTestSupport().run(reader);
	}

	@Test
	void readsWholeMemoryWithMBusMeters() throws Exception
	{
		long now = System.currentTimeMillis();
		standIn.fillPeriods(now - 30 * HOUR, now - HOUR);
		standIn.addMeter(new MSLMeter(1, 12345678, 4711000, 123456, 652));
		MSLTestSupport s = new MSLTestSupport();
		device.addChangeListener(s);
		device.readLP(s, s);
		for(int i = 0; i < 300 && !s.codes.contains(10) && !s.codes.contains(9999); i++) Thread.sleep(100);
		assertTrue(s.codes.contains(10), s.text + " " + s.errors);
		TreeMap<Long, int[]> expected = standIn.periods();
		assertEquals(expected.size(), device.mslData().size());
		DataRow last = device.mslData().get(device.mslData().size() - 1);
		assertEquals(expected.lastKey().longValue(), last.getTime());
		for(int k = 0; k < 8; k++) assertEquals(expected.lastEntry().getValue()[k], last.getDouble(k), 0.0);
		assertEquals(1, device.mBusData().size());
		assertEquals(155, device.getFirmeWare());
	}

	@Test
	void readsRangeOfPeriods() throws Exception
	{
		long now = System.currentTimeMillis();
		standIn.fillPeriods(now - 10 * HOUR, now - 2 * HOUR);
		long till = standIn.periods().lastKey();
		long from = till - 4 * HOUR;
		MSLTestSupport s = new MSLTestSupport();
		device.addChangeListener(s);
		device.readLP(s, s, from, till);
		for(int i = 0; i < 300 && !s.codes.contains(10) && !s.codes.contains(9999); i++) Thread.sleep(100);
		assertTrue(s.codes.contains(10), s.text + " " + s.errors);
		assertEquals(16, device.mslData().size());
		for(DataRow r : device.mslData())
		{
			assertTrue(r.getTime() > from && r.getTime() <= till);
			assertEquals(standIn.periods().get(r.getTime())[3], r.getDouble(3), 0.0);
		}
		assertEquals(16, device.mslData(from, till).size());
		assertEquals(4, device.mslData(till - HOUR, till).size());
	}

	@Test
	void setsAndReadsClockAndPeriods() throws Exception
	{
		long now = System.currentTimeMillis();
		standIn.fillPeriods(now - 5 * HOUR, now - HOUR);
		long set = now - 42 * 60000L - now % 1000;
		device.setTime(set);
		run(new MSLDateWriter(device));
		assertTrue(Math.abs(standIn.getTime() - set) < 5000, "device clock " + standIn.getTime());
		device.setTime(0);
		assertTrue(run(new MSLDateReader(device)).codes.contains(11));
		assertTrue(Math.abs(device.getTime() - set) < 5000);
		run(new MSLFirstPeriodReader(device));
		run(new MSLLastPeriodReader(device));
		assertEquals(standIn.periods().firstKey().longValue(), device.getFirstPeriod());
		assertEquals(standIn.periods().lastKey().longValue(), device.getLastPeriod());
		assertTrue(run(new MSLDelPeriodWriter(device)).codes.contains(16));
		assertTrue(standIn.periods().isEmpty());
		assertTrue(run(new MSLResetWriter(device)).codes.contains(0x25));
		assertEquals(1, standIn.getResetCount());
	}

	@Test
	void versionIdentifierAndAddress() throws Exception
	{
		standIn.setVersion(148);
		assertTrue(run(new MSLVersionNrReader(device)).codes.contains(15));
		assertEquals(148, device.getVersionNr());
		device.setIdentifier("Heizung Nord");
		run(new MSLIdentifierWriter(device));
		assertEquals("Heizung Nord", standIn.getIdentifier());
		device.setIdentifier(null);
		assertTrue(run(new MSLIdentifierReader(device)).codes.contains(22));
		assertEquals("Heizung Nord", device.getIdentifier());
		assertEquals("00012345", device.getSerialNr());
		assertTrue(run(new MSLAddressWriter(device, (char)7)).codes.contains(23));
		assertEquals(7, standIn.getAddress());
		assertEquals(7, device.getDeviceAddress());
		assertTrue(run(new MSLVersionNrReader(device)).codes.contains(15));
	}

	@Test
	void flagsAndCounts() throws Exception
	{
		device.setRelaisFlags(new boolean[] {true, false, true, false, false, false, false, true});
		run(new MSLRelaisWriter(device));
		assertEquals(0x85, standIn.getRelais());
		device.setRelaisFlags(new boolean[8]);
		run(new MSLRelaisReader(device));
		assertTrue(device.getRelaisFlags()[0] && device.getRelaisFlags()[7] && !device.getRelaisFlags()[1]);
		device.setSynchronFlags(new boolean[] {false, true, false, false, false, false, false, false});
		run(new MSLSynchronWriter(device));
		assertEquals(2, standIn.getSynchron());
		device.setSynchronFlags(new boolean[8]);
		run(new MSLSynchronReader(device));
		assertTrue(device.getSynchronFlags()[1]);
		standIn.setInputs(0x09, 0);
		run(new MSLInputReader(device));
		assertTrue(device.getInputFlags()[0] && device.getInputFlags()[3] && !device.getInputFlags()[1]);
		standIn.setMeterCounts(0x17, 100, 200, 300, 70000);
		assertTrue(run(new MSLMeterCountReader(device, (char)0x17)).codes.contains(20));
		assertArrayEquals(new int[] {100, 200, 300, 70000}, java.util.Arrays.copyOf(device.getMeterCount(), 4));
		assertTrue(run(new MSLDelMeterCountWriter(device, (char)0x17)).codes.contains(21));
		assertArrayEquals(new int[4], standIn.getMeterCounts(0x17));
		standIn.setTemperatures(215, -35, 600, 0, 1, 2, 3, 4);
		assertTrue(run(new MSLTempReader(device)).codes.contains(25));
		assertArrayEquals(new int[] {215, -35, 600, 0, 1, 2, 3, 4}, device.getTemperature());
	}

	@Test
	void tanksTextsSmsAndTelephones() throws Exception
	{
		standIn.setTank(2, 1000, 200, 555);
		run(new MSLTankReader(device, 2));
		TankValue tank = device.getTankValue(2);
		assertEquals(100.0, tank.getLimes1(), 0.0);
		assertEquals(55.5, tank.getCurrentValue(), 0.0);
		tank.setLimes2(30.5);
		assertTrue(run(new MSLTankWriter(device, 2)).codes.contains(0x21));
		assertEquals(305, standIn.getTank(2)[1]);

		ArrayList<ParaData> texts = new ArrayList<ParaData>();
		texts.add(new ParaData(5, "Stoerung Pumpe", "0170123", "1", "2"));
		assertTrue(run(new MSLParaWriter(device, texts)).codes.contains(30));
		device.paraData().clear();
		run(new MSLParaReader(device));
		assertEquals(32, device.paraData().size());
		ParaData p = device.paraData().get(5);
		assertEquals(5, p.getID());
		assertEquals("Stoerung Pumpe", p.getText());
		assertEquals("0170123", p.getTelephone());

		device.initTelephone(new String[] {"0421111", "0421222", "", "0421444"});
		run(new MSLTelephoneWriter(device));
		device.initTelephone(new String[4]);
		assertTrue(run(new MSLTelephoneReader(device)).codes.contains(32));
		assertEquals("0421222", device.telephone()[1]);
		assertEquals("0421444", device.telephone()[3]);

		ArrayList<SMSDataMSL> sms = new ArrayList<SMSDataMSL>();
		sms.add(new SMSDataMSL(0, "Alarm 1;\u0001\u0002\u0003\u0004".getBytes("ISO-8859-1")));
		sms.add(new SMSDataMSL(1, "Frost;\u0000\u0000\u0001\u0000".getBytes("ISO-8859-1")));
		run(new MSLSMSWriter(device, sms));
		run(new MSLSMSReader(device));
		assertEquals("Alarm 1", device.smsDataMSL().get(0).getText());
		assertEquals("Frost", device.smsDataMSL().get(1).getText());
		assertEquals(3, device.smsDataMSL().get(0).getSettings()[2]);

		assertTrue(run(new MSLSMSParaReader(device)).codes.contains(36));
		assertEquals(5, device.getSmsPara().getSmsDayCount());
		device.getSmsPara().setSmsDayCount(9);
		assertTrue(run(new MSLSMSParaWriter(device)).codes.contains(0x24));
		assertEquals(9, standIn.getSmsDayCount());
	}

	@Test
	void sms19ZEntries() throws Exception
	{
		standIn.setSms19Z(true);
		SMSData19Z entry = new SMSData19Z(3);
		entry.setSmsText("Kessel Stoerung");
		entry.setHystereseIn((char)5);
		entry.setMode((char)2);
		assertTrue(run(new MSLSMS19ZWriter(device, entry)).codes.contains(0x27));
		SMSData19Z read = new SMSData19Z(3);
		assertTrue(run(new MSLSMS19ZReader(device, read)).codes.contains(38));
		assertEquals("Kessel Stoerung", read.getSmsText());
		assertEquals(5, read.getHystereseIn());
		assertEquals(2, read.getMode());
	}

	@Test
	void readsEvents() throws Exception
	{
		long now = System.currentTimeMillis() / 1000L * 1000L;
		for(int i = 0; i < 13; i++) standIn.addEvent(now - i * HOUR, 20, -5, 0, 0, 1, i);
		assertTrue(run(new MSLEventReader(device)).codes.contains(29));
		assertEquals(13, device.mslEventData().size());
		assertEquals(now, device.mslEventData().get(0).getTime());
	}

	@Test
	void readsMBusMetersAndSetsPrimaryAddress() throws Exception
	{
		standIn.addMeter(new MSLMeter(1, 11111111, 1000, 10, 500));
		standIn.addMeter(new MSLMeter(2, 22222222, 2000, 20, 600));
		assertTrue(run(new MSLMBusAllReader(device)).codes.contains(35));
		assertEquals(2, device.mBusData().size());

		device.setPrimaryAddress(2);
		assertTrue(run(new MSLMBusDirectReader(device)).codes.contains(35));
		assertEquals(1, device.mBusData().size());
		assertEquals(22222222, device.mBusData().get(0).getRechenwerksNr());
		assertFalse(standIn.isTransparent());

		MSLStandIn single = new MSLStandIn(0);
		try
		{
			MSLMeter meter = new MSLMeter(0, 33333333, 1, 1, 1);
			single.addMeter(meter);
			MSLDevice d = MSLTestSupport.connect(MSLDevice.createDevice(null, null, "Primary" + single.getPort()), single.getPort());
			d.setPrimaryAddress(9);
			assertTrue(run(new MSLPrimaryWriter(d)).codes.contains(0x22));
			assertEquals(9, meter.getPrimaryAddress());
			assertFalse(single.isTransparent());
			d.close(MSLTestSupport.OWNER);
		}
		finally
		{
			single.close();
		}
	}

	@Test
	void readsEngelmannMonthValues() throws Exception
	{
		standIn.addMeter(new MSLMeter(5, 55555555, 4711000, 1, 1));
		MSLEngelMannReader reader = new MSLEngelMannReader(device, 5);
		MSLTestSupport s = run(reader);
		assertTrue(s.codes.contains(40), s.text.toString());
		ArrayList<MonthValue> values = reader.monthValues();
		assertEquals(17, values.size());
		// newest first: the end of last month
		assertEquals(4701, values.get(0).getValue());
		assertTrue(values.get(0).getTime() < System.currentTimeMillis());
		assertFalse(standIn.isTransparent());
	}

	@Test
	void updatesFirmware() throws Exception
	{
		File f = Files.createTempFile("msl", ".bin").toFile();
		byte[] firmware = new byte[250];
		for(int i = 0; i < firmware.length; i++) firmware[i] = (byte)(i * 7);
		Files.write(f.toPath(), firmware);
		device.setUpdateTimeOut(10);
		MSLTestSupport s = run(new MSLUpdateWriter(device, f.getAbsolutePath()));
		assertTrue(s.text.toString().contains("UPDATE OK"), s.text.toString());
		assertArrayEquals(firmware, standIn.getFirmware());
	}

	@Test
	void updatesFirmwareOfWholeBlocks() throws Exception
	{
		File f = Files.createTempFile("msl", ".bin").toFile();
		byte[] firmware = new byte[200];
		for(int i = 0; i < firmware.length; i++) firmware[i] = (byte)(i * 7);
		Files.write(f.toPath(), firmware);
		device.setUpdateTimeOut(10);
		MSLTestSupport s = run(new MSLUpdateWriter(device, f.getAbsolutePath()));
		assertTrue(s.text.toString().contains("UPDATE OK"), s.text.toString());
		assertArrayEquals(firmware, standIn.getFirmware());
	}
}
