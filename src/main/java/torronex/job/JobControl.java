/*
 * Runs a background scheduler thread that turns active device records into device jobs and starts
 * them in worker threads. Each pass of the run loop does the following: it rebuilds the device and
 * job lists when reload() was flagged, when devices changed or when a day has passed; it runs
 * queued request jobs; it groups due jobs by port and starts one group per free port; then it
 * sleeps in short steps until some job wants to start. The device list, job list, worker thread
 * list and progress marker are static, so every instance and every static caller shares them.
 * Started workers are tracked in jobThreadlist and removed by checkJobThreads when they finish or
 * overrun their time limit.
 */
package torronex.job;

import torronex.Debug;
import torronex.Device.ABB.ABBDevice;
import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08Frako.AD08FrakoDevice;
import torronex.Device.BacNet.BacNetDevice;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.DBHandler;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EDL.EDLDevice;
import torronex.Device.EHZ.EHZDevice;
import torronex.Device.ILon.ILonDevice;
import torronex.Device.MBus.MBusDevice;
import torronex.Device.MBusCynox.MBusCynoxDevice;
import torronex.Device.MBusSocmec.MBusSocomecDevice;
import torronex.Device.MSL.EBoxDevice;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.ModBus.ModBusDevice;
import torronex.Device.OPC.OPCDevice;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.SML.SMLDevice;
import torronex.Device.SV9.SV9Device;
import torronex.Device.U1600.U1600Device;
import torronex.Device.Vida.VidaDevice;
import torronex.Device.Vida84.Vida84Device;
import torronex.IPortControl;
import torronex.Modem;
import torronex.Port;
import torronex.PortOwner;
import torronex.RasDialer;
import torronex.Serial;
import torronex.TCPPort;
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
import torronex.job.EABox.EABoxMonitorJob;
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
import torronex.job.MBusSocomec.DBMBusSocomecDevice;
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

