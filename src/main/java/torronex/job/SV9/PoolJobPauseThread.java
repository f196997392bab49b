/*
 * Pauses polling of a port for one interval and then lets it resume by calling
 * setTemporaryStoped(false) on the PollJob. If stopIt is called first, or the thread is
 * interrupted, polling is not resumed here.
 */
package torronex.job.SV9;

/**
 * Haelt das Pollen eines Ports fuer die Dauer eines Intervalls an (waehrend ein Relais- oder
 * Quellgruppen-Job den Port braucht) und gibt es danach wieder frei.
 */
public class PoolJobPauseThread extends Thread {
	PollJob pollJob = null;
	long intervall = 0;
	boolean active = true;

	public PoolJobPauseThread(PollJob pollJob, long intervall) {
		super("PoolJobPauseThread");
		this.pollJob = pollJob;
		this.intervall = intervall;
	}

	public void run() {
		long end = System.currentTimeMillis() + intervall;
		try {
			while (active && System.currentTimeMillis() < end) {
				// Sleeps at most 100 ms at a time so stopIt takes effect quickly. The lower bound
				// of 1 keeps the sleep time from reaching zero or below near the end.
				sleep(Math.min(100, Math.max(1, end - System.currentTimeMillis())));
			}
			if (active)
				pollJob.setTemporaryStoped(false);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// Set in every case, so isActive reports false once the thread has finished.
			active = false;
		}
	}

	public void stopIt() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}
}
