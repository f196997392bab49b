package torronex.Device.MSL;

import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.Common.DBHandler;
import torronex.Gui.Service.ServicePara;
import torronex.Main;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a temporary work folder, a device joined to a stand-in over TCP, and a listener
 * that runs a reader or writer to its end and keeps the change codes and texts it reported.
 */
public class MSLTestSupport implements DataChangeListener, WriteListener, ErrorListener
{
	/**
	 * The same owner must be passed to open and to close.
	 */
	public static final PortOwner OWNER = () -> "test";

	/**
	 * These are filled only by the synchronized callbacks below and read by the test after run()
	 * returns.
	 */
	public final List<Integer> codes = new ArrayList<Integer>();
	public final StringBuilder text = new StringBuilder();
	public final List<String> errors = new ArrayList<String>();

	public static void home() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("msl").toString());
	}

	/**
	 * The program runs as a FrontOffice server (type and intern type) with the database stand-in
	 * on this machine. Call after user.home is set.
	 */
	public static void useDatabase() throws Exception
	{
		Main.setInternType(Main.COMSERVER_FO);
		ServicePara p = ServicePara.getDefault();
		p.setHost("127.0.0.1");
		p.setUser("fo");
		p.setPassword("fo");
		DBHandler.reset();
		assertTrue(DBHandler.getDefault().isActive());
	}

	/** Sets the device to TCP at the stand-in's port, bus address 1, and opens it. */
	public static <T extends BasicDevice> T connect(T device, int port) throws Exception
	{
		device.setUsePoolModem(false);
		device.setPortType(Port.PORT_TCPIP);
		device.setTCPAddress("127.0.0.1:" + port);
		device.setDeviceAddress(1);
		// Any result other than PORT_OK fails the test at setup.
		if(device.open(OWNER) != Port.PORT_OK) throw new Exception("open failed");
		return device;
	}

	/** Runs the reader or writer on its device and waits until it has ended. */
	public MSLTestSupport run(BasicReader reader) throws Exception
	{
		// The listener is registered before the job starts so that no early change code is missed,
		// and it is removed in finally so that it collects nothing after run() returns.
		reader.getDevice().addChangeListener(this);
		try
		{
			BasicReader.startReader(this, this, reader);
			// Waits at most 60 s; if the job is still running after that, the test checks only
			// what has been collected so far.
			reader.join(60000);
		}
		finally
		{
			reader.getDevice().removeChangeListener(this);
		}
		// Returns this so that calls like run(reader).codes can read the results at once.
		return this;
	}

	public synchronized void dataChanged(Object source, int type)
	{
		codes.add(type);
	}

	public synchronized void write(Object source, String t)
	{
		text.append(t);
	}

	public synchronized void writeError(Object source, int type, String t)
	{
		errors.add(t);
	}
}
