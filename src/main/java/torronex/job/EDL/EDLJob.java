/*
 * Runs one read of an EDL logger and stores what came back. execute registers the job as listener.
 * readLP then asks the device for the period range and waits up to getWaitTime seconds for the
 * received or failed signal. Finally save copies the rows into a data package. initTime computes
 * the range when none was given; reset clears it so the next run computes it again. mslData is
 * cleared after every run, stored or not.
 */
package torronex.job.EDL;

import torronex.DataRow;
import torronex.Debug;
import torronex.Device.EDL.EDLDevice;
import torronex.Device.EDL.Reader.EDLPeriodReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;

import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;
import frontoffice.Database.DBException;

import java.util.Calendar;

/**
 * Service job of an EDL data logger: reads the periods since the last stored time stamp (or the
 * requested range) and stores them in the database.
 */
public class EDLJob extends BasicJob implements WriteListener, ErrorListener, DataChangeListener
{
	/** 9,999,999,000 ms, about 115.7 days. */
	public static final long MAXDIF = 9999999000L;

	DBEDLDevice device = null;
	EDLDevice edlDevice = null;
	long from = 0;
	long till = 0;
	/**
	 * Set by the device's change events and polled by readLP's wait loop.
	 */
	boolean lpIsReceived = false;
	boolean readPeriodFailed = false;
	String errorLogText = null;

	public EDLJob(DBEDLDevice device)
	{
		super(device);
		this.device = device;
		this.edlDevice = device.getEDLDevice();
	}

	public EDLJob(DBEDLDevice device, long from, long till)
	{
		this(device);
		this.from = from;
		this.till = till;
	}

	public String getJobTypeName()
	{
		return "EDLJob";
	}

	public EDLDevice getEDLDevice()
	{
		return edlDevice;
	}

	public void execute() throws Exception
	{
		lpIsReceived = false;
		readPeriodFailed = false;
		errorLogText = "";
		edlDevice.setWriteListener(this);
		edlDevice.setErrorListener(this);
		edlDevice.addChangeListener(this);
		// The finally makes notifyReadReady run whether readLP returns or throws; a thrown
		// JobException still propagates and skips save.
		try
		{
			readLP();
		}
		finally
		{
			notifyReadReady();
		}
		try
		{
			if(edlDevice.mslData().size() > 0) save();
		}
		finally
		{
			// Clearing in finally drops the read rows even when storing fails, so the next run
			// starts empty.
			edlDevice.mslData().clear();
		}
	}

	public void readLP() throws Exception
	{
		// Both zero means no range was given or reset() cleared it; the range then runs up to now.
		if(from == 0 && till == 0) initTime();
		Debug.p(edlDevice.getName() + "> from:" + Toolbox.getTimeString(from) + " till:" + Toolbox.getTimeString(till));
		edlDevice.readLP(this, this, from, till);
		int i = 0;
		int waitTime = getWaitTime();
		// Waits in 1 s steps, so getWaitTime 200 allows at most 200 s; a failure report from the
		// period reader cuts the wait short.
		while(!lpIsReceived && i++ < waitTime && !readPeriodFailed)
		{
			Thread.sleep(1000);
		}
		// A failure signal also ends up here as a time-out, with the last error text appended.
		if(!lpIsReceived)
		{
			throw new JobException("Timeout: " + waitTime + "\r\n" + edlDevice.getName() + " Tel.:" + edlDevice.getTelephone()
					+ " " + errorLogText);
		}
	}

	public int getWaitTime()
	{
		return 200;
	}

	/** From the last stored time stamp (at most MAXDIF back, else 10 days) or yesterday, till now. */
	public void initTime() throws Exception
	{
		// till is now cut to the full minute: 10:17:43.250 becomes 10:17:00.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		till = c.getTimeInMillis();
		long deviceLastTime = device.getDBDevice().getLastTimeStamp();
		// Stamps up to 10000 ms count as nothing stored. A last stamp 3 days old resumes there;
		// one 200 days old exceeds MAXDIF and restarts 10 days back at midnight; with none,
		// reading starts at yesterday midnight.
		if(deviceLastTime > 10000L && System.currentTimeMillis() - deviceLastTime <= MAXDIF)
		{
			from = deviceLastTime;
		}
		else
		{
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.add(Calendar.DAY_OF_YEAR, deviceLastTime > 10000L ? -10 : -1);
			from = c.getTimeInMillis();
		}
	}

	public void save() throws Exception
	{
		write(this, "SAVE");
		DataPackage dataPackage = DataPackage.create(device.getDBDevice());
		// Only rows between from and till are stored; each value of a row becomes one column, in
		// order.
		for(DataRow r : edlDevice.mslData(from, till))
		{
			DataPackageRow row = dataPackage.createRow(r.getTime());
			for(int i = 0; i < r.size(); i++)
			{
				row.add(r.getDouble(i));
			}
		}
		// Rows stored already raise UNIQUE after the new rows are stored; they are dropped.
		try { device.getDBDevice().getDBFactory().storeDataPackage(dataPackage); }
		catch(DBException ex) { if(ex.getID() != DBException.UNIQUE) throw ex; }
	}

	public void dataChanged(Object source, int type)
	{
		// Code 9999 counts as failure only when it comes from the period reader; code 10 from any
		// source counts as received.
		if(source instanceof EDLPeriodReader && type == 9999) readPeriodFailed = true;
		else if(type == 10) lpIsReceived = true;
	}

	public void write(Object source, String text)
	{
		super.write(source, text);
	}

	public void writeError(Object source, int type, String text)
	{
		// Only the last error text is kept; it is appended to a time-out message.
		errorLogText = text;
		super.writeError(source, type, text);
	}

	/**
	 * readPeriodFailed is not cleared here; execute resets it at the start of each run.
	 */
	public void reset()
	{
		from = 0;
		till = 0;
		errorLogText = null;
		lpIsReceived = false;
	}

	public void removeListener()
	{
		edlDevice.removeChangeListener(this);
	}

	public long getMaxTime()
	{
		// 1800000 ms is 30 minutes.
		return 1800000L;
	}
}
