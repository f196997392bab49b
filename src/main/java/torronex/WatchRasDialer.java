/*
 * Watches a RasDialer on its own thread: it checks once a second for up to 200 seconds whether a
 * connection is up, and if not, reloads the default dialer and runs rasdial with /DISCONNECT
 * through exec. stopIt ends the wait early and also stops the reading loops in exec.
 */
package torronex;

import java.io.IOException;
import java.io.InputStream;

public class WatchRasDialer extends Thread {

	RasDialer rasDialer = null;
	String rasName = "";

	public WatchRasDialer(RasDialer rasDialer) {
		this.rasDialer = rasDialer;
	}

	boolean active = true;

	public void run() {
		long endTime = System.currentTimeMillis() + 200000;
		// An interrupt only shortens one sleep; the loop keeps waiting until connected, stopped or
		// past the deadline.
		while (active && !rasDialer.isConnected() && System.currentTimeMillis() < endTime) {
			try {
				sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		if (!rasDialer.isConnected() && rasName != null) {
			try {
				RasDialer.reloadDefault();
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void close() throws Exception {
		// The name is taken from rasDialer at call time, not from the rasName field.
		String rasName = rasDialer.getRasName();

		Debug.p("Watch: rasdial " + rasName + " /DISCONNECT");

		String answer = exec("rasdial " + rasName + " /DISCONNECT");

		Debug.p("answer: " + answer);
	}

	public void stopIt() {
		active = false;
	}

	/**
	 * Starts the command without reading its output, then blocks this thread for 20 seconds.
	 */
	public void execAlt(String cmd) throws IOException {

		Runtime myRuntime = Runtime.getRuntime();

		Debug.p(cmd);

		myRuntime.exec(cmd);

		try {
			sleep(20000);
		} catch (InterruptedException e) {
		}

	}

	public String exec(String cmd) throws IOException {
		String answer = "";

		InputStream inputStream = null;

		InputStream errorStream = null;

		Runtime myRuntime = Runtime.getRuntime();

		Debug.p(cmd);

		// stderr is merged into stdout, so a command that writes much to one stream cannot block
		// while the other one is read.
		Process p = new ProcessBuilder(cmd.trim().split("\\s+")).redirectErrorStream(true).start();

		// Because of the redirection this stream is empty: available is 0 and read returns -1, so
		// all output arrives on inputStream.
		errorStream = p.getErrorStream();

		inputStream = p.getInputStream();
		int BUFFER = 4096;
		int x = 0;
		int y = 0;
		byte[] eData = new byte[BUFFER];
		byte[] tData = new byte[BUFFER];
		int count = 0;
		int inCount = 0;
		int errCount = 0;
		// hoechstens 20 Versuche auf eine Ausgabe warten
		while (active && count < 20 && errCount == 0 && inCount == 0) {
			// With at most 20 polls of 500 ms, the first output is awaited for about 10 seconds.
			inCount = inputStream.available();
			errCount = errorStream.available();
			count++;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}

		if (errCount > 0 || inCount > 0) {
			// The loop ends only when the process closes its output, and answer keeps just the
			// most recently read chunk rather than the whole output.
			while (active && ((x = errorStream.read(eData, 0, BUFFER)) > -1 || (y = inputStream.read(tData, 0, BUFFER)) > -1)) {
				if (x > 0) {
					answer = new String(eData, 0, x);
				}

				if (y > 0) {
					answer = new String(tData, 0, y);
				}

			}
			Debug.p(cmd + " OK");
		} else {
			answer = "error: no answer";
			Debug.p(cmd + "ERROR NO ANSWER");
		}

		return answer;

	}
}
