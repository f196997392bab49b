package torronex.Gui.Device.MBus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.BasicDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Port;
import torronex.PortOwner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

import standin.mbus.MBusMeter;
import standin.mbus.MBusStandIn;

/**
 * What the M-Bus panel tests share: a device reached over TCP at the M-Bus stand-in, and a main
 * panel whose setActive() tells that the job a tab started has ended.
 */
public abstract class MBusPanelFixture {

	/**
	 * Static, so names keep counting across tests and classes within one run; para increments it
	 * and file reads it.
	 */
	protected static int count = 0;
	protected MBusStandIn standIn = null;
	protected MBusMeter meter = null;
	protected Semaphore ready = new Semaphore(0);
	protected BasicMainPanel mainPanel = new BasicMainPanel() {
		public void setActive() {
			ready.release();
		}

		public void setInActive() {
		}

		public void init() {
		}
	};
	/**
	 * The owner is named after the runtime subclass, for example MBusPanelTest.
	 */
	protected PortOwner owner = () -> getClass().getSimpleName();
	BasicDevice opened = null;

	@BeforeAll
	protected static void home() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("mbus").toString());
	}

	/**
	 * Parameters of a device named name plus a new number, at deviceAddress behind the stand-in.
	 */
	protected HashMap<String, String> para(String name, int deviceAddress) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("porttype", "" + Port.PORT_TCPIP);
		map.put("tcpaddress", "127.0.0.1:" + standIn.getPort());
		map.put("deviceaddress", "" + deviceAddress);
		// Pre-increment: starting from count 0, para("MBus", 5) names the device MBus1 and leaves
		// count at 1.
		map.put("name", name + (++count));
		return map;
	}

	/** The parameter file of the device last named by para. */
	protected File file(String prefix) {
		// Uses count as it stands, so it must follow the para call it refers to: after MBus1,
		// file("mbus") gives mbus1.txt.
		return new File(BasicDevice.getDeviceFolder(), prefix + count + ".txt");
	}

	protected <T extends BasicDevice> T open(T device) {
		// Timeouts of 3 s and 2 s are set before the port is opened.
		device.setMaxTimeOut(3000);
		device.setStartTimeOut(2000);
		assertEquals(Port.PORT_OK, device.open(owner));
		// Remembered so that stop closes this device after the test.
		opened = device;
		return device;
	}

	@AfterEach
	protected void stop() throws Exception {
		if (opened != null) opened.close(owner);
		// Subclasses must create standIn before each test, because it is always closed here.
		standIn.close();
	}

	protected void await() throws Exception {
		// Takes one permit per finished job, waiting up to 30 seconds.
		assertTrue(ready.tryAcquire(30, TimeUnit.SECONDS), "job did not end");
	}
}
