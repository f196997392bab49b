/*
 * Writes one job log entry for an action on an SV9 relay device. The entry holds the user, the
 * name, the description with an optional source group appended, and a text of the relay flags and
 * states. It runs on its own thread, and any exception is printed there instead of reaching the
 * caller.
 */
package torronex.job.SV9;

import torronex.Tools.Toolbox;

import frontoffice.Database.Security.DBUser;
import frontoffice.Database.Service.JobLog;

/**
 * Schreibt eine Aktion am SV9 (Relais schalten oder lesen) mit Benutzer, Quellgruppe und den
 * Relaiszustaenden als Eintrag in das Protokoll des Jobs des Geraetes.
 */
public class SV9StateWriter extends Thread {
	DBSV9Device device = null;
	DBUser dbUser = null;
	String name = null;
	String description = null;
	String sourceGroupName = null;

	public SV9StateWriter(DBSV9Device device, DBUser dbUser, String name, String description) {
		super("SV9StateWriter");
		this.device = device;
		this.dbUser = dbUser;
		this.name = name;
		this.description = description;
	}

	public SV9StateWriter(DBSV9Device device, DBUser dbUser, String name, String description, String sourceGroupName) {
		this(device, dbUser, name, description);
		this.sourceGroupName = sourceGroupName;
	}

	/**
	 * Relais 1-n als 0/1, danach der Zustand je Relais (0-3)
	 */
	public String getStateText() {
		// For example, flags {true, false, true} and states {0, 2, 1} give "Relais:101
		// Status:021"; without states only the relay part is written.
		StringBuilder s = new StringBuilder("Relais:");
		for (boolean b : device.getSV9Device().getRelaisFlags())
			s.append(b ? '1' : '0');
		int[] states = device.getSV9Device().getStates();
		if (states != null) {
			s.append(" Status:");
			for (int i : states)
				s.append(i);
		}
		return s.toString();
	}

	public void run() {
		try {
			// The entry belongs to the job returned by the device's getJob.
			JobLog log = new JobLog(device.getJob());
			log.setTimeStamp(System.currentTimeMillis());
			log.setDBUser(dbUser);
			log.setName(name);
			String d = Toolbox.nvl(description);
			if (sourceGroupName != null && sourceGroupName.length() > 0)
				d = (d + " Quellgruppe:" + sourceGroupName).trim();
			log.setDescription(d);
			log.setType(3);
			log.setMessage(getStateText());
			// An error while storing is printed and the entry is lost; nothing reports it back.
			log.store();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
