/*
 * Runs SyncTimeJob as a thread against a TimeServerStandIn set to a fixed offset and waits for the
 * job to fill timeToSet. The job takes its server, port and active flag from Config.getDefault(),
 * so these are set before start(), and the test reads the job's timeToSet and diffLong fields
 * directly.
 */
package torronex.job.SyncTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Config;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import standin.time.TimeServerStandIn;

/**
 * The clock sync asks the time server on this machine for its time and takes the device time
 * of the answer as the time to set.
 */
public class SyncTimeJobTest {

	@Test
	void readsTimeFromTimeServer() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("synctime").toString());
		try (TimeServerStandIn server = new TimeServerStandIn(0)) {
			// diffLong must come out equal to this offset in milliseconds.
			server.setOffset(-120000);
			Config config = Config.getDefault();
			config.setTimeSyncServer("127.0.0.1");
			config.setTimeSyncPort(server.getPort());
			config.setTimeSyncActive(true);
			SyncTimeJob job = new SyncTimeJob();
			job.setDaemon(true);
			job.start();
			// Waits up to 100 times 100 ms, ten seconds, for timeToSet to leave 0.
			for (int i = 0; i < 100 && job.timeToSet == 0; i++) {
				Thread.sleep(100);
			}
			job.stopIt();
			assertEquals(1, server.getRequests());
			assertTrue(Math.abs(job.timeToSet - server.getDeviceTime()) < 2000);
			assertEquals(-120000, job.diffLong);
		}
	}
}
