/*
 * Runs one job, or a group of jobs sharing the first job's device connection, on its own thread.
 * run() opens the first device once and runs each job in order over it. Its finally block then
 * stops all readers, closes the device and resets every job. A linked JobRequest is stored with
 * status 2 on connect and 3 or 4 after each job. The position field and state text record how far
 * run() got, for getJobInfo and getJobState to report, and stopIt clears active so that remaining
 * jobs are skipped.
 */
package torronex.job;

import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.IPortControl;
import torronex.Log.LogCenter;
import torronex.Modem;
import torronex.Port;
import torronex.PortOwner;
import torronex.TCPPort;

import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobRequest;

import java.util.ArrayList;

public class JobStarterThread extends Thread implements PortOwner {
	boolean active = true;
	JobControl jobControl = null;
	ArrayList<BasicJob> jobList = null;
	BasicJob firstJob = null;
	BasicJob currentJob = null;
	Job job = null;
	long startTime = 0L;
	Port port = null;
	JobRequest jobRequest = null;
	/**
	 * Starts at one hour, but run() overwrites it with the sum of the jobs' getMaxTime values.
	 */
	long maxTime = 60 * 60 * 1000;
	String state = "UNKNOWN";
	/**
	 * True for the single-job constructor, where jobs use runOnce, and false for groups, where
	 * jobs use run.
	 */
	boolean modeRunOnce = false;
	boolean isRunning = false;
	/**
	 * A counter shared by all instances that hands out myID values for debug lines.
	 */
	static int id = 0;
	int myID = 0;
	/**
	 * Set by basicJobReadReady after it has closed the device, so run() does not close it again.
	 */
	boolean isClosed = false;
	/**
	 * A progress marker set at numbered checkpoints in run(); 99 means run() has finished.
	 */
	int position = 0;

	public JobStarterThread(BasicJob basicJob) {
		super("JobStarterThread");
		// IDs from this constructor cycle through 1..9999: once id passes 9998 it restarts at 0,
		// and the increment makes it 1.
		if (id > 9998) {
			id = 0;
		}
		id++;
		myID = id;
		active = true;
		jobList = new ArrayList<BasicJob>();
		jobList.add(basicJob);
		firstJob = jobList.get(0);
		job = firstJob.getJob();
		modeRunOnce = true;
	}

