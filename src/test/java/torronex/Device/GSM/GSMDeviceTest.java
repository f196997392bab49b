package torronex.Device.GSM;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.BasicReader;
import torronex.Device.GSM.Reader.GSMDateReader;
import torronex.Device.GSM.Reader.GSMIdentifierReader;
import torronex.Device.GSM.Reader.GSMParaReader;
import torronex.Device.GSM.Reader.GSMRelaisReader;
import torronex.Device.GSM.Reader.GSMTelephoneReader;
import torronex.Device.GSM.Writer.GSMAddressWriter;
import torronex.Device.GSM.Writer.GSMDateWriter;
import torronex.Device.GSM.Writer.GSMDelPeriodWriter;
import torronex.Device.GSM.Writer.GSMIdentifierWriter;
import torronex.Device.GSM.Writer.GSMParaWriter;
import torronex.Device.GSM.Writer.GSMRelaisWriter;
import torronex.Device.GSM.Writer.GSMTelephoneWriter;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.MSL2.ParaData;

import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.msl.MSLStandIn;

/**
 * The GSM alarm unit jobs against the stand-in: clock, identifier, relays, period delete, address,
 * the 32 parameter texts and the telephone numbers.
 */
public class GSMDeviceTest
{
	MSLStandIn standIn;
	GSMDevice device;

	@BeforeAll
	static void home() throws Exception
	{
		MSLTestSupport.home();
	}

	@BeforeEach
	void start() throws Exception
	{
		standIn = new MSLStandIn(0);
		device = MSLTestSupport.connect(GSMDevice.createDevice(null, null, "GSM" + standIn.getPort()), standIn.getPort());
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
	void clockIdentifierAndRelays() throws Exception
	{
		// Two hours back, cut to whole seconds so that the time read back can be compared within 5
		// s.
		long set = System.currentTimeMillis() - 7200000L;
		set -= set % 1000;
		device.setTime(set);
		assertTrue(run(new GSMDateWriter(device)).codes.contains(11));
		device.setTime(0);
		run(new GSMDateReader(device));
		assertTrue(Math.abs(device.getTime() - set) < 5000);
		device.setIdentifier("Pumpwerk");
		assertTrue(run(new GSMIdentifierWriter(device)).codes.contains(22));
		assertEquals("Pumpwerk", standIn.getIdentifier());
		device.setIdentifier(null);
		assertTrue(run(new GSMIdentifierReader(device)).codes.contains(22));
		// The identifier read back is trimmed before it is compared, so surrounding spaces don't
		// count.
		assertEquals("Pumpwerk", device.getIdentifier().trim());
		device.setRelaisFlags(new boolean[] {false, true, true, false, false, false, false, false});
		assertTrue(run(new GSMRelaisWriter(device, 0)).codes.contains(24));
		assertEquals(6, standIn.getRelais());
		// Cleared before the read, so true flags can only come from the device.
		device.setRelaisFlags(new boolean[8]);
		assertTrue(run(new GSMRelaisReader(device)).codes.contains(17));
		assertTrue(device.getRelaisFlags()[1] && device.getRelaisFlags()[2]);

		// One hour of periods from the set time gives the delete something to remove.
		standIn.fillPeriods(set, set + 3600000L);
		assertTrue(run(new GSMDelPeriodWriter(device)).codes.contains(16));
		assertTrue(standIn.periods().isEmpty());
		assertTrue(run(new GSMAddressWriter(device, (char)12)).codes.contains(23));
		assertEquals(12, standIn.getAddress());
	}

	@Test
	void parameterTextsAndTelephones() throws Exception
	{
		ArrayList<ParaData> list = new ArrayList<ParaData>();
		// IDs 0 and 31 are the first and last entries; the reader still returns all 32.
		list.add(new ParaData(0, "Tuer offen", "01711", "3", "0"));
		list.add(new ParaData(31, "Netzausfall", "01722", "", "1"));
		assertTrue(run(new GSMParaWriter(device, list)).codes.contains(30));
		run(new GSMParaReader(device));
		assertEquals(32, device.paraData().size());
		assertEquals("Tuer offen", device.paraData().get(0).getText());
		assertEquals("01722", device.paraData().get(31).getTelephone());
		assertEquals("1", device.paraData().get(31).getSecPara());

		device.initTelephone(new String[] {"01", "02", "03", "04"});
		assertTrue(run(new GSMTelephoneWriter(device)).codes.contains(32));
		// Null entries clear the numbers, so "03" at index 2 must come from the reader.
		device.initTelephone(new String[4]);
		assertTrue(run(new GSMTelephoneReader(device)).codes.contains(32));
		assertEquals("03", device.telephone()[2]);
	}
}
