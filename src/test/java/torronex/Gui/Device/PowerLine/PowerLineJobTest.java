/*
 * Runs a PowerLineJob against an EABoxStandIn set to another address than the device, so no round
 * is answered, and checks the status the job leaves on the panel. The job is a thread: it is
 * started, joined for up to 60 s, and must have ended by then.
 */
package torronex.Gui.Device.PowerLine;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Port;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.eabox.EABoxStandIn;

/**
 * The power-line link test counts the rounds without an answer; a box that does not answer
 * fails every round (the answered rounds: PowerLinePanelTest).
 */
public class PowerLineJobTest
{
	@BeforeAll
	static void home() throws Exception
	{
		MSLTestSupport.home();
	}

	/**
	 * Builds a TCP EABoxDevice at address 1 on the given port, with the pool modem turned off.
	 */
	static EABoxDevice device(int port)
	{
		EABoxDevice device = EABoxDevice.createDevice(null, null, "EABox-Powerline" + port);
		device.setUsePoolModem(false);
		device.setPortType(Port.PORT_TCPIP);
		device.setTCPAddress("127.0.0.1:" + port);
		device.setDeviceAddress(1);
		return device;
	}

	@Test
	void countsFailedRounds() throws Exception
	{
		try(EABoxStandIn standIn = new EABoxStandIn(0))
		{
			PowerLinePanel panel = new PowerLinePanel();
			// The server answers to address 9 while the device asks for 1, so every request goes
			// unanswered.
			standIn.setAddress(9);
			PowerLineJob job = new PowerLineJob(panel, device(standIn.getPort()), 500L, 100L, 2);
			job.start();
			job.join(60000);
			assertFalse(job.isAlive());
			// Both rounds fail, so the status must begin with FEHLER: 2/.
			assertTrue(panel.jTFStatus.getText().startsWith("FEHLER: 2/"), panel.jTFStatus.getText());
		}
	}
}