	public JobStarterThread(BasicJobGroup basicJobGroup) {
		super("JobStarterThread");
		id++;
		myID = id;
		active = true;
		jobList = basicJobGroup.list();
		firstJob = jobList.get(0);
		job = firstJob.getJob();
		modeRunOnce = false;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void run() {
		active = true;
		state = "START";
		isRunning = true;
		int openState = -1;
		isClosed = false;
		try {
			try {
				setPosition(1);
				System.out.println("JobSize: " + jobList.size());
				startTime = System.currentTimeMillis();
				// The time budget becomes the sum of the jobs' limits; for example, three
				// 10-minute jobs give 30 minutes.
				maxTime = 0L;
				for (BasicJob job : jobList) {
					job.stateChanged(1);
					job.setJobStartThreadID(myID);
					job.setJobStarterThread(this);
					job.setRealStartTime(startTime);
					maxTime += job.getMaxTime();
				}
				setPosition(2);
				// Only the first job's device opens the port, and the other jobs run over that
				// same connection.
				port = firstJob.getDevice().getPort();
				state = "TRY OPEN PORT " + firstJob.getDevice().getPortNameLog();
				setPosition(3);
				// A failure while stopping an existing reader is printed and does not abort the
				// run.
				try {
					BasicReader.stopReader(firstJob.getDevice());
				} catch (Exception e) {
					e.printStackTrace();
				}
				setPosition(4);
				if (port != null) {
					pl(port, " TRY OPEN: " + firstJob.getDevice().getName());
					openState  = firstJob.getDevice().open(this);
					LogCenter.getDefault().add(2,firstJob.getDevice().getPort(),"TRY OPEN: " + firstJob.getDevice().getName() + "/"+ firstJob.getDevice().getPortNameLog()  + " state:" + openState );
					setPosition(5);
					// An open result of 10 is the only one treated as connected; any other value
					// goes to the failure branch.
					if (openState == 10) {
						pl(port, "Connected " + firstJob.getDevice().getName() + " " + firstJob.getDevice().getTelephone());
						state = "OPEN";
						// Modems that are not IPortControl get a 10-second lock on the port.
						if (!(port instanceof IPortControl) && port instanceof Modem) {
							port.setLockedForTime(10 * 1000);
						}
						firstJob.write(this, "CONNECT: " + firstJob.getDevice().getPortNameLog() + "\r\n");
						BasicJob.writeLog(job, openState, "CONNECT: " + firstJob.getUniquePortName());
						if (jobRequest != null) {
							jobRequest.setStatus(2);
							jobRequest.store();
						}
						setPosition(6);
						boolean failed = false;
						int pos = 0;
						for (BasicJob job : jobList) {
							pos++;
							// After stopIt clears active, the loop keeps iterating but skips every
							// remaining job.
							if (active) {
								try {
									failed = false;
									currentJob = job;
									state = "RUN " + job.getDevice().getName();
									if (modeRunOnce) {
										setPosition(7);
										job.runOnce();
										setPosition(8);
									} else {
										setPosition(9);
										job.run();
										// In group mode, a TCP port is reopened after every fifth
										// job that is not the last, if that job asks for it. With
										// 12 jobs this can happen after jobs 5 and 10; with 10
										// jobs, only after job 5.
										if (pos != jobList.size() && pos % 5 == 0) {
											if (job.isNeedToReOpen() && port instanceof TCPPort) {
												((TCPPort) port).reOpen();
											}
										}
										setPosition(10);
									}
									state = "JOB READY " + job.getDevice().getName();
									pl(port, "READY " + job.getDevice().getName() + " " + firstJob.getDevice().getTelephone());
									failed = false;
								} catch (Exception e) {
									failed = true;
									if (port instanceof TCPPort) {
										((TCPPort) port).reOpen();
									}
									e.printStackTrace();
								} finally {
									// The status is stored after each job, so with several jobs
									// the last job's outcome is the one that remains.
									if (jobRequest != null) {
										if (failed) {
											jobRequest.setStatus(4);
										} else {
											jobRequest.setStatus(3);
										}
										jobRequest.store();
									}
								}
							}
						}
						setPosition(11);
					} else {
						setPosition(12);
						state = "OPEN FAILED CALC NEXT ";
						// When the open fails, the first job reschedules its retry and the request
						// gets status 4.
						firstJob.calcNextStartRetry();
						firstJob.write(this, "CONNECTION FAILED: " + firstJob.getDevice().getPortNameLog() + "\r\n");
						BasicJob.writeLog(job, openState, "CONNECTION FAILED: " + firstJob.getDevice().getPortNameLog());
						if (jobRequest != null) {
							jobRequest.setStatus(4);
							jobRequest.store();
						}
						setPosition(13);
					}
				} else {
					firstJob.write(this, "CONNECTION FAILED: No port\r\n");
					BasicJob.writeLog(job, -1, "CONNECTION FAILED: No port");
				}
			} catch (Exception e) {
				e.printStackTrace();
				BasicJob.writeLog(job, 0,
						"CONNECTION FAILED: " + firstJob.getDevice().getPortNameLog() + " " + e.getMessage());
			} finally {
				try {
					state = "FINALLY 1";
					try {
						try {
							setPosition(20);
							for (BasicJob job : jobList) {
								BasicReader.stopReader(job.getDevice());
							}
							setPosition(21);
						} catch (Exception e) {
							e.printStackTrace();
						}
						state = "FINALLY 2";
						// This close is skipped when basicJobReadReady has already closed the
						// device for a single-job run.
						if (!isClosed) {
							setPosition(23);
							firstJob.getDevice().close(this);
							pl(port, " CLOSE OK " + firstJob.getDevice().getName() + " " + firstJob.getDevice().getTelephone());
							firstJob.write(this, "CLOSE: " + firstJob.getDevice().getName() + "\r\n");
							setPosition(24);
						}
						try {
							setPosition(25);
							for (BasicJob job : jobList) {
								// Every job is returned to state 0 and reset, even if running it
								// failed.
								if (job.getJobState() != 0) {
									job.stateChanged(0);
								}
								job.reset();
							}
							setPosition(26);
						} catch (Exception exc) {
							exc.printStackTrace();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			active = false;
			isRunning = false;
		}
		state = "READY";
		active = false;
		setPosition(99);
	}

	/**
	 * Called once a job has finished reading. For a single-job thread it stops the readers, closes
	 * the device at once and sets isClosed so run() skips its own close. Group threads do nothing
	 * here and keep the port open.
	 */
	public void basicJobReadReady(BasicJob basicJob) {
		try {
			if (jobList.size() == 1) {
				for (BasicJob job : jobList) {
					BasicReader.stopReader(job.getDevice());
				}
				firstJob.getDevice().close(this);
				pl(port, " CLOSE OK " + firstJob.getDevice().getName() + " " + firstJob.getDevice().getTelephone());
				firstJob.write(this, "CLOSE: " + firstJob.getDevice().getName() + " Port:"
						+ firstJob.getDevice().getPortNameLog() + "\r\n");
				isClosed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints a debug line tagged with myID and the port name; for a modem, the name of its
	 * underlying port is appended after a slash.
	 */
	public void pl(Port port, String t) {
		String p = "";
		if (port != null) {
			p = port.getName();
			if (port instanceof Modem) {
				Port c = ((Modem) port).getPort();
				if (c != null) {
					p += ("/" + c.getName());
				}
			}
		}
		Debug.p("Job(" + myID + ")\t: " + t + " Port:" + p);
	}

	/**
	 * Returns the milliseconds elapsed since run() started, or -1 once the thread is no longer
	 * active.
	 */
	public long getRunTime() {
		if (active) {
			return (System.currentTimeMillis() - startTime);
		}
		return -1L;
	}

	public String getJobState() {
		return state;
	}

	public BasicJob getCurrentJob() {
		return currentJob;
	}

	/**
	 * Asks the current job to stop, breaks reading on the port and clears active, so run() skips
	 * any jobs not yet started.
	 */
	public void stopIt() {
		Thread.dumpStack();
		try {
			if (currentJob != null) {
				currentJob.stopIt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (port != null) {
			port.breakReading();
			if (port.isClosed()) {
				port.close(this);
			}
		}
		active = false;
	}

	public long getMaxTime() {
		return maxTime;
	}

	@Override
	public String getOwnerName() {
		return "JobStarterThread";
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Job getJob() {
		return job;
	}

	public void setJob(Job job) {
		this.job = job;
	}

	public BasicJob getFirstJob() {
		return firstJob;
	}

	public void setFirstJob(BasicJob firstJob) {
		this.firstJob = firstJob;
	}

	public JobRequest getJobRequest() {
		return jobRequest;
	}

	public void setJobRequest(JobRequest jobRequest) {
		this.jobRequest = jobRequest;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * Returns an empty string until the first job begins; after that it shows the current device,
	 * this thread's position and the job's own position.
	 */
	public String getJobInfo() {
		String t = "";
		if (currentJob != null) {
			t += ("<" + currentJob.getDevice().getName());
			t += (" JobStarterThreadPos:" + position);
			t += (" JobPos.:" + currentJob.getPosition());
			t += ">";
		}
		return t;
	}

}
