/*
 * Contract of a scheduled job: SpecialJob calls execute and counts the run as failed when
 * getErrorText then returns non-null.
 */
package torronex.job.Special;

/**
 * A job SpecialJobMain runs on its own schedule (specialjob.ini): type 1 is the U1600 command job.
 */
public interface ISpecialJob
{
	/** the job type written into specialjob.ini */
	public int getSpecialJobType();

	/** the id of the object the job works on (the device ID) */
	public long getJobObjectID();

	public void execute();

	/** null after a clean run */
	public String getErrorText();
}
