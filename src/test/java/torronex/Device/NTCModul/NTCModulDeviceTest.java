package torronex.Device.NTCModul;

import static org.junit.jupiter.api.Assertions.assertEquals;

import torronex.Device.Common.BasicReader;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;

import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ntc.NTCModulStandIn;

/**
 * The settings telegram of the input panel goes to the module's own address.
 */
public class NTCModulDeviceTest implements DataChangeListener
{
	static final PortOwner OWNER = () -> "test";
	/**
	 * Volatile because dataChanged is called from the writer thread and read by the test thread;
	 * it starts at -1, which differs from both 0 and 9999.
	 */
	volatile int last = -1;
	NTCModulStandIn standIn = null;
	NTCModulDevice device = null;

	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("ntcmodul").toString());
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
	void writeReachesTheModuleAddress() throws Exception
	{
		standIn = new NTCModulStandIn(0);
		standIn.setAddress(0xA3);
		device = NTCModulDevice.createDevice(null, null, "NTCWrite");
		device.setPortType(Port.PORT_TCPIP);
		device.setTCPAddress("127.0.0.1:" + standIn.getPort());
		device.setDeviceAddress(0xA3);
		device.addChangeListener(this);
		assertEquals(Port.PORT_OK, device.open(OWNER));
		NTCDeviceWriter writer = new NTCDeviceWriter(device);
		BasicReader.startReader((s, t) -> { }, (s, ty, t) -> { }, writer);
		writer.join(30000);
		// 0: the module answered; 9999: no answer
		assertEquals(0, last);
		assertEquals(1, standIn.getCounter());
	}
}
