package torronex.job.EABox;

import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.Reader.EABoxMeterCountReader;
import torronex.PortControl;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;

import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;

import java.io.File;

/**
 * A job to monitor the meter counts of an EABox.
 */
public class EABoxMonitorJob extends BasicJob implements WriteListener, ErrorListener, DataChangeListener {
	DBEABoxDevice device = null;
	String errorLogText = null;
	boolean lpIsReceived = false;
	int[] values = new int[8];
	/**
	 * Five minutes: 60*5*1000 = 300000 ms, the time the timer thread waits before setting ready.
	 */
	long maxTime = 60*5*1000;
	long lastSave = 0;
	boolean ready = false;

	public EABoxMonitorJob(DBEABoxDevice device) {
		super(device);
		this.device = device;
		// marks the job as ready after maxTime has passed
		Thread t = new Thread("EABoxMonitorJob") { 
			public void run() {
			    try {
					sleep(maxTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			    ready = true;
			}
		}; 
		t.start();
	}

	public String getJobTypeName() {
		return "EABoxMonitorJob";
	}

	/**
	 * Execute the job. If job is not performable, the job is canceled.
	 * This job reads the meter counts until it is ready.
	 * @throws Exception 
	 */
	public void execute() throws Exception {
		boolean isClosed = false;
		ready = false;
		try {
			boolean wasOK = true;
			errorLogText = "";
			this.device.getEABoxDevice().addChangeListener(this);
			try	{
				errorLogText = "";
				// readLP starts only the first read; each type 20 notification in dataChanged
				// starts the next, so reads chain until ready is set.
				readLP();
				// Polls ready once per second, for at most maxTime from the start of this run.
				long start = System.currentTimeMillis();
				while (!ready && System.currentTimeMillis() - start < maxTime)
				  Thread.sleep(1000);
				ready = true;
			} catch (Exception ex) {
				throw ex;
			} finally {
				// Closing in this finally releases the device even when reading throws; isClosed
				// keeps the outer finally from closing a second time.
				this.device.getEABoxDevice().close(this);
				isClosed = true;
			}
			if (!wasOK) {
				throw new JobException(errorLogText);
			}
		} finally {
			if (!isClosed)
				this.device.getEABoxDevice().close(this);
		}

	}
	
	/**
	 * Start reading the meter counts from the EABox.
	 * 
	 * @throws Exception
	 */
	public void readLP() throws Exception {
		EABoxMeterCountReader reader = new EABoxMeterCountReader(this.device.getEABoxDevice());
		BasicReader.startReader(this, this, reader);
	}

	public void checkValues() {
		values = device.getEABoxDevice().getMeterCount(); 
		for (int i=0;i < values.length;i++)
			Debug.println("v:"+ values[i]);			
		// Saves at most once per 60000 ms. lastSave starts at 0, so the first checkValues saves at
		// once; lastSave moves on even when save throws, so a failed save waits a minute.
		if ((System.currentTimeMillis() - lastSave) > 60000) {
			try {
				save();
			} catch (Exception ex)
			{ ex.printStackTrace();}
			lastSave = System.currentTimeMillis();
		}
	}
	/**
	 * Store the current meter counts.
	 * @throws Exception
	 */
	public void save() throws Exception {
		// Going through write also appends "SAVE" to errorLogText.
		write(this, "SAVE");
		DataPackage dataPackage = DataPackage.create(device.getDBDevice());
		dataPackage.setPeriod(0);
		DataPackageRow row = null;
		row =  dataPackage.createRow(System.currentTimeMillis());
		// The row always takes exactly eight counts; an array from getMeterCount shorter than
		// eight throws here.
		for (int i=0;i < 8;i++)
			row.add(values[i]);
		device.getDBDevice().getDBFactory().storeDataPackage(dataPackage);
	}

	/**
	 * Interface DataChangeListener.
	 * On notification type 20, checks the values and starts the next read.
	 * @param type int notification type
	 * @see DataChangeListener
	 */
	public void dataChanged(Object source, int type) {
		// Other types, and any notification after ready, are ignored, so no new read starts once
		// the time is up.
		if (type == 20 && !ready) {
			checkValues();
			try {
				readLP();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public File getFile()  {
		return this.device.getEABoxDevice().getRawDataFile();
	}
	/**
	 * Interface WriteListener. This is the message notification if communication with meter.
	 * @param data String data 
	 */
	public void write(Object source, String data) {
		if (source instanceof PortControl)
			super.write(source,data); // write direct after receiving, but add to error log
		else 
			super.write(source,data);
		errorLogText += data;
	}

	/**
	 * Interface ErrorListener. Notification about an error.
	 * @param type int error type, text String additional error info.
	 */
	public void writeError(Object source, int type, String text) {
		super.writeError(source, type, text);
		errorLogText += text; 
	}

	/**
	 * Reset job. Reset received flags.
	 */
	public void reset() {
		for (int i=0;i < values.length;i++)
			values[i] = 0;
		errorLogText = null;
		lpIsReceived = false;
	}

	
	/** maximum job time. Is overwritten. */
	public long getMaxTime() { return 30*60*1000; }

	public void removeListener() {
		device.getEABoxDevice().removeChangeListener(this);		
	}
}
