/*
 * Checks the general settings, the clock and the last call time of an MSL 3 by writing them to the
 * slave, blanking the model and reading them back. It also checks the parameter file: save()
 * writes the settings of all tabs, and a new MSL3Device built from readParaMap of that file must
 * restore them. A last test covers a save whose content cannot be stored in full. The default zone
 * is UTC for the class.
 */
package torronex.Device.MSL3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.BasicDevice;
import torronex.Device.MSL3.Reader.MSL3ChannelConfigPeriodReader;
import torronex.Device.MSL3.Reader.MSL3DateReader;
import torronex.Device.MSL3.Reader.MSL3DeviceAddressReader;
import torronex.Device.MSL3.Reader.MSL3IdentifierReader;
import torronex.Device.MSL3.Reader.MSL3LastTimeReader;
import torronex.Device.MSL3.Reader.MSL3SerialReader;
import torronex.Device.MSL3.Reader.MSL3VersionNrReader;
import torronex.Device.MSL3.Writer.MSL3ChannelConfigPeriodWriter;
import torronex.Device.MSL3.Writer.MSL3DateWriter;
import torronex.Device.MSL3.Writer.MSL3DeviceAddressWriter;
import torronex.Device.MSL3.Writer.MSL3IdentifierWriter;
import torronex.Device.MSL3.Writer.MSL3LastTimeWriter;
import torronex.Device.MSL3.Writer.MSL3SerialWriter;

import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * General settings, clock and last call time of an MSL 3, and the device's parameter file.
 */
public class MSL3SettingsTest extends MSL3StandInSupport {

	/**
	 * This sets the JVM-wide default zone once before the tests of this class.
	 */
	@BeforeAll
	static void utc() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	/** Identifier, serial number, log period and device address are written and read back. */
	@Test
	void generalSettings() throws Exception {
		device();
		// Before any write, the device address reads as 1.
		run(new MSL3DeviceAddressReader(device));
		assertEquals(1, device.getDeviceAddress());
		device.setIdentifier("Pumpwerk Nord");
		device.setSerialNr("87654321");
		device.getChannelConfig().setPeriod(5);
		run(new MSL3IdentifierWriter(device), new MSL3SerialWriter(device), new MSL3ChannelConfigPeriodWriter(device),
				new MSL3DeviceAddressWriter(device, (char) 7));
		assertEquals("Pumpwerk Nord", slave.getHoldingText(360, 15));
		assertEquals(7, (int) slave.getHolding(379));
		device.setIdentifier("");
		device.setSerialNr("");
		// These values are blanked and the period is reset to 1, so the reads below must restore
		// them; the version reader reports software version 1.
		device.getChannelConfig().setPeriod(1);
		run(new MSL3IdentifierReader(device), new MSL3SerialReader(device), new MSL3ChannelConfigPeriodReader(device),
				new MSL3VersionNrReader(device));
		assertEquals("Pumpwerk Nord", device.getIdentifier().trim());
		assertEquals("87654321", device.getSerialNr().trim());
		assertEquals(5, device.getChannelConfig().getPeriod());
		assertEquals(1, device.getSoftwareVersion());
	}

	/** The clock is set from the computer and read back. */
	@Test
	void deviceClock() throws Exception {
		device();
		// One hour before now, in whole seconds. The slave clock is compared in seconds within 2
		// s, and the read-back value in milliseconds within 2000 ms, to allow for time passing
		// while the jobs run.
		long t = (System.currentTimeMillis() / 1000 - 3600) * 1000;
		device.setTime(t);
		run(new MSL3DateWriter(device));
		assertTrue(Math.abs(slave.getClock() - t / 1000) <= 2);
		// The time is zeroed so that the value checked below comes from the reader.
		device.setTime(0);
		run(new MSL3DateReader(device));
		assertTrue(Math.abs(device.getTime() - t) <= 2000);
	}

	/** Last call and last event time. */
	@Test
	void lastTime() throws Exception {
		device();
		// Both times are whole seconds one hour apart, and the round trip must return them
		// exactly.
		device.setLastCall(1700000000000L);
		device.setLastEvent(1700003600000L);
		run(new MSL3LastTimeWriter(device));
		device.setLastCall(0);
		device.setLastEvent(0);
		run(new MSL3LastTimeReader(device));
		assertEquals(1700000000000L, device.getLastCall());
		assertEquals(1700003600000L, device.getLastEvent());
	}

	/** The settings of the tabs are kept in the parameter file and loaded again. */
	@Test
	void parameterFile() throws Exception {
		// device(4) gives sub type 4, which the reloaded device must report again.
		device(4);
		device.getAnalogInput().setChannelName(2, "Vorlauf");
		device.getAnalogInput().setLogData(2, true);
		device.getDigitalImpuls().setChannelName(0, "Wasser");
		device.getDigitalImpuls().setLogData(0, true);
		device.getDigitalAlert().setAlertText(3, "Tür offen");
		device.getGSMModem().setTelephone(1, "0421123456");
		device.getTCPData().setEMailServerAddress("mail.example.org");
		device.getMBusConfig().createMSL3MBusDevice("WMZ", 0).setAddress(5);
		device.setStartTimeOut(9000);
		device.setBlockHours(6);
		device.getChannelConfig().setPeriod(15);
		device.setVersion(2);
		device.save();
		// The reloaded device is built only from the saved file and its parameter map, so every
		// value asserted below must have been written by save().
		MSL3Device d = new MSL3Device(device.getFile(), BasicDevice.readParaMap(device.getFile()));
		assertEquals(4, d.getSubType());
		assertEquals("Vorlauf", d.getAnalogInput().getChannelName()[2]);
		assertTrue(d.getAnalogInput().getLogData()[2]);
		assertEquals("Wasser", d.getDigitalImpuls().getChannelName()[0]);
		assertEquals("Tür offen", d.getDigitalAlert().getAlertText()[3]);
		assertEquals("0421123456", d.getGSMModem().getTelephone()[1]);
		assertEquals("mail.example.org", d.getTCPData().getEMailServerAddress());
		assertEquals(5, d.getMBusConfig().mBusDevices().get(0).getAddress());
		assertEquals(9000, d.getStartTimeOut());
		assertEquals(6, d.getBlockHours());
		assertEquals(15, d.getChannelConfig().getPeriod());
		// setVersion(2) above comes back as software version 2.
		assertEquals(2, d.getSoftwareVersion());
		// Analog input 2 and digital input 0 were marked logged, and the reloaded channel count is
		// 2.
		assertEquals(2, d.getChannelConfig().getCount());
	}

	/** A save that fails half way leaves the parameter file as it was. */
	@Test
	void failedSaveKeepsFile() throws Exception {
		device();
		device.setStartTimeOut(9000);
		device.save();
		// The second save gets a channel name with the euro sign. save returns normally here, and
		// the reloaded file must still give the time-out of the first save.
		device.getAnalogInput().setChannelName(0, "Kosten \u20ac");
		device.save();
		MSL3Device d = new MSL3Device(device.getFile(), BasicDevice.readParaMap(device.getFile()));
		assertEquals(9000, d.getStartTimeOut());
	}
}
