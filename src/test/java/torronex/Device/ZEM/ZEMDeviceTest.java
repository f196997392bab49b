package torronex.Device.ZEM;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.zem.ZEMStandIn;

/**
 * The load profile read of the ZEM LP panel (init request, then the data blocks).
 */
public class ZEMDeviceTest implements DataChangeListener
{
	static final PortOwner OWNER = () -> "test";
	final List<Integer> codes = new ArrayList<Integer>();
	ZEMStandIn standIn = null;
	ZEMDevice device = null;

	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("zem").toString());
	}

	@AfterEach
	void close() throws Exception
	{
		if(device != null) device.close(OWNER);
		if(standIn != null) standIn.close();
	}

	/**
	 * Synchronized so that change reports arriving together cannot corrupt the list.
	 */
	public synchronized void dataChanged(Object source, int type)
	{
		codes.add(type);
	}

	long today()
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	ZEMDevice read(String password) throws Exception
	{
		standIn = new ZEMStandIn(0);
		standIn.setPassword("12");
		long day = today();
		// Records run from midnight yesterday to 01:00 today, and the read for today must return
		// only the part from 00:00 on.
		standIn.fill(1, day - 86400000L, day + 3600000L);
		device = ZEMDevice.createDevice(null, null, "ZEM" + password);
		device.setPortType(Port.PORT_TCPIP);
		device.setTCPAddress("127.0.0.1:" + standIn.getPort());
		device.setDeviceAddress(1);
		device.setPasswort(password);
		device.addChangeListener(this);
		assertEquals(Port.PORT_OK, device.open(OWNER));
		device.readLP(day);
		// Ends after 30 seconds, at code 9999 or at the first stored record, whichever comes
		// first; a wrong password is expected to end with 9999 and no records.
		for(int i = 0; i < 300 && !codes.contains(9999) && device.zemData().size() == 0; i++) Thread.sleep(100);
		return device;
	}

	@Test
	void loadProfileOfTheDaysIsRead() throws Exception
	{
		read("12");
		// today from 00:00 till 01:00: 5 quarter hours; values count on from yesterday's 96
		assertEquals(5, device.zemData().size(), codes.toString());
		long time = device.zemData().get(0).getTime();
		// the records carry no milliseconds
		assertEquals(today(), time - time % 1000);
		// 97 for the first record and 101 for the fifth: the values rise by one per quarter hour.
		assertEquals(97.0, device.zemData().get(0).getValue());
		assertEquals(101.0, device.zemData().get(4).getValue());
		assertTrue(codes.contains(ZEMDevice.CHANGE_LP));
	}

	@Test
	void wrongPasswordEndsWithFailure() throws Exception
	{
		read("99");
		assertTrue(codes.contains(9999), codes.toString());
		assertEquals(0, device.zemData().size());
	}
}
