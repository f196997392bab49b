/*
 * Copies the new main jar and then every file of update/lib over the program folder, and prints
 * whether all copies succeeded. It starts the program again whatever the result. Each copy is
 * retried while it fails, and restart uses a bundled runtime when there is one.
 */
package update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs a downloaded program update: copies update/TorroNex.jar and update/lib/*.jar over the
 * program folder (the current folder) and starts the program again. Main.update() copies this
 * class out of the jar as a single .class file and runs it in its own JVM, so it uses no other
 * class of the program and has no inner classes. The old program may still hold its files for a
 * moment after it exits, so each copy is tried again for up to 30 seconds.
 */
public class Updater {

	public static void main(String[] args) {
		File root = new File(".");
		File source = new File(root, "update");
		boolean ok = copy(new File(source, "TorroNex.jar"), new File(root, "TorroNex.jar"));
		File[] libs = new File(source, "lib").listFiles();
		if (libs != null) {
			new File(root, "lib").mkdirs();
			for (int i = 0; i < libs.length; i++) {
				if (libs[i].isFile()) {
					// copy is called before ok is tested, so every library is still copied after
					// an earlier failure; ok only remembers that one failed.
					ok = copy(libs[i], new File(new File(root, "lib"), libs[i].getName())) && ok;
				}
			}
		}
		System.out.println(ok ? "Update ok" : "Update failed");
		restart(root);
	}

	/**
	 * Copies one file, trying again once a second while the target is still locked. A missing
	 * source counts as done.
	 */
	public static boolean copy(File from, File to) {
		if (!from.exists()) {
			return true;
		}
		// 30 tries with one second of sleep after each failure give the roughly 30 seconds of
		// retries.
		for (int i = 0; i < 30; i++) {
			try {
				InputStream in = new FileInputStream(from);
				// Opening the target truncates it, so every retry rewrites the file from its
				// start.
				OutputStream out = new FileOutputStream(to);
				byte[] buffer = new byte[4000];
				int length = 0;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
				in.close();
				out.close();
				System.out.println("Copied " + from + " -> " + to);
				return true;
			} catch (Exception e) {
				System.out.println("Copy " + from + ": " + e.getMessage());
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					// An interrupt ends the retries and reports the copy as failed.
					return false;
				}
			}
		}
		return false;
	}

	public static void restart(File root) {
		// Uses jre/bin/javaw when a jre folder sits in root; otherwise uses java as found on the
		// PATH.
		String java = new File(root, "jre").exists() ? "jre" + File.separator + "bin" + File.separator + "javaw" : "java";
		try {
			// Runs with root as the working folder so the relative jar name resolves; it does not
			// wait for the new process.
			Runtime.getRuntime().exec(new String[] { java, "-jar", "TorroNex.jar" }, null, root);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
