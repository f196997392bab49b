/*
 * Runs as its own thread after the load profile. run walks a chain of five readers, each started
 * by read and awaited up to 30 s, and goes on only while the device reports the change code
 * expected for that reader. A DeviceState record is written only when all five succeed. In every
 * case finish removes the listener and calls ready exactly once. dataChanged and read share
 * expected and seen under the object lock.
 */
package torronex.job.MSL;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.Reader.MSLDateReader;
import torronex.Device.MSL.Reader.MSLFirstPeriodReader;
import torronex.Device.MSL.Reader.MSLIdentifierReader;
import torronex.Device.MSL.Reader.MSLLastPeriodReader;
import torronex.Device.MSL.Reader.MSLVersionNrReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceState;

/**
 * Reads the state of an MSL after its load profile, one read after the other: version,
 * identifier, first and last period and last the device time (which MSLJob compares with its own
 * clock afterwards), stores them as a DeviceState record and tells the job it is ready. It never
 * writes the device time itself.
 */
public class MSLSubJob extends Thread implements WriteListener, ErrorListener, DataChangeListener
{
	BasicJob job = null;
	MSLDevice mslDevice = null;
	Device device = null;
	String serialNr = null;
	String versionNr = null;
	long deviceTime = 0;
	long firstPeriod = 0;
	long lastPeriod = 0;
	boolean finished = false;
	/**
	 * expected and seen are guarded by this object's lock; seen turns true when an event with the
	 * expected code arrives.
	 */
	int expected = 0;
	boolean seen = false;

	public MSLSubJob(MSLJob mslJob)
	{
		this(mslJob, mslJob.getMSLDevice());
	}

	protected MSLSubJob(BasicJob job, MSLDevice mslDevice)
	{
		super("MSLSubJob_" + mslDevice.getName());
		this.job = job;
		this.mslDevice = mslDevice;
		try
		{
			// When the record cannot be fetched, device stays null and store writes nothing, but
			// the reads still run.
			device = job.getDBDevice().getDBDevice();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Registered here and removed in finish(); every end of the read chain reaches finish().
		mslDevice.addChangeListener(this);
	}

	public void run()
	{
		// One read after the other, each ended before the next starts.
		try
		{
			// Expected codes: 15 version, 22 identifier, 12 first period, 13 last period, 11 date.
			// A missing code stops the chain at that step.
			if(read(new MSLVersionNrReader(mslDevice), 15))
			{
				// Appending "" turns the version number into text for the record.
				versionNr = mslDevice.getVersionNr() + "";
				if(read(new MSLIdentifierReader(mslDevice), 22))
				{
					serialNr = mslDevice.getIdentifier();
					if(read(new MSLFirstPeriodReader(mslDevice), 12))
					{
						firstPeriod = mslDevice.getFirstPeriod();
						if(read(new MSLLastPeriodReader(mslDevice), 13))
						{
							lastPeriod = mslDevice.getLastPeriod();
							if(read(new MSLDateReader(mslDevice), 11))
							{
								deviceTime = mslDevice.getTime();
								store();
							}
						}
					}
				}
			}
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			finish();
		}
	}

	/** Runs the reader to its end; true if the device reported the expected change code. */
	boolean read(BasicReader reader, int code) throws InterruptedException
	{
		synchronized(this)
		{
			// The code and flag are set before the reader starts, so this reader's event cannot be
			// missed and a stale one is not counted.
			expected = code;
			seen = false;
		}
		BasicReader.startReader(this, this, reader);
		// Waits at most 30 s; a reader still running then is stopped and counts as failed unless
		// its code has already arrived.
		reader.join(30000);
		if(reader.isAlive()) reader.stopIt();
		synchronized(this)
		{
			// A failure is only written as "Error" to the job's log; run decides to stop the
			// chain.
			if(!seen) write(this, "Error");
			return seen;
		}
	}

	/** Tells the job that the sub job is done. */
	protected void ready()
	{
		((MSLJob)job).subJobReady();
	}

	synchronized void finish()
	{
		// The finished flag makes any second call do nothing, so ready is never sent twice.
		if(finished) return;
		finished = true;
		mslDevice.removeChangeListener(this);
		ready();
	}

	public synchronized void dataChanged(Object source, int type)
	{
		// Any source counts; only the code is compared with the one of the running read.
		if(type == expected) seen = true;
	}

	public void store()
	{
		if(device == null) return;
		try
		{
			DeviceState deviceState = device.createDeviceState();
			deviceState.setName(mslDevice.getName());
			deviceState.setDescription(mslDevice.getTelephone());
			deviceState.setDeviceTime(deviceTime);
			deviceState.setSerialNr(serialNr);
			deviceState.setVersionNr(versionNr);
			deviceState.setFirstPeriod(firstPeriod);
			deviceState.setLastPeriod(lastPeriod);
			// The message and WEA sums are always stored as 0.
			deviceState.setSumMessage(0);
			deviceState.setSumWEA(0);
			deviceState.store();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void write(Object source, String text)
	{
		// Trace and error text go to the owning job's log.
		job.write(source, text);
	}

	public void writeError(Object source, int info, String text)
	{
		job.writeError(source, info, text);
	}
}
