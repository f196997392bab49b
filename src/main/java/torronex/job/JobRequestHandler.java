/*
 * Picks the next pending job request from the database and turns it into a JobStarterThread that
 * the caller then starts. Each call to getNextJob increments a call counter. On the first call and
 * every 100th, it also expires requests older than five hours and deletes those older than a day,
 * retrying the delete with a reloaded factory. It then walks the requests from jobRequests(1, 1),
 * builds a device-specific job through getJob, and returns the first one whose device is active.
 */
package torronex.job;

import torronex.job.ABB.ABBJob;
import torronex.job.ABB.DBABBDevice;
import torronex.job.AD08.AD08Job;
import torronex.job.AD08.DBAD08Device;
import torronex.job.AD08Frako.AD08FrakoJob;
import torronex.job.AD08Frako.DBAD08FrakoDevice;
import torronex.job.BacNet.BacNetJob;
import torronex.job.BacNet.DBBacNetDevice;
import torronex.job.EABox.DBEABoxDevice;
import torronex.job.EABox.EABoxJob;
import torronex.job.EABox2.DBEABox2Device;
import torronex.job.EABox2.EABox2Job;
import torronex.job.EBox.DBEBoxDevice;
import torronex.job.EBox.EBoxJob;
import torronex.job.EDL.DBEDLDevice;
import torronex.job.EDL.EDLJob;
import torronex.job.EHZ.DBEHZDevice;
import torronex.job.EHZ.EHZJob;
import torronex.job.ILon.DBILonDevice;
import torronex.job.ILon.ILonJob;
import torronex.job.MBus.DBMBusDevice;
import torronex.job.MBus.MBusJob;
import torronex.job.MBusCynox.DBMBusCynoxDevice;
import torronex.job.MBusCynox.MBusCynoxJob;
import torronex.job.MSL.DBMSLDevice;
import torronex.job.MSL.MSLJob;
import torronex.job.MSL2.DBMSL2Device;
import torronex.job.MSL2.MSL2Job;
import torronex.job.MSL3.DBMSL3Device;
import torronex.job.MSL3.MSL3Job;
import torronex.job.ModBus.DBModBusDevice;
import torronex.job.ModBus.ModBusJob;
import torronex.job.OPC.DBOPCDevice;
import torronex.job.OPC.OPCJob;
import torronex.job.OptoLog.DBOptoLogDevice;
import torronex.job.OptoLog.OptoLogJob;
import torronex.job.SML.DBSMLDevice;
import torronex.job.SML.SMLJob;
import torronex.job.SV9.DBSV9Device;
import torronex.job.SV9.SV9Job;
import torronex.job.U1600.DBU1600Device;
import torronex.job.U1600.U1600Job;
import torronex.job.Vida.DBVidaDevice;
import torronex.job.Vida.VidaJob;
import torronex.job.Vida84.DBVida84Device;
import torronex.job.Vida84.Vida84Job;

import frontoffice.Database.DBCallCenter;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Service.JobRequest;

import java.util.Calendar;

public class JobRequestHandler {
	/**
	 * Replaced by DBCallCenter.reload() when a purge fails, so later calls use the reloaded
	 * factory.
	 */
	DBFactory factory = null;
	/**
	 * Counts calls to getNextJob and drives the every-100th-call cleanup.
	 */
	int count = 0;

	public JobRequestHandler(DBFactory factory) {
		this.factory = factory;
	}

