/*
 * Polls SV9 devices, with one thread per port. startPolling collects the distinct ports of devices
 * with type 15, starts a PollJob for each and keeps it in the static pollJobList. It also starts a
 * watchdog thread that prints currPos for any job whose lastStartTime is over 20 minutes old. Each
 * job loops: it polls its port's devices in runJobs, sleeps for the interval, then closes a
 * long-idle TCP port. runJobs starts an SV9PollJob per device and waits on jobState, which
 * dataChanged sets from that job's change events.
 */
package torronex.job.SV9;

import torronex.Device.Common.BasicDevice;
import torronex.Device.SV9.SV9Device;
import torronex.Gui.Service.ServicePara;
import torronex.LogWriter;
import torronex.Port;
import torronex.PortOwner;
import torronex.TCPPort;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;
import torronex.job.JobControl;

import frontoffice.Database.DBFactory;

import java.io.File;
import java.util.ArrayList;

public class PollJob extends Thread implements WriteListener,
ErrorListener, DataChangeListener, PortOwner {

	boolean active = true;
	DBFactory factory = null;
	ArrayList<DBSV9Device> list = null;
	int jobState = 0;
	File dataFolder = null;

	LogWriter logWriter = null;
	String dataPath = null;

	long intervall = 0;
	int intervallSec = 0;
	long pause = 0;

	Port port = null;
	
	boolean temporaryStopped = false;
	long temporaryTime = 0;
	static ArrayList<PollJob> pollJobList = new ArrayList<PollJob>();

	public long lastStartTime = 0;
	public int currPos = 0;

	PoolJobPauseThread poolJobPauseThread = null;
	
	public PollJob(DBFactory factory, Port port) {
		super("PollJob_" + port.getName());
		this.port = port;
		this.factory = factory;
		lastStartTime = System.currentTimeMillis();
		// The poll interval is read in seconds and raised to at least 60 000 ms. pause is
		// intervall / 30000 whole steps times 1000, so 60 s gives 2000 ms and 90 s gives 3000 ms.
		intervall = ServicePara.getDefault().getPollIntervall() * 1000L;
		if (intervall < 60000) {
			// if less than one minute
			intervall = 60000;
		}
		intervallSec = (int) (intervall / 1000L);
		pause = (intervall / 30000) * 1000;
	}

	@Override
	public String getOwnerName() {		
		return "PollJob_FREE_" + port.getName();
	}
	
	public Port getPort() {
		return port;
	}
	
	/**
	 * Applies to every registered job whose port equals the given one.
	 */
	public static void stopTemporay(Port port) {
		for (PollJob pollJob : pollJobList) {
			if (pollJob.getPort().equals(port)) {
				pollJob.stopTemporary();
			}
		}
	}
	
	/**
	 * Stops any running pause thread and waits in 100 ms steps until it ends, then starts a fresh
	 * PoolJobPauseThread with the full interval.
	 */
	public synchronized void stopTemporary() {
		temporaryStopped = true;
		if (poolJobPauseThread != null) {
			poolJobPauseThread.stopIt();
			while (poolJobPauseThread.isActive()) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			poolJobPauseThread = new PoolJobPauseThread(this, intervall);
		} else {
			poolJobPauseThread = new PoolJobPauseThread(this, intervall);
		}
		poolJobPauseThread.start();
	}
	
	public void setTemporaryStoped(boolean stoped) {
		this.temporaryStopped = stoped;
	}
	
	public void run() {
		logWriter = LogWriter.getDefault();
		int i = 0;
		list = null;
		currPos = 1;
		int count = 0;
		while (active) {
			lastStartTime = System.currentTimeMillis();
			if (count++ > 10) {
				list=null;
				count = 0;
			}
			if (sv9DeviceList().size() > 0) {
				try {
					currPos = 2;
					runJobs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				i = 0;
				// Sleeping in 1 s steps lets stopIt take effect within about a second.
				while (active && i++ < intervallSec) {
					sleep(1000);
				}
				// A TCP port idle for more than 600 000 ms (10 minutes) is closed with this job as
				// owner.
				if (port instanceof TCPPort && ((TCPPort)port).getIdleTime() > (1000 * 60 * 10)) {
					try {
						System.err.println("port:" + port.getName() + " idle:" + ((TCPPort)port).getIdleTime());
						port.close(this);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} catch (InterruptedException e) {
			}
		}
		currPos = 9999;
	}

	public void stopIt() {
		active = false;
	}

	public void runJobs() {
		int count = 0;
		int tryCount = 0;
		int state = 0;
		ArrayList<DBSV9Device> doneList = new ArrayList<DBSV9Device>();
		// Works on a copy so devices that were polled can be removed after each round.
		ArrayList<DBSV9Device> myList = new ArrayList<DBSV9Device>(
				sv9DeviceList());
		Port pt = null;
		boolean poll = false;
		do {
			for (DBSV9Device device : myList) {
				lastStartTime = System.currentTimeMillis();
				currPos = 3;
				pt = device.getDevice().getPort();
				
				count = 0;
				// While polling is temporarily stopped and the port is open, waits up to 20 × 500
				// ms = 10 s per device.
				while (active && temporaryStopped && !pt.isClosed() && count++ < 20) {
					try {
						sleep(500);
					} catch (InterruptedException e) {
					}
				}
				
				poll = device.getSV9Device().toPoll();
				currPos = 4;
				// A device is polled only when it asks for it and its port is closed.
				if (!temporaryStopped && poll && pt.isClosed() && active) {
					currPos = 5;
					state = startJob(device);
					currPos = 6;
					// State 1 counts as success. If the job was stopped meanwhile, the device is
					// also marked done.
					if (active && state != 1) {
						writeError(this, jobState, "State Poll Error: "
								+ device.getDevice().getName());
					} else {
						doneList.add(device);
						device.getSV9Device().setPollReady();
					}
					try {
						sleep(pause);
					} catch (InterruptedException e) {
					}
				}
			}
			currPos = 7;
			myList.removeAll(doneList);
			doneList.clear();
			try {
				sleep(pause);
			} catch (InterruptedException e) {
			}
		} while (active && myList.size() > 0 && tryCount++ < 5);
		currPos = 8;
	}

	/**
	 * Waits up to 40 × 500 ms = 20 s for jobState to leave 0, and returns 0 on timeout. The
	 * listener is removed afterwards, but the SV9PollJob thread is not stopped here.
	 */
	public int startJob(DBSV9Device device) {
		jobState = 0;
		currPos = 101;
		write(this, "START:" + device.getDevice().getName());
		SV9PollJob job = new SV9PollJob(device);
		job.addChangeListener(this);
		job.start();
		int i = 0;

		while (i++ < 40 && jobState == 0 && active) {
			try {
				sleep(500);
			} catch (InterruptedException e) {
			}
		}
		currPos = 102;
		write(this, "END:" + device.getDevice().getName());
		job.removeChangeListener(this);
		return jobState;
	}

	public void dataChanged(Object source, int type) {
		// Only change types 1 and 2 are kept as the job state.
		if (type == 1 || type == 2) {
			jobState = type;
		}
	}

	/**
	 * Rebuilds the list on each call from JobControl.sv9Devices(), keeping devices whose port
	 * equals this job's port. If an exception occurs, the devices added so far are returned.
	 */
	public ArrayList<DBSV9Device> sv9DeviceList() {
		try {
			list = new ArrayList<DBSV9Device>();
			for (DBSV9Device d : JobControl.sv9Devices()) {
				if (d.getDevice().getPort() != null && d.getDevice().getPort().equals(port)) {
					list.add(d);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void startPolling(DBFactory factory) {

		SV9Device sv9 = null;
		ArrayList<Port> pList = new ArrayList<Port>();

		for (BasicDevice d : BasicDevice.list()) {
			if (d.getDeviceType() == 15) {
				sv9 = (SV9Device) d;
				if (!pList.contains(sv9.getPort())) {
					pList.add(sv9.getPort());
				}
			}
		}

		for (Port port : pList) {
			PollJob job = new PollJob(factory, port);
			pollJobList.add(job);
			job.start();
		}

		Thread t = new Thread("PollJobStartp") {
			public void run() {
				long t;
				while (true) {
					t = System.currentTimeMillis() - (1000 * 60 * 20); // 20
																		// minute
					for (PollJob p : pollJobList) {
						if (p.lastStartTime < t) {
							System.err.println("POLLJOB ERROR: currPos:" + p.currPos);
						}
					}
					try {
						sleep(1000 * 60);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		t.start();
	}

	public static void stopPolling() {
		// Waits up to 10 s for each job thread before clearing the list.
		for (PollJob j : pollJobList) {
			j.stopIt();
			try {
				j.join(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		pollJobList.clear();
	}

	public void write(Object source, String text) {
		LogWriter.writeLog(text);
	}

	/**
	 * Errors go to both the log and standard error.
	 */
	public void writeError(Object source, int type, String text) {
		LogWriter.writeLog("Error[" + type + "]: " + text);
		System.err.println("Error[" + type + "]: " + text);
	}
}
