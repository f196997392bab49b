package torronex.Device.Vida84;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DataRow;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;

import java.nio.file.Files;
import java.util.Calendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.vida84.Vida84StandIn;

/**
 * The Vida84 load profile over HTTP (GET /logdata.csv) parsed into rows.
 */
public class Vida84DeviceTest implements DataChangeListener
{
	static final PortOwner OWNER = () -> "test";
	/**
	 * Volatile since dataChanged runs on another thread; 0 means no change yet and keeps the
	 * polling loop going.
	 */
	volatile int last = 0;
	Vida84StandIn standIn = null;
	Vida84Device device = null;

	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("vida84").toString());
	}

	@AfterEach
	void close() throws Exception
	{
		if(device != null) device.close(OWNER);
		if(standIn != null) standIn.close();
	}

	public void dataChanged(Object source, int type)
	{
		last = type;
	}

	@Test
	void loadProfileIsReadFromTheDayBefore() throws Exception
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long today = c.getTimeInMillis();
		standIn = new Vida84StandIn(0);
		// Data covers the three days up to one millisecond before local midnight, so nothing
		// exists for today itself.
		standIn.fill(today - 3 * 86400000L, today - 1, 2);
		device = Vida84Device.createDevice(null, null, "Vida84");
		device.setUsePoolModem(false);
		device.setPortType(Port.PORT_TCPIP);
		device.setTCPAddress("127.0.0.1:" + standIn.getPort());
		device.addChangeListener(this);
		assertEquals(Port.PORT_OK, device.open(OWNER));
		device.readLP(today);
		// Sleeps in 100 ms steps up to 300 times, so at most 30 seconds. The loop stops at the
		// first change of any type, and the next assertion checks that it was CHANGE_LP.
		for(int i = 0; i < 300 && last == 0; i++) Thread.sleep(100);
		assertEquals(Vida84Device.CHANGE_LP, last);
		// the request starts one day before from: yesterday's 96 quarter hours
		assertEquals(96, device.vidaData(0, 0).size());
		DataRow first = device.vidaData(0, 0).get(0);
		assertEquals(today - 86400000L, first.getTime());
		assertEquals(192.5, first.getDouble(0));
		assertEquals(384.5, first.getDouble(1));
		assertEquals(1, standIn.getRequestCount());
	}
}