	/**
	 * Returns null when no request qualifies or when an exception escapes the body, because the
	 * outer catch only prints it. At most one request becomes a thread per call, and that thread
	 * is not started here.
	 */
	public JobStarterThread getNextJob() {
		count++;
		JobStarterThread jobStarterThread = null;
		// The expiry cut-off is 5 * 3600 * 1000 = 18,000,000 ms, five hours before now.
		long minTime = System.currentTimeMillis() - 5 * 3600 * 1000;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// The deletion cut-off is the same time of day one calendar day earlier.
		c.add(Calendar.DAY_OF_YEAR, -1);
		long delTime = c.getTimeInMillis();
		DBObjectList<JobRequest> delList = new DBObjectList<JobRequest>();
		try {

			// on the first call and every 100th call: expire stale requests and purge old ones
			if (count == 1 || count % 100 == 0) {
				// Requests past the five-hour cut-off get status 4, and those older than a day are
				// also queued for deletion.
				for (JobRequest jobRequest : factory.jobRequests(1, 2)) {
					if (jobRequest.getTimeStamp() < minTime) {
						jobRequest.setStatus(4);
						jobRequest.store();
					}
					if (jobRequest.getTimeStamp() < delTime) {
						delList.add(jobRequest);
					}
				}
				// The no-argument listing also contributes every request older than a day to the
				// deletion list.
				for (JobRequest jobRequest : factory.jobRequests()) {
					if (jobRequest.getTimeStamp() < delTime) {
						delList.add(jobRequest);
					}
				}
				int x = 0;
				boolean ok = false;
				// Allows up to three delete attempts. If the reload after the first failure leaves
				// the factory null or invalid, only a stack trace is dumped. If the same happens
				// on the second or third failure, the process exits. Trace: failure at x = 1 with
				// a bad reload, retry; failure at x = 2 with a bad reload, System.exit(0).
				while (x++ < 3 && !ok) {
					try {
						delList.removeAll();
						ok = true;
					} catch (Exception e) {
						e.printStackTrace();
						try {
							factory = DBCallCenter.reload();
							if (factory == null || !factory.isValid()) {
								Thread.dumpStack();
								if (x > 1) {
									System.exit(0);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
			DBObjectList<JobRequest> list = factory.jobRequests(1, 1);
			for (JobRequest jobRequest : list) {

				// Stale requests are closed with status 4 and skipped rather than started.
				if (jobRequest.getTimeStamp() < minTime) {
					jobRequest.setStatus(4);
					jobRequest.store();
					continue;
				} else {
					BasicJob basicJob = getJob(jobRequest);
					// A null job means either no device record or an unsupported device type. In
					// that case, as with an inactive device, the request is stored with status 4
					// and the loop tries the next one.
					if (basicJob != null && basicJob.getDevice().isActive()) {
						jobStarterThread = new JobStarterThread(basicJob);
						// Linking the request lets the thread store its later statuses.
						jobStarterThread.setJobRequest(jobRequest);
						return jobStarterThread;
					} else {
						jobRequest.setStatus(4);
						jobRequest.store();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobStarterThread;
	}

	/**
	 * Builds the job that matches the concrete class of the device from JobControl.getDBDevice,
	 * using the request's time window. Returns null for an unknown device or an unmatched class.
	 */
	private BasicJob getJob(JobRequest jobRequest) throws Exception {
		BasicJob job = null;
		long from = jobRequest.getFromTime();
		long till = jobRequest.getTillTime();
		// An inverted window is replaced by one ending now plus 15 minutes (900,000 ms), and from
		// is kept as requested.
		if (from > till) {
			till = System.currentTimeMillis() + 15 * 60 * 1000;
		}
		DBDevice dbDevice = JobControl.getDBDevice(jobRequest.getDevice().getid());
		if (dbDevice != null) {
			// The first matching instanceof wins, so a device class that extends another must be
			// tested before its parent.
			if (dbDevice instanceof DBABBDevice) {
				job = new ABBJob((DBABBDevice) dbDevice, from, till);
			} else if (dbDevice instanceof DBEHZDevice) {
				job = new EHZJob((DBEHZDevice) dbDevice, from, till);
			} else if (dbDevice instanceof DBSMLDevice) {
				job = new SMLJob((DBSMLDevice) dbDevice, from, till);
			} else if (dbDevice instanceof DBEABoxDevice) {
				job = new EABoxJob((DBEABoxDevice) dbDevice, from, till);
			} else if (dbDevice instanceof DBOptoLogDevice) {
				job = new OptoLogJob((DBOptoLogDevice) dbDevice, from, till);
			} else if (dbDevice instanceof DBMSLDevice) {
				job = new MSLJob((DBMSLDevice) dbDevice, from, till);
			} else if (dbDevice instanceof DBMSL2Device) {
				job = new MSL2Job((DBMSL2Device) dbDevice, from, till);
			} else if (dbDevice instanceof DBEDLDevice) {
				job = new EDLJob((DBEDLDevice) dbDevice, from, till);
			} else if (dbDevice instanceof DBMSL3Device) {
				job = new MSL3Job((DBMSL3Device) dbDevice, from, till);
			} else if (dbDevice instanceof DBEBoxDevice) {
				job = new EBoxJob((DBEBoxDevice) dbDevice, from, till);
			} else if (dbDevice instanceof DBSV9Device) {
				job = new SV9Job((DBSV9Device) dbDevice, from, till);
			} else if (dbDevice instanceof DBAD08Device) {
				job = new AD08Job((DBAD08Device) dbDevice, from, till);
			} else if (dbDevice instanceof DBAD08FrakoDevice) {
				job = new AD08FrakoJob((DBAD08FrakoDevice) dbDevice, from, till);
			} else if (dbDevice instanceof DBEABox2Device) {
				job = new EABox2Job((DBEABox2Device) dbDevice, from, till);
			} else if (dbDevice instanceof DBMBusCynoxDevice) {
				job = new MBusCynoxJob((DBMBusCynoxDevice) dbDevice, from, till);
			} else if (dbDevice instanceof DBMBusDevice) {
				job = new MBusJob((DBMBusDevice) dbDevice, from, till);
			} else if (dbDevice instanceof DBModBusDevice) {
				job = new ModBusJob((DBModBusDevice) dbDevice, from, till);
			} else if (dbDevice instanceof DBOPCDevice) {
				job = new OPCJob((DBOPCDevice) dbDevice, from, till);
			} else if (dbDevice instanceof DBBacNetDevice) {
				job = new BacNetJob((DBBacNetDevice) dbDevice, from, till);
			} else if (dbDevice instanceof DBILonDevice) {
				job = new ILonJob((DBILonDevice) dbDevice, from, till);
			} else if (dbDevice instanceof DBVidaDevice) {
				job = new VidaJob((DBVidaDevice) dbDevice, from, till);
			} else if (dbDevice instanceof DBVida84Device) {
				job = new Vida84Job((DBVida84Device) dbDevice, from, till);
			} else if (dbDevice instanceof DBU1600Device) {
				job = new U1600Job((DBU1600Device) dbDevice, from, till);
			}
		}
		return job;
	}

	public static void main(String[] args) {
	}

}
