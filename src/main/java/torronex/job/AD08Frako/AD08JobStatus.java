/*
 * Plain value holder with package-visible fields, so the jobs of this package update it in place
 * between runs.
 */
package torronex.job.AD08Frako;

/**
 * What the AD08 Frako jobs of one device share between runs: the number of jobs since the last
 * channel check and the period the channels were last checked with.
 */
public class AD08JobStatus {
	int jobCount = 0;
	int lastPeriod = 0;

	public AD08JobStatus(int jobCount, int lastPeriod) {
		this.jobCount = jobCount;
		this.lastPeriod = lastPeriod;
	}
}
