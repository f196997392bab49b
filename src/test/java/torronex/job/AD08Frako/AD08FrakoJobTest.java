/*
 * Tests AD08FrakoJob and the reader and writer threads against a FrakoStandIn reached over TCP.
 * Each test calls device() first to start the server and open a freshly named device, and
 * @AfterEach closes both. The class itself is the port owner and the write and error listener
 * handed to the readers, and it discards their output. Settings go out through writers that run()
 * starts one after another and come back through readers, and the results are checked in the
 * device, in the server's blocks and in the database.
 */
package torronex.job.AD08Frako;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DefaultAddress;
import torronex.Device.AD08Frako.AD08FrakoDevice;
import torronex.Device.AD08Frako.Reader.AD08FrakoDateReader;
import torronex.Device.AD08Frako.Reader.AD08FrakoIdentifierReader;
import torronex.Device.AD08Frako.Writer.AD08FrakoAnalogFactorWriter;
import torronex.Device.AD08Frako.Writer.AD08FrakoAnalogNameWriter;
import torronex.Device.AD08Frako.Writer.AD08FrakoDateWriter;
import torronex.Device.Common.BasicReader;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBObjectList;

import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.frako.FrakoStandIn;

/**
 * The AD08 Frako jobs against the Frako stand-in: the cyclic reading of the 8 channels into
 * the database and the settings (identifier, clock, channel name and factor).
 */
public class AD08FrakoJobTest implements PortOwner, WriteListener, ErrorListener {

	static int count = 0;
	FrakoStandIn standIn = null;
	AD08FrakoDevice device = null;
	DBAD08FrakoDevice dbDevice = null;

	@BeforeAll
	static void database() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("ad08frako").toString());
		MSLTestSupport.useDatabase();
	}

	public String getOwnerName() {
		return "AD08FrakoJobTest";
	}

	/**
	 * Reader output is dropped; the tests only look at results.
	 */
	public void write(Object source, String text) {
	}

	public void writeError(Object source, int type, String text) {
	}

	/**
	 * Must run first in every test: it sets standIn and device, which stop() closes, and gives
	 * each device a new name through count.
	 */
	void device() throws Exception {
		standIn = new FrakoStandIn(0, 5);
		DefaultAddress address = new DefaultAddress();
		address.setName("Station Frako " + (++count));
		device = AD08FrakoDevice.createDevice(address, null, "Frako " + count);
		device.setAddress(address);
		device.setPortType(Port.PORT_TCPIP);
		device.setTCPAddress("127.0.0.1:" + standIn.getPort());
		device.setDeviceAddress(5);
		device.setIsActive(true);
		dbDevice = new DBAD08FrakoDevice(device, DBHandler.getDefault().getDBFactory());
		assertEquals(Port.PORT_OK, device.open(this));
	}

	/**
	 * Starts each reader as a thread with this class as both listeners and waits up to 60 s for
	 * it. So the readers run strictly one after another in the order given, and a reader still
	 * alive fails the test with its name.
	 */
	void run(BasicReader... readers) throws Exception {
		for (BasicReader r : readers) {
			BasicReader.startReader(this, this, r);
			r.join(60000);
			assertFalse(r.isAlive(), r.getName() + " did not end");
		}
	}

	@AfterEach
	void stop() throws Exception {
		device.close(this);
		standIn.close();
	}

	/** One run stores one data set of the 8 channels. */
	@Test
	void cyclicReading() throws Exception {
		device();
		for (int i = 0; i < 8; i++) {
			// Channel i gets 100 + i, so index 1 reads 101 and index 7 reads 107 below.
			standIn.setValue(i, 100 + i);
		}
		long start = System.currentTimeMillis();
		AD08FrakoJob job = new AD08FrakoJob(dbDevice);
		job.execute();
		assertEquals(101.0, device.getAnalogValue().getValue()[1], 0.001);
		assertEquals(107.0, device.getAnalogValue().getValue()[7], 0.001);
		// A window of an hour on either side of the run catches the one set whatever quarter it is
		// stamped with.
		DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSets(start - 3600000L, System.currentTimeMillis() + 3600000L);
		assertEquals(1, sets.size());
		// the time stamp is the quarter hour, without seconds and milliseconds
		assertEquals(0, sets.get(0).getTimeStamp() % 900000L);
		assertNotNull(sets.get(0).getChannelData(1));
		assertNotNull(sets.get(0).getChannelData(8));
	}

	/** The channel name and factor read in the run reach the stored channel. */
	@Test
	void cyclicReadingKeepsChannelSettings() throws Exception {
		device();
		// These are the same blocks that settings() reads back after writing device channel index
		// 2; here their name and factor must reach stored channel 3.
		standIn.setText(16 + 32 + 1, 0, "Netz L3", 40);
		standIn.setFloat(16 + 32 + 4, 2.5);
		new AD08FrakoJob(dbDevice).execute();
		assertEquals("Netz L3", dbDevice.getDBDevice().getChannel(3).getName());
		assertEquals(2.5, dbDevice.getDBDevice().getChannel(3).getFactor(), 0.0001);
	}

	/** Identifier, clock and the channel settings. */
	@Test
	void settings() throws Exception {
		device();
		long time = System.currentTimeMillis() - 86400000L;
		// The device time is set a day back, so the clock read later can be told apart from the
		// current time.
		device.setTime(time);
		device.getAnalogValue().setChannelName(2, "Netz L3");
		device.getAnalogValue().setFactor(2, 2.5);
		// Writes the clock, then the name and then the factor of channel index 2, in that order.
		run(new AD08FrakoDateWriter(device), new AD08FrakoAnalogNameWriter(device, 2), new AD08FrakoAnalogFactorWriter(device, 2));
		assertEquals("Netz L3", new String(standIn.getBlock(16 + 32 + 1), "ISO-8859-1").trim());
		// The factor block is read as a float in ByteBuffer's default big-endian order.
		assertEquals(2.5, ByteBuffer.wrap(standIn.getBlock(16 + 32 + 4)).getFloat(), 0.0001);
		// Clearing the local time before the read shows that the date reader filled it from the
		// server.
		device.setTime(0);
		run(new AD08FrakoDateReader(device), new AD08FrakoIdentifierReader(device));
		// The time read back must be within 2 seconds of the day-old time that was written.
		assertTrue(Math.abs(device.getTime() - time) < 2000);
		assertEquals("AD08 Frako", device.getIdentifier().trim());
	}

	/** A save that fails part-way keeps the device file that was there. */
	@Test
	void failedSaveKeepsDeviceFile() throws Exception {
		device();
		// The first save writes a complete device file, including the TCP address.
		device.save();
		// Ł and ź have no code in ISO-8859-1, the charset the file is read with below, and the
		// following save fails part-way.
		device.setIdentifier("Łódź");
		device.save();
		String text = new String(Files.readAllBytes(device.getFile().toPath()), "ISO-8859-1");
		// The address line from the first save must still be there; the file text is the failure
		// message.
		assertTrue(text.contains("TCPAddress=127.0.0.1:" + standIn.getPort()), text);
	}
}