import frontoffice.Database.DBFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class JobControl extends Thread implements PortOwner {
	
	/**
	 * Set by the constructor and replaced in run() on reload. Every wrapper built by initDevice
	 * receives the value current at that moment, so wrappers built while it is null hold null.
	 */
	static DBFactory factory = null;
	
	/**
	 * Lazily built cache of device wrappers. Null means the next dbDevices() call rebuilds it,
	 * which checkJobs forces by clearing it.
	 */
	static  ArrayList<DBDevice> deviceList = null;
	
	HashMap<Port,ArrayList<DBDevice>> map =
	new HashMap<Port,ArrayList<DBDevice>>();
	
	/**
	 * Holds one job per supported active device and is replaced wholesale by initJobs.
	 * generateGroups and checkJobToDo read whichever list is current.
	 */
	static  ArrayList<BasicJob> jobList = new ArrayList<BasicJob>();
	
	/**
	 * Holds the worker threads started by runJobs and runRequestedJobs. Entries leave only through
	 * checkJobThreads, and the list's size throttles how many new groups runJobs starts.
	 */
	static ArrayList<JobStarterThread> jobThreadlist = new ArrayList<JobStarterThread>();
	/**
	 * Cleared only by stopIt. Every wait loop checks it, so the scheduler ends within about a
	 * second.
	 */
	boolean active  = true;
	/**
	 * While true, no new group or request job is started. run() clears it at the end of each pass,
	 * so a setting holds for at most the rest of the current pass.
	 */
	boolean externWait  = false;
	boolean isPause = false;
	/**
	 * Progress marker set throughout run(), generateGroups and runJobs, so printPosition can show
	 * where the scheduler thread currently is.
	 */
	static int position = 0;
	/**
	 * Set by reload(). run() tests it at the top of each pass and clears it after the rebuild.
	 */
	static boolean needInitialize = false;
	/**
	 * Time of the most recent group or request start, written by runJobs.
	 */
	long lastTime=0;

	
	JobMain jobMain = null;
	
	JobRequestHandler jobRequestHandler = null;
	
	public long getMaxTimeWithoutJob() {
		return maxTimeWithoutJob;
	}

	public void setMaxTimeWithoutJob(long maxTimeWithoutJob) {
		this.maxTimeWithoutJob = maxTimeWithoutJob;
	}

	/**
	 * Smallest period in ms above 3,500,000 seen by checkJobs. Once it is non-zero it is only ever
	 * lowered.
	 */
	long maxTimeWithoutJob=0;
	
	/**
	 * Cap on live worker threads: runJobs starts a group only while fewer than 7 are listed.
	 */
	final static int MAX_JOB_COUNT = 7;
	
	/**
	 * Snapshot of Modem.list(). run() refreshes it after each checkJobs so that getFreeModem sees
	 * the current modems.
	 */
	ArrayList<Modem> modemList=null;
	
	/**
	 * Takes the modem snapshot and creates the request handler with the given factory. The thread
	 * is not started here, so run() begins only after the caller calls start().
	 */
	public JobControl(JobMain jobMain,DBFactory factory) {
		  super("JobControl");
		  this.factory = factory;
		  this.modemList = new ArrayList<Modem>(Modem.list());
		  lastTime = BasicJob.getCurrentTime();
		  this.jobMain = jobMain;
		  this.jobRequestHandler = new JobRequestHandler(factory);
	}
	/**
	 * checkJobs closes idle serial ports on behalf of this owner.
	 */
	public String getOwnerName() {
		return "JobControl";
	}
	public static DBFactory getDBFactory() {
		return factory;
	}
	public void setPause(boolean pause) {
		Debug.println("JobControl: setPause:"+pause);
		isPause=pause;
	}
	/**
	 * Only sets a flag; the rebuild itself happens on the scheduler thread at the start of its
	 * next pass.
	 */
	public static void reload() {
		needInitialize = true;
	}
	/**
	 * Wraps checkJobs so that a failure while building jobs is printed and the scheduler goes on
	 * with whatever lists were built.
	 */
	public void init() {
		try {
			checkJobs();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	public static void printPosition() {
		Debug.println("<JobControl Position:" + position+">");
	}

	/**
	 * Main loop of the thread. Any exception that escapes a pass ends the loop and the thread,
	 * leaving the position marker at 9999.
	 */
	public void run() {
		try {

			setPosition(1);
			init();
			setPosition(2);
			
			long lastCheck = 0;
			
			int x = 0;

			
			// Clears the change flag before the loop, because init() has just built everything
			// from the current devices.
			DBHandler.getDefault().setDevicesChanged(false);
			while(active) {
				if(needInitialize) {
					setPosition(31);
					// Retries every 60 seconds until DBHandler supplies a factory, so init() never
					// runs with a null factory here.
					do {
						factory = DBHandler.getDefault().getDBFactory();
						setPosition(4);
						if(factory == null) {
							System.err.println("Factory null. Wait 60sec");
							waitPause(60);
						}
					}while(factory == null);
					init();
					needInitialize = false;
				}
				setPosition(5);
				// Rechecks when DBHandler flags a device change or when 86,400,000 ms (24 h) have
				// passed since the last check. Because lastCheck starts at 0, the first pass also
				// rechecks as soon as the clock exceeds that value.
				if(DBHandler.getDefault().devicesChanged() || (lastCheck +86400*1000) < BasicJob.getCurrentTime()) {
					setPosition(6);	
					Debug.println("check jobs...");
					checkJobs();
					setPosition(7);
					// Refreshes the modems and the poll job to match the new device set. The
					// change flag is cleared only after all of these steps have succeeded.
					Modem.resetList();
					this.modemList = new ArrayList<Modem>(Modem.list());
					setPosition(8);
					jobMain.restartPollJob();
					setPosition(9);
					DBHandler.getDefault().setDevicesChanged(false);
					lastCheck = BasicJob.getCurrentTime();
					
				}
				setPosition(10);
				runRequestedJobs();
				setPosition(11);
				runJobs();
				setPosition(12);
				// Idles in 4-second steps until some job reports toStart, for at most 20 steps. A
				// pass with nothing due therefore waits about 80 seconds before handling requests
				// again.
				x = 0;
				while((checkJobToDo() == false) && x++ < 20) {
					waitPause(4);
				}
				try {
					setPosition(13);
					checkJobThreads();
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.gc();
				// A pause requested through setExternWait lasts only until the end of the pass in
				// which it was set.
				externWait = false;
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
		setPosition(9999);
		Debug.println("Dienst Beendet "
				+ active);
	}
	
	/**
	 * Removes worker threads from the list. A thread over its max run time is asked to stop, given
	 * 2 seconds to finish, and stopped by force if it is still alive or running; a thread that is
	 * no longer active is also dropped. Removals are gathered in jlist and applied after the loop,
	 * so jobThreadlist is not changed while it is being iterated.
	 */
	public void checkJobThreads() {
		ArrayList<JobStarterThread> jlist = new ArrayList<JobStarterThread>();

		for (JobStarterThread x : jobThreadlist) {

			if (x.getRunTime() > x.getMaxTime()) {
				try {
					System.out.println("checkJobThreads:"
									+ x.getFirstJob().getDevice().getName() + " :"
									+ x.getFirstJob().getJobTypeName() + " :"
									+ x.isAlive() + " " + x.isRunning()
									+ " x.getRunTime():" + x.getRunTime() + " "
									+ x.getMaxTime() + " State:"
									+ x.getJobState());


					x.stopIt();
				 try {
					x.join(2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Uses a forced stop only when the cooperative stopIt and the 2-second join have
				// not ended the thread.
				if(x.isAlive() || x.isRunning()) {
						try {
							x.stop();
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					jlist.add(x);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			 // The contains test keeps a thread that was already added as overrun from being
			 // listed twice.
			 if(x.isActive()==false && jlist.contains(x)==false) {
				jlist.add(x);
			 }
		}
		if (jlist.size() > 0) {
			jobThreadlist.removeAll(jlist);
			try {
				for(JobStarterThread j : jlist) {
					j=null;
				}

				jlist = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.gc();
		}
		
	}
	/**
	 * Sleeps in one-second steps instead of one long sleep, so stopIt, which clears active, ends
	 * the wait within a second. An interrupt is printed and counting goes on. For example,
	 * waitPause(4) returns after about 4 s, or at once if active is already false.
	 */
	public void waitPause(int pause) {
		int count = 0;
		while (active && count < pause) {
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			count++;
		}
	}
	/**
	 * Returns true as soon as any job in the current list reports toStart; an empty list gives
	 * false.
	 */
	public boolean checkJobToDo() {
		boolean ret = false;
		
		
		for(BasicJob basicJob : jobList) {
			if(basicJob.toStart()) {
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	public void setExternWait(boolean externWait) {
		this.externWait=externWait;
	}
	
	int checkCount=0;
	/**
	 * Forces a rebuild of the device wrappers and jobs and closes serial ports idle for more than
	 * 600,000 ms (10 min). It then scans the active jobs to update maxTimeWithoutJob and to switch
	 * off expired ones.
	 */
	public void checkJobs() throws Exception {
		deviceList = null;
		initJobs();
		for (IPortControl p : Serial.list()) {
			if (p.getIdleTime() > 600000) {
				try {
					p.close(this);
				} catch (Exception ex1) {
					ex1.printStackTrace();
				}
			}
		}
		
		Debug.println("basicJob:"+jobList.size());
		for(BasicJob basicJob : jobList) {
			Debug.println("basicJob:"+basicJob.getDBDevice().getDBDevice().getName()+" "+basicJob.isActive());
			// Skips inactive jobs and jobs without a job record. Inside the branch, any period
			// code other than 1 to 4 leaves t at 0.
			if(basicJob.isActive() && basicJob.getJob() != null) {
				long t = 0;
				int period = basicJob.getJob().getPeriod();
				// Period codes map to a time span t in milliseconds. For code 4 it is 2000 per
				// second of the job's hour and minute, so 1 h 30 min gives 5400 s times 2000,
				// which is 10,800,000. Code 1 gives 172,800,000 (48 h) and code 2 gives
				// 907,200,000 (252 h), code 3 gives 4,017,600,000 (1116 h).
				if(period==4) {
					t = 2000L*(basicJob.getJob().getHour()*3600+basicJob.getJob().getMinute()*60);
				} else
				if(period==1) {
					t = 172800000L; // two days
				}else
				if(period==2) {
					t = 907200000L;
				}else
				if(period==3) {
					t = 4017600000L;
				}
				// Worked example, starting from 0: a code-4 job of 0 h 30 min gives t = 3,600,000,
				// which the zero branch stores. A later 0 h 29 min job gives 3,480,000, which is
				// below the 3,500,000 floor and is ignored, as is any larger t. While the value is
				// still 0, t is taken even if it is 0 or under the floor.
				if(t > 3500000 && t < getMaxTimeWithoutJob()) {
					setMaxTimeWithoutJob(t);
				}else
				if(getMaxTimeWithoutJob()==0){
					setMaxTimeWithoutJob(t);
				}
				
				// A validTill of 1,000,000 or less, including 0, means no expiry. A past validTill
				// switches off both job and device, stores them, and resets validTill to 0 so the
				// job is not handled again.
				if(basicJob.getJob().getValidTill() > 1000000L && basicJob.getJob().getValidTill() < BasicJob.getCurrentTime()) {
					basicJob.getJob().setValidTill(0);
					basicJob.getJob().setIsActive(false);
					basicJob.getJob().store();
					basicJob.getDevice().setIsActive(false);
					basicJob.getDevice().save();
				}

			}
			
		}
	}
		
	/**
	 * Tests the owner name's prefix case-insensitively; a null port or a null owner gives false.
	 */
	public boolean isOwner(IPortControl p) {
		boolean ret = false;
		if(p != null && p.getOwner() != null && (p.getOwner().toLowerCase().startsWith("job_") || p.getOwner().toLowerCase().startsWith("coms"))) {
			ret=true;
		}
		return ret;
	}
	
	/**
	 * Builds a fresh jobList from dbDevices(), choosing the job class by the wrapper's runtime
	 * type. The first matching instanceof test wins and continue skips the rest, so branch order
	 * decides the outcome if a wrapper matches more than one test. A wrapper of any class not
	 * tested gets no job, and a failing constructor is printed with the device name and skips only
	 * that device.
	 */
	public void initJobs() throws Exception {

		BasicJob basicJob = null;
		jobList = null;
		System.gc();
		jobList = new ArrayList<BasicJob>();
		Debug.p("device list:"+dbDevices().size());
		for(DBDevice device : dbDevices()) {
			try {
				if(device instanceof DBABBDevice) {
					basicJob = new ABBJob((DBABBDevice)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBBacNetDevice) {
					basicJob = new BacNetJob((DBBacNetDevice)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBEHZDevice) {
					basicJob = new EHZJob((DBEHZDevice)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBSMLDevice) {
					basicJob = new SMLJob((DBSMLDevice)device);
					jobList.add(basicJob);
					continue;
				}if(device instanceof DBMSLDevice) {
					basicJob = new MSLJob((DBMSLDevice)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBMSL2Device) {
					basicJob = new MSL2Job((DBMSL2Device)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBMBusCynoxDevice) {
					basicJob = new MBusCynoxJob((DBMBusCynoxDevice)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBMBusDevice) {
					basicJob = new MBusJob((DBMBusDevice)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBModBusDevice) {
					basicJob = new ModBusJob((DBModBusDevice)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBOPCDevice) {
					basicJob = new OPCJob((DBOPCDevice)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBILonDevice) {
					basicJob = new ILonJob((DBILonDevice)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBEBoxDevice) {
					basicJob = new EBoxJob((DBEBoxDevice)device);
					jobList.add(basicJob);
					continue;
				}
				// Gives this device the monitor job instead of the normal job when its device
				// reports isMonitorMeterCount.
				if(device instanceof DBEABoxDevice) {
					DBEABoxDevice eaBox = (DBEABoxDevice)device;
					if(eaBox.getEABoxDevice().isMonitorMeterCount()) {
						basicJob = new EABoxMonitorJob(eaBox);
					} else {
						basicJob = new EABoxJob(eaBox);
					}
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBOptoLogDevice) {
					basicJob = new OptoLogJob((DBOptoLogDevice)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBVidaDevice) {
					basicJob = new VidaJob((DBVidaDevice)device);
					jobList.add(basicJob);
					continue;
				}
				
				if(device instanceof DBVida84Device) {
					basicJob = new Vida84Job((DBVida84Device)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBU1600Device) {
					basicJob = new U1600Job((DBU1600Device)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBSV9Device) {
					basicJob = new SV9Job((DBSV9Device)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBAD08Device) {
					basicJob = new AD08Job((DBAD08Device)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBAD08FrakoDevice) {
					basicJob = new AD08FrakoJob((DBAD08FrakoDevice)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBMSL3Device) {
					basicJob = new MSL3Job((DBMSL3Device)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBEDLDevice) {
					basicJob = new EDLJob((DBEDLDevice)device);
					jobList.add(basicJob);
					continue;
				}
				if(device instanceof DBEABox2Device) {
					basicJob = new EABox2Job((DBEABox2Device)device);
					jobList.add(basicJob);
					continue;
				}

				
			} catch (Exception e) {
				e.printStackTrace();
				try {
				System.err.println(device.getDBDevice().getName());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
		}
	}
	
	/**
	 * Builds the groups for one round, with at most one group per port name. Jobs whose validTill
	 * has passed are switched off first. Each job that wants to start and whose port is currently
	 * closed then goes into a group keyed by a name derived from its port. Groups are sorted by
	 * smallest getLastTime first, and only the first group per port name is kept.
	 */
	public ArrayList<BasicJobGroup> generateGroups() {
		setPosition(201);
		ArrayList<BasicJobGroup> basicJobGroupList = null;
		HashMap<String, BasicJobGroup> map = new HashMap<String, BasicJobGroup>();
		
		BasicJobGroup group = null;
		
		String name = null;
		Port port = null;
		int tcpCount=0;
		setPosition(202);
		for( BasicJob basicJob : jobList) {
			if(basicJob.getJob().getValidTill() >1000000L && basicJob.getJob().getValidTill() < BasicJob.getCurrentTime()) {
				basicJob.getJob().setValidTill(0);
				basicJob.getJob().setIsActive(false);
				basicJob.getDevice().setIsActive(false);
				try {
					basicJob.getJob().store();
					basicJob.getDevice().setIsActive(false);
					basicJob.getDevice().save();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setPosition(203);
			port = basicJob.getDevice().getPort();
			setPosition(204);
			// A job on a busy port, or with no port, gets no group this round and is considered
			// again on a later pass.
			if(basicJob.toStart() && port != null && port.isClosed()) {
				setPosition(205);
				// On a TCP port, MBusJobs share the plain unique port name, so all of them on one
				// port form a single group. Other TCP jobs, and jobs on a port that is an
				// IPortControl, get the shared running counter appended, so each forms its own
				// group. For example, if two such jobs are the first to take counters on a port
				// named "N", they get keys "N1" and "N2", while two MBusJobs there both get "N".
				if(port instanceof TCPPort) {
					if(basicJob instanceof MBusJob) {
						name = basicJob.getUniquePortName();
					} else {
						name = basicJob.getUniquePortName()+ (++tcpCount);
					}
				}else 
				if (port instanceof IPortControl) {
					name = basicJob.getUniquePortName()+ (++tcpCount);
				} else {
					name = basicJob.getUniquePortName();
				}
				
				group = map.get(name);
				if(group==null) {
					group = new BasicJobGroup(basicJob);
					map.put(name,group);
				}else {
					group.add(basicJob);
				}
				setPosition(206);
			}
		}
		setPosition(207);
		basicJobGroupList = new ArrayList<BasicJobGroup>(map.values());
		sortByTime(basicJobGroupList);
		ArrayList<BasicJobGroup> retList = new ArrayList<BasicJobGroup>();
		setPosition(208);
		ArrayList<String> checkList = new ArrayList<String>(); 
		// Several groups can share one port when their keys differ. After the sort, only the group
		// with the smallest last time per port name survives, so runJobs is handed at most one
		// group per port name.
		for(BasicJobGroup gg : basicJobGroupList ) {
			if(!checkList.contains(gg.getPort().getName())) {
				setPosition(210);
				checkList.add(gg.getPort().getName());
				retList.add(gg);
			}
		}
		setPosition(299);
		return retList;
	}

	
	/**
	 * Returns the first modem in the snapshot that is both active and closed, or null when there
	 * is none.
	 */
	public Modem getFreeModem() {
		Modem ret = null;
		for(Modem modem : modemList) {
			if(modem.isActive() && modem.isClosed()) {
				ret=modem;
				break;
			}
		}
		return ret;
	}
	/**
	 * Orders groups by getLastTime ascending using explicit comparisons, which cannot overflow on
	 * large long values as a subtraction could. Collections.sort keeps groups with equal times in
	 * their input order.
	 */
	public static synchronized void sortByTime(ArrayList<BasicJobGroup> list) {
		Comparator<BasicJobGroup> myComparator = new Comparator<BasicJobGroup>() {
			public int compare(BasicJobGroup o1, BasicJobGroup o2) {
				int result = 0;

				result = o1.getLastTime() < o2.getLastTime() ? -1 : (o1.getLastTime() == o2.getLastTime() ? 0 : 1);
				
				return result;
			}
		};

		Collections.sort(list, myComparator);
		
	}
	
	
	/**
	 * Starts up to 20 queued request jobs, one at a time. Each job gets up to 5 tries, 10 s apart,
	 * to find its port closed, after which it is dropped. Once a job has started, the loop waits 2
	 * s, then up to 20 further 2-second steps while it runs, and then removes finished threads, so
	 * one long request can hold the scheduler for about 42 s.
	 */
	public void runRequestedJobs() {
		try {
			if(active && externWait==false) {
				JobStarterThread t = null;
				int check = 0;
				int x=0;
				int y=0;
				while((t = jobRequestHandler.getNextJob()) != null  && check++ < 20) {
					x = 0;
					boolean ok = false;
					while(ok==false  && x++ < 5) {
						if(checkPort(t.getFirstJob().getDevice().getPort())) {
							Debug.println("run requested job "+t.getFirstJob());
							t.start();
							ok = true;
							jobThreadlist.add(t);
							waitPause(2);
							y=0;
							while(t.isRunning() && y++ < 20) {
								waitPause(2);
							}
							checkJobThreads();
						} else {
							waitPause(10);
						}
					}
				}
			}
		} catch (Exception ex1) {
			ex1.printStackTrace();
		}
		
	}
	/**
	 * Starts due groups in worker threads while keeping the live thread count low. It first
	 * removes finished threads and, while more than 2 are listed, waits in 500 ms steps up to 100
	 * times (about 50 s). Each group from generateGroups is then skipped while paused, started if
	 * fewer than MAX_JOB_COUNT workers exist and its port is still closed, or, when the cap is
	 * reached, made to wait up to 20 s for the count to drop to 5 or fewer.
	 */
	public void runJobs() {
		// lastTry is local, so within one runJobs call the request queue is consulted at most once
		// per minute.
		long lastTry = 0;
		Port p = null;
		if(jobThreadlist.size() > 0) {
			try {
				sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			checkJobThreads();
		}
		int waitCount =0;
		while(waitCount++ < 100 && jobThreadlist.size() > 2) {
			checkJobThreads();
			try {
				sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Logs the thread count once, when waitCount reaches 90.
			if(waitCount % 90 == 0) {
				System.out.println("jobThreadlist:"+jobThreadlist.size());
			}
		}
		for(BasicJobGroup basicJobGroup : generateGroups() ) {
				setPosition(301);
				if(isPause) {
					waitPause(5);
					Debug.println("Pause :"+basicJobGroup.getFirstBasicJob().getDevice().getName()+" "+basicJobGroup.getPort()+" "+jobThreadlist.size()+" active:"+active+" "+externWait);;
					setPosition(302);
					continue;
				}
				try {
					setPosition(303);
					if(active && externWait==false && jobThreadlist.size() < MAX_JOB_COUNT) {
						setPosition(304);
						if(BasicJob.getCurrentTime() - lastTry > 60000) {
							// A non-empty result from factory.jobRequests hands control to
							// runRequestedJobs before this group is considered.
							if(factory.jobRequests(1, 1).size()>0) {
								setPosition(305);
								this.runRequestedJobs();
								lastTry = BasicJob.getCurrentTime();
								setPosition(306);
								setLastTime(BasicJob.getCurrentTime());
								setPosition(307);
							}
						}
						// Rechecks the port because time has passed since generateGroups saw it
						// closed.
						if(active && checkPort(basicJobGroup)) {
							setPosition(308);
							setLastTime(BasicJob.getCurrentTime());
							JobStarterThread t = new JobStarterThread(basicJobGroup);
								t.start();
								int z=0;
							// Gives the new worker up to 1 s (10 × 100 ms) to report running, then
							// joins it for at most 1 s more. A quick job may therefore already
							// have finished by the time it is listed.
							while(t.isRunning() == false && z++ < 10) {
								Thread.sleep(100);
							}
							try {
								t.join(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							setPosition(309);
							jobThreadlist.add(t);
							// With more than 4 workers, waits while DBFactory reports a
							// synchronous store in progress, for at most 200 × 500 ms = 100 s,
							// logging every 50 steps.
							if(jobThreadlist.size() > 4) {
								int xx =0;
								while(DBFactory.isSynStoreActive() && xx++ < 200) {
									if(xx %50==0) Debug.println("wait for store");
										sleep(500);
								}
							}
							setPosition(310);
							// With more than 3 workers, pauses one second per worker and then
							// removes finished threads; for example, 4 workers give a 4-second
							// pause.
							if(jobThreadlist.size() > 3) {
								Debug.println("jobThreadlist:"+jobThreadlist.size());;
								waitPause( jobThreadlist.size());
								checkJobThreads();
							}
							setPosition(311);
							p = basicJobGroup.getPort();
							// The spacing before the next group grows with the worker count, and
							// modem ports add 3 s. For example, a modem start with 2 workers waits
							// 5 s.
							if(p != null && p instanceof Modem) {
								waitPause(3 + jobThreadlist.size());	

							}else {
								waitPause(jobThreadlist.size());	
							}
						} else {
							setPosition(321);
							// The port is busy or refused by checkPort, so this branch only logs,
							// naming the port's owner when there is one. The group's jobs stay due
							// and are grouped again on a later pass.
							if (basicJobGroup.getPort() != null) {
								PortOwner s = basicJobGroup.getPort()
										.getPortOwner();
								
								if (s == null)
									Debug.p(
														"in use: "
														+ basicJobGroup .toString());
								else
									Debug.p(
													"in use: "
												    + basicJobGroup .toString()
													+ " ("
													+ s.getOwnerName() + ")");
							} else {
								Debug.p(
										"in use no port "
										+ " Device: "
										+ basicJobGroup .getFirstBasicJob().getDevice().getName());
							}
						}
					} else
					if(active && externWait==false) {
						// Cap reached: waits in 500 ms steps, for at most 40 steps, while more
						// than 5 workers are listed, then removes finished threads if the count is
						// still above 5.
						setPosition(331);
						int x=0;
						while(active && externWait==false && x++ < 40 && jobThreadlist.size() > 5) {
							sleep(500);
						}
						setPosition(332);
						if (active && jobThreadlist.size() > 5) {
							setPosition(333);
							checkJobThreads();
							setPosition(334);
						}
					}
					
				} catch (Exception ex1) {
					ex1.printStackTrace();
				}
				// After stopIt, the round ends right after the current group.
				if(active==false) {
					Thread.dumpStack();
					break;
				}
		}
		setPosition(399);
	}
	static Port lastPort=null;
	
	
	/**
	 * A group may start only if its port exists and is closed. A group whose first job is a
	 * Vida84Job is also refused while RasDialer reports active.
	 */
	public boolean checkPort(BasicJobGroup basicJobGroup) {
		boolean ret = true;
		Port p = basicJobGroup.getPort();
		if (p != null) {
			ret=p.isClosed();
			
			if(basicJobGroup.getFirstBasicJob() instanceof Vida84Job) {
				if (RasDialer.getDefault().isActive()) {
					ret=false;
				}
			}
			return ret;
		}
		return false;
	}
	/**
	 * Applies the same rule to a single job, using its device's port.
	 */
	public boolean checkPort(BasicJob basicJob) {
		boolean ret = true;
		Port p = basicJob.getDevice().getPort();
		if (p != null) {
			ret=p.isClosed();
			
			if(basicJob instanceof Vida84Job) {
				if (RasDialer.getDefault().isActive()) {
					ret=false;
				}
			}
			return ret;
		}
		return false;
	}

	/**
	 * Plain port test without the dialer rule, as used by runRequestedJobs; a null port gives
	 * false.
	 */
	public boolean checkPort(Port p) {
		boolean ret = true;
		if (p != null) {
			ret=p.isClosed();
		}else {
			return false;
		}
		return ret;
	}
	/**
	 * Rebuilds deviceList from BasicDevice.relodedList(), wrapping each active device in the
	 * wrapper class chosen by its getDeviceType code. Inactive devices and codes not listed are
	 * skipped. deviceList is assigned before the loop, so if a cast or constructor throws,
	 * dbDevices keeps the partly filled list until the next checkJobs clears it.
	 */
	public static  void initDevice() throws Exception {
		deviceList = new ArrayList<DBDevice>();
		ArrayList<BasicDevice> list = BasicDevice.relodedList();
		for(BasicDevice device : list) {
			if(device.isActive()) {
				if(device.getDeviceType() == 4 ) {
					deviceList.add(new DBABBDevice((ABBDevice)device,factory));
					continue;
				}
				if(device.getDeviceType() == 37 ) {
					deviceList.add(new DBBacNetDevice((BacNetDevice)device,factory));
					continue;
				}
				if(device.getDeviceType() == 32 ) {
					deviceList.add(new DBEHZDevice((EHZDevice)device,factory));
					continue;
				}
				if(device.getDeviceType() == 33 ) {
					deviceList.add(new DBSMLDevice((SMLDevice)device,factory));
					continue;
				}
				if(device.getDeviceType() == 5 ) {
					deviceList.add(new DBMSLDevice((MSLDevice)device,factory));
					continue;
				}
				if(device.getDeviceType() == 31 ) {
					deviceList.add(new DBEDLDevice((EDLDevice)device,factory));
					continue;
				}
				if(device.getDeviceType() == 18 ) {
					deviceList.add(new DBMSL2Device((MSL2Device)device,factory));
					continue;
				}
				if(device.getDeviceType() == 7) {
					deviceList.add(new DBEBoxDevice((EBoxDevice)device,factory));
					continue;
				}
				if(device.getDeviceType() == 6) {
					deviceList.add(new DBEABoxDevice((EABoxDevice)device,factory));
					continue;
				}
				if(device.getDeviceType() == 9) {
					deviceList.add(new DBOptoLogDevice((OptoLogDevice)device,factory));
					continue;
				}
				if(device.getDeviceType() == 8) {
					deviceList.add(new DBVidaDevice((VidaDevice)device,factory));
					continue;
				}
				if(device.getDeviceType() == 10) {
					deviceList.add(new DBVida84Device((Vida84Device)device,factory));
					continue;
				}
				if(device.getDeviceType() == 17) {
					deviceList.add(new DBILonDevice((ILonDevice)device,factory));
					continue;
				}
				if(device.getDeviceType() == 12) {
					deviceList.add(new DBU1600Device((U1600Device)device,factory));
					continue;
				}
				if(device.getDeviceType() == 16) {
					deviceList.add(new DBMBusCynoxDevice((MBusCynoxDevice)device,factory));
					continue;
				}
				if(device.getDeviceType() == 42) {
					deviceList.add(new DBMBusSocomecDevice((MBusSocomecDevice)device,factory));
					continue;
				}
				if(device.getDeviceType() == 29) {
					deviceList.add(new DBModBusDevice((ModBusDevice)device,factory));
					continue;
				}
				if(device.getDeviceType() == 35) {
					deviceList.add(new DBOPCDevice((OPCDevice)device,factory));
					continue;
				}
				if(device.getDeviceType() == 34) {
					deviceList.add(new DBEABox2Device((EABox2Device)device,factory));
					continue;
				}				if(
				device.getDeviceType() == 27) {
					MBusDevice dd =(MBusDevice)device;
					// only M-Bus devices with logged channels get polled
					if(dd.mBusLoggedChannel().size()>0) {
						deviceList.add(new DBMBusDevice(dd,factory));
					}
					continue;
				}

				if(device.getDeviceType() == 15 ) {
					deviceList.add(new DBSV9Device((SV9Device)device,factory));
					continue;
				}
				if(device.getDeviceType() == 23 ) {
					deviceList.add(new DBAD08Device((AD08Device)device,factory));
					continue;
				}
				if(device.getDeviceType() == 24 ) {
					deviceList.add(new DBAD08FrakoDevice((AD08FrakoDevice)device,factory));
					continue;
				}
				if(device.getDeviceType() == 25) {
					deviceList.add(new DBMSL3Device((MSL3Device)device,factory));
					continue;
				}
			}
		}
	}
	
	/**
	 * Returns the active wrappers with type code 15. The cast relies on initDevice creating the
	 * matching wrapper for that code.
	 */
	public static ArrayList<DBSV9Device> sv9Devices() {
		ArrayList<DBSV9Device> l = new ArrayList<DBSV9Device>();
		for(DBDevice d : dbDevices()) {
			if(d.getDevice().isActive() && d.getDevice().getDeviceType()==15) {
				l.add((DBSV9Device)d);
			}
		}
			
		return l;
	}
	/**
	 * A match on the device ID takes priority over a match on the record ID; null is returned when
	 * neither matches.
	 */
	public static DBDevice getDBDevice(long deviceID) {
		DBDevice device = null;
		for(DBDevice d : dbDevices()) {
			if(d.getDevice().getDeviceID() == deviceID) {
				device=d;
				break;
			}
		}
		// fall back to matching the database record ID
		if(device==null) {
			for(DBDevice d : dbDevices()) {
				if(d.getDBDevice().getID()== deviceID) {
					device=d;
					break;
				}
			}
		}
		
		return device;
	}
	
	
	/**
	 * Builds the list on first use or after it was cleared. Being static synchronized, concurrent
	 * callers wait for a single build instead of each starting their own.
	 */
	static synchronized public ArrayList<DBDevice> dbDevices() {
		if(deviceList == null) {
			try {
				initDevice();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deviceList;
	}
	
	
	/**
	 * Interrupts the scheduler thread, clears active so every wait loop and the run loop end, and
	 * asks each listed worker to stop. It does not wait for the workers to finish.
	 */
	public void stopIt() {
		this.interrupt();
		active = false;
		System.err.println("stopIt:"+jobThreadlist.size());
		Thread.dumpStack();
		for(JobStarterThread j : jobThreadlist) {
			j.stopIt();
		}
	}
	
	public long getLastTime() {
		return lastTime;
	}
	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	
	/**
	 * Logs the progress marker, then one info line per listed worker.
	 */
	public static void prinJobStack() {
		printPosition();
		for(JobStarterThread j : jobThreadlist) {
			Debug.println(j.getJobInfo());
		}
	}
	public static int getPosition() {
		return position;
	}
	public static void setPosition(int p) {
		position = p;
	}
}
