package torronex.Gui.Device.MBusCynox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.BasicDevice;
import torronex.Device.MBusCynox.MBusCynoxDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Port;
import torronex.PortOwner;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.mbus.MBusMeter;
import standin.mbus.MBusStandIn;

/**
 * The jobs of a Cynox M-Bus device as its data tab starts them, against the M-Bus stand-in.
 */
public class MBusCynoxPanelTest {

	static int count = 0;
	MBusStandIn standIn = null;
	MBusMeter meter = null;
	MBusCynoxDevice device = null;
	Semaphore ready = new Semaphore(0);
	BasicMainPanel mainPanel = new BasicMainPanel() {
		public void setActive() {
			ready.release();
		}

		public void setInActive() {
		}

		public void init() {
		}
	};
	PortOwner owner = () -> "MBusCynoxPanelTest";

	@BeforeAll
	static void home() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("cynox").toString());
	}

	@BeforeEach
	void start() throws Exception {
		standIn = new MBusStandIn(0);
		meter = new MBusMeter(2, 55667788);
		// a Cynox answer has more than 100 bytes: 16 counters of 6 bytes
		for (int i = 0; i < 16; i++) {
			meter.addRecord(0x04, 0, 0x03, 1000 + i);
		}
		standIn.add(meter);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("porttype", "" + Port.PORT_TCPIP);
		map.put("tcpaddress", "127.0.0.1:" + standIn.getPort());
		map.put("deviceaddress", "2");
		map.put("name", "Cynox" + (++count));
		device = new MBusCynoxDevice(new File(BasicDevice.getDeviceFolder(), "cynox" + count + ".txt"), map);
		device.setMaxTimeOut(3000);
		device.setStartTimeOut(2000);
		assertEquals(Port.PORT_OK, device.open(owner));
	}

	@AfterEach
	void stop() throws Exception {
		device.close(owner);
		standIn.close();
	}

	void await() throws Exception {
		assertTrue(ready.tryAcquire(30, TimeUnit.SECONDS), "job did not end");
	}

	MBusCynoxDataPanel dataPanel() {
		MBusCynoxDataPanel p = new MBusCynoxDataPanel(null, mainPanel, device);
		p.initComponents();
		return p;
	}

	/** CY1: the checked answer's records are shown in the data tab. */
	@Test
	void read() throws Exception {
		MBusCynoxDataPanel p = dataPanel();
		p.jBRead_actionPerformed(null);
		await();
		assertEquals(16, p.model.getRowCount());
		assertEquals(1015.0, device.mBusChannel().get(15).getValue());
	}

	/** CY1 by secondary address. */
	@Test
	void readSecondaryAddress() throws Exception {
		device.setDeviceAddress(0);
		device.setSecAddress("55667788");
		dataPanel().jBRead_actionPerformed(null);
		await();
		assertEquals(16, device.mBusChannel().size());
	}

	/** CY2: SND_NKE. */
	@Test
	void initialise() throws Exception {
		dataPanel().jBInit_actionPerformed(null);
		await();
		assertEquals(1, meter.getInitCount());
	}

	/** CY3: the clock telegram carries the current time. */
	@Test
	void setClock() throws Exception {
		dataPanel().jBTime_actionPerformed(null);
		await();
		assertTrue(meter.isClockSet());
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(meter.getClock());
		assertEquals(Calendar.getInstance().get(Calendar.MONTH), c.get(Calendar.MONTH));
		assertTrue(Math.abs(meter.getClock() - System.currentTimeMillis()) < 10000);
	}
}
