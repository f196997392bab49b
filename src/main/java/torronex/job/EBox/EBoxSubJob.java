/*
 * Reuses the MSL state-reading chain for an E-Box and sends the completion callback to EBoxJob
 * instead of MSLJob.
 */
package torronex.job.EBox;

import torronex.job.MSL.MSLSubJob;

/**
 * Reads the state of an E-Box after its load profile (the chain of MSLSubJob) and tells the
 * EBoxJob when it is done.
 */
public class EBoxSubJob extends MSLSubJob
{
	EBoxJob eBoxJob = null;

	public EBoxSubJob(EBoxJob eBoxJob)
	{
		super(eBoxJob, eBoxJob.getEBoxDevice());
		this.eBoxJob = eBoxJob;
	}

	@Override
	protected void ready()
	{
		eBoxJob.subJobReady();
	}
}
