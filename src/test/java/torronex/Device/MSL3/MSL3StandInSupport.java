package torronex.Device.MSL3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

import standin.modbus.ModbusStandIn;
import standin.msl3.MSL3Slave;

/**
 * Test support: an MSL 3 stand-in on 127.0.0.1 (RTU over TCP, device address 1) and an MSL3Device
 * connected to it; readers and writers run one after another as the tabs start them.
 */
public abstract class MSL3StandInSupport implements PortOwner, WriteListener, ErrorListener {

	/**
	 * Static, so it keeps counting across all tests in the run and each device gets its own name
	 * and file: msl3test1.txt, msl3test2.txt and so on.
	 */
	static int count = 0;
	protected ModbusStandIn standIn = null;
	protected MSL3Slave slave = null;
	protected MSL3Device device = null;
	protected StringBuilder errors = new StringBuilder();

	@BeforeAll
	protected static void home() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("msl3").toString());
	}

	public String getOwnerName() {
		return getClass().getSimpleName();
	}

	public void write(Object source, String text) {
	}

	public void writeError(Object source, int type, String text) {
		errors.append(text);
	}

	/** A new device (sub type) at a new stand-in. */
	protected MSL3Device device(int subType) throws Exception {
		return device(subType, false);
	}

	/** A new device at a new stand-in, with Modbus TCP framing or RTU frames over TCP. */
	protected MSL3Device device(int subType, boolean modbusTCP) throws Exception {
		// Port 0 is passed here, and the device takes its TCP address from getAddress below rather
		// than from a fixed port.
		standIn = new ModbusStandIn(0, modbusTCP);
		slave = standIn.add(new MSL3Slave(1));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("porttype", "" + Port.PORT_TCPIP);
		map.put("tcpaddress", standIn.getAddress());
		map.put("deviceaddress", "1");
		map.put("modbustcp", "" + modbusTCP);
		map.put("subtype", "" + subType);
		map.put("name", "MSL3Test" + (++count));
		device = new MSL3Device(new File(BasicDevice.getDeviceFolder(), "msl3test" + count + ".txt"), map);
		assertEquals(Port.PORT_OK, device.open(this));
		return device;
	}

	protected MSL3Device device() throws Exception {
		return device(0);
	}

	/** Runs the readers/writers one after another; each must end within a minute. */
	protected void run(BasicReader... readers) throws Exception {
		for (BasicReader r : readers) {
			BasicReader.startReader(this, this, r);
			// join waits at most 60000 ms, and the assertion then fails the test if the thread is
			// still alive, instead of starting the next reader alongside it.
			r.join(60000);
			assertTrue(!r.isAlive(), r.getName() + " did not end");
		}
	}

	@AfterEach
	protected void stop() throws Exception {
		if (device != null) device.close(this);
		if (standIn != null) standIn.close();
	}
}
