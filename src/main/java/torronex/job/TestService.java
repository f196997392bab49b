/*
 * Starts the watchdog job directly from main, without the service wrapper, after the same debug,
 * service-mode and log folder setup as MainService. No time sync job is created here, so stop has
 * nothing to end and returns exitCode.
 */
package torronex.job;

import torronex.Debug;
import torronex.Main;
import torronex.Tools.Toolbox;
import torronex.job.SyncTime.SyncTimeJob;

import java.io.File;

public class TestService {
	SyncTimeJob syncTimeJob = null;

	private TestService() {
	}

	public static void main(String args[]) {
		System.out.println("TestService");
		Debug.init();
		Main.setService(true);
		try {
			File logFolder = new File(Toolbox.getWorkPath() + File.separator
					+ "log");
			if (!logFolder.exists()) {
				logFolder.mkdir();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		System.out.println("TestService start");

		JobMainWatchDog m_app = new JobMainWatchDog();
		try {
			m_app.startService();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public int stop(int exitCode) {
		// Stopp im Hintergrund
		if (syncTimeJob != null) {
			syncTimeJob.stopIt();
		}
		return exitCode;
	}

}
