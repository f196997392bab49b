/*
 * Keeps a list of scheduled special jobs, loaded from specialjob.ini in the working directory, and
 * runs them on a background thread. One shared instance comes from getDefault, and its constructor
 * reads the file if it exists. run then wakes every 60 seconds and executes each job whose toStart
 * reports it is due, working on a copy of the list taken under the instance lock. addOrChange and
 * remove(BasicDevice,int) edit the list under that same lock and rewrite the file through save.
 */
package torronex.job.Special;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.U1600.U1600Device;
import torronex.Tools.MyTokenizer;
import torronex.Tools.Toolbox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;

public class SpecialJobMain extends Thread {
	boolean active = true;
	static SpecialJobMain specialJobMain = null;
	ArrayList<SpecialJob> list = new ArrayList<SpecialJob>();
	File file = new File("specialjob.ini");
	
	public SpecialJobMain() {
		if (file.exists())
			try {
				init();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	public static SpecialJobMain getDefault() {
		if (specialJobMain == null)
			specialJobMain = new SpecialJobMain();
		return specialJobMain;
	}
	
	@Override
	public void run() {
		try {
			// The empty check happens once, so if nothing was loaded the thread ends at once and
			// jobs added later are not run by it.
			if (list.size() == 0)
				active = false;
			while (active) {
				for (SpecialJob job:snapshot()) {
					if (job.toStart()) {
						// The start time is recorded before execute, so it marks when the run
						// began, not when it finished.
						job.setLastStart(System.currentTimeMillis());
						job.execute();
						// The try count is reset only when execute left no error text; on failure
						// it is left as it is here.
						if (job.getErrorText() == null) {
							job.setTryCount(0);
						}
					}
				}
				// A pass happens once a minute, so due times are checked at minute granularity.
				this.sleep(60000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void stopIt() {
		active = false;
	}
	/**
	 * Iterating a copy lets run loop over the jobs while addOrChange and remove change the live
	 * list under the same lock.
	 */
	private synchronized ArrayList<SpecialJob> snapshot() {
		return new ArrayList<SpecialJob>(list);
	}
	
	public void init() throws Exception {
		System.setProperty("file.encoding", "ISO-8859-15");
		String line = null;
		Charset charSet = Toolbox.getDefaultCharset();
		FileInputStream fileIn = new FileInputStream(file);
		InputStreamReader inputReader = new InputStreamReader(fileIn, charSet);
		BufferedReader reader = new BufferedReader(inputReader);
		MyTokenizer tokenizer = null;
		int type=0;
		long id=0;
		int period=0;
		int day = 0;
		int hour = 0;
		int minute = 0;
		long laststart = 0;
		SpecialJob specialJob = null;
		ISpecialJob iSpecialJob = null;

		// line format: type;id;period;day;hour;minute;laststart
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			// A separator at a position above zero skips blank lines and lines starting with ';'.
			if (line.indexOf(";")>0) {
				tokenizer = new MyTokenizer(line);
				type = tokenizer.getInt(0);
				id = tokenizer.getLong(1);
				period = tokenizer.getInt(2);
				day = tokenizer.getInt(3);
				hour = tokenizer.getInt(4);
				minute = tokenizer.getInt(5);
				laststart = tokenizer.getLong(6);
				// A line resolves only if its type is 1 and a device with that id exists, for
				// example "1;42;..." needs device 42. Unresolved lines are dropped, so the next
				// save leaves them out.
				iSpecialJob = findJob(type, id);
				if (iSpecialJob != null) {
					specialJob = new SpecialJob(iSpecialJob, period, day, hour, minute, laststart);
					list.add(specialJob);
				}
			}
		}
		inputReader.close();
		reader.close();
	}
	/**
	 * Writes the fields in the same order init reads them, one CRLF-terminated line per job,
	 * replacing the whole file.
	 */
	public void save() throws Exception {
		Charset charSet = Charset.forName("ISO-8859-1");
		CharsetEncoder encoder = charSet.newEncoder();
		FileOutputStream fileOut = new FileOutputStream(file);
		OutputStreamWriter writer = new OutputStreamWriter(fileOut, encoder);

		for (SpecialJob j:list) {
			writer.write(j.getJobObject().getSpecialJobType()+
					";"+j.getJobObject().getJobObjectID()+
					";"+j.getPeriod()+
					";"+j.getDay()+
					";"+j.getHour()+
					";"+j.getMinute()+
					";"+j.getLastStart()+
					"\r\n");
		}
		writer.close();
	}
	/**
	 * Only job type 1 on a U1600Device is handled; any other combination is ignored without error.
	 */
	public void addOrChange(BasicDevice basicDevice, int jobType, int period, int day, int hour, int minute) {
		ISpecialJob iSpecialJob = null;
		// job type 1: U1600 command job
		if ((basicDevice instanceof U1600Device) && (jobType == 1)) {
			iSpecialJob = new U1600CommandJob((U1600Device)basicDevice);
			this.addOrChange(iSpecialJob, period, day, hour, minute);
		}
	}
	public synchronized void addOrChange(ISpecialJob iSpecialJob, int period, int day, int hour, int minute) {
		boolean ok = true;
		SpecialJob specialJob = null;
		for (SpecialJob j:list) {
			// A job is identified by its object id plus its type. The first match is updated in
			// place, its next start is recomputed and the file is saved.
			if ((j.getJobObject().getJobObjectID() == iSpecialJob.getJobObjectID()) && (j.getJobObject().getSpecialJobType() == iSpecialJob.getSpecialJobType())) {
				j.setPeriod(period);
				j.setDay(day);
				j.setHour(hour);
				j.setMinute(minute);
				j.calcNextStartTime();
				try {
					Debug.println("save");
					save();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ok = false;
				break; 
			}
		}
		if (ok) {
			// New entries start with a last start of 0.
			specialJob = new SpecialJob(iSpecialJob, period, day, hour, minute, 0);
			list.add(specialJob);
			try {
				save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public synchronized void remove(BasicDevice basicDevice, int jobType) {
		SpecialJob specialJob = null;
		for (SpecialJob j:list) {
			// Matches the device id against the job object id. If nothing matches, remove(null)
			// leaves the list as it is but the file is still rewritten.
			if ((j.getJobObject().getJobObjectID() == basicDevice.getDeviceID()) && (j.getJobObject().getSpecialJobType() == jobType)) {
				specialJob = j; 
				break;
			}
		}
		list.remove(specialJob);
		try {
			Debug.println("save");
			save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public SpecialJob get(BasicDevice basicDevice, int jobType) {
		SpecialJob specialJob = null;
		for (SpecialJob j:list) {
			if ((j.getJobObject().getJobObjectID() == basicDevice.getDeviceID()) && (j.getJobObject().getSpecialJobType() == jobType)) {
				specialJob = j; 
				break;
			}
		}
		return specialJob;
	}
	/**
	 * Unlike the other remove, this one does not save, so the file keeps the entry until the next
	 * save.
	 */
	public synchronized void remove(ISpecialJob iSpecialJob) {
		SpecialJob specialJob = null;
		for (SpecialJob j:list) {
			if ((j.getJobObject().getJobObjectID() == iSpecialJob.getJobObjectID()) && (j.getJobObject().getSpecialJobType() == iSpecialJob.getSpecialJobType())) {
				specialJob = j; 
				break;
			}
		}
		list.remove(specialJob);
	}
	private ISpecialJob findJob(int type, long id) {
		ISpecialJob iSpecialJob = null;
		if (type == 1) {
			// find may return any BasicDevice with that id; the cast assumes a type-1 id belongs
			// to a U1600Device.
			U1600Device d = (U1600Device)find(id);
			if (d != null) {
				iSpecialJob = new U1600CommandJob(d);
			}
		}
		
		return iSpecialJob;
	}
	protected BasicDevice find(long id) {
		BasicDevice ret = null;
		
		for (BasicDevice d:BasicDevice.list()) {
			if (d.getDeviceID() == id) {
				ret = d;
				break;
			}
		}
		return ret;
	}
	
	public static void main(String[] args) {
		getDefault().start();
		try {
			// Runs the scheduler for 1,000,000 ms, about 16.7 minutes, then ends the process.
			Thread.currentThread().sleep(1000000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
}
