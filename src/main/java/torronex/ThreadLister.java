/*
 * Walks the whole thread group tree from the root and, for each group, writes the number of live
 * threads per thread class together with heap figures to a timestamped file. run finds the root,
 * visit handles one group and recurses into its subgroups, and each group's text goes through
 * writeLog, which also prunes old logs.
 */
package torronex;

import torronex.Tools.Toolbox;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ThreadLister extends Thread {

	public ThreadLister() {
		super("ThreadLister");
	}

	public void run() {
		// find the root thread group
		ThreadGroup root = Thread.currentThread().getThreadGroup().getParent();

		while (root.getParent() != null) {
			root = root.getParent();
		}

		visit(root, 0);
	}

	public void visit(ThreadGroup group, int level) {
		// name of the current ThreadGroup

		String text = group.getName() + "\r\n";

		// find the group's threads
		int numThreads = group.activeCount();
		// activeCount is only an estimate, so the array is doubled; enumerate returns how many
		// slots it actually filled and drops threads beyond the array size.
		Thread[] threads = new Thread[numThreads * 2];
		numThreads = group.enumerate(threads, false);

		HashMap<String, ArrayList<Thread>> hash = new HashMap<String, ArrayList<Thread>>();
		ArrayList<Thread> temp = null;
		String n = null;

		// threads grouped by class
		for (int i = 0; i < numThreads; i++) {
			Thread t = threads[i];
			// Key is Class.toString(), e.g. "class torronex.TCPPortWriter".
			n = t.getClass() + "";
			temp = hash.get(n);
			if (temp == null) {
				temp = new ArrayList<Thread>();
				hash.put(n, temp);
			}
			temp.add(t);

		}

		int count = 0;

		// HashMap order is not defined, so thread classes appear in no fixed order.
		for (Object o : hash.keySet().toArray()) {
			temp = hash.get(o);
			text += o + " size:" + temp.size() + "\r\n";
			count += temp.size();
		}

		long mem = Runtime.getRuntime().totalMemory();
		long free = Runtime.getRuntime().freeMemory();

		long max = Runtime.getRuntime().maxMemory();
		// Memory figures are in bytes as Runtime reports them.
		text += "Count:" + count + " Memory:" + mem + " Free:" + free + "Max:" + max + "\r\r";

		writeLog(text);

		// recursively visit each subgroup
		int numGroups = group.activeGroupCount();
		ThreadGroup[] groups = new ThreadGroup[numGroups * 2];
		numGroups = group.enumerate(groups, false);

		for (int i = 0; i < numGroups; i++) {
			visit(groups[i], level + 1);
		}
	}

	public static void main(String args[]) {
		ThreadLister t = new ThreadLister();

		t.start();
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The JVM exits after two seconds whether or not the walk has finished.
		System.exit(0);
	}

	File file = null;

	/**
	 * Called once per group; the name is precise to the second, so groups logged within the same
	 * second end up in one file, which writeLog opens in append mode.
	 */
	public File getLogFile() {
		File f = new File("ThreadLog");
		if (!f.exists()) {
			f.mkdir();
		}

		File[] l = f.listFiles();

		if (l != null) {
			try {
				// Logs aelter als drei Tage loeschen
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_YEAR, -3);

				for (File r : l) {
					if (r.lastModified() < c.getTimeInMillis()) {
						r.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		file = new File(
				"ThreadLog" + File.separator + "Log" + Toolbox.getCurrentTimeString("yyyyMMddHHmmss") + ".txt");

		return file;

	}

	public void writeLog(String t) {

		try {
			File file = getLogFile();
			BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
			writer.write(Toolbox.getTimeString(System.currentTimeMillis()) + ":" + t + "\r\n");
			writer.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
