/*
 * Builds a zip of the files that sit directly inside the work path's address, device and modem
 * folders, and can also delete those files or unpack a zip into a folder. run() opens one
 * ZipOutputStream in the shared zos field, then passes each file with the current baseLength to
 * writeToZip(), which appends it as one entry. writeToZip() therefore needs run() to have opened
 * zos first. Progress text goes through write(), and readyListener is told when run() or
 * removeOld() finishes without an exception.
 */
package torronex.Backup;

import torronex.Config;
import torronex.Debug;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BackupThread extends Thread {
	ZipOutputStream zos;
	/**
	 * Index of the last separator in the current source folder's absolute path; entry names are
	 * cut from this index on, so they keep the folder name.
	 */
	int baseLength = 0;
	WriteListener listener = null;
	ReadyListener readyListener = null;
	File backupFolder = null;

	/**
	 * Reloads the configuration before reading the backup folder, so each new thread uses the
	 * folder configured at that moment.
	 */
	public BackupThread(WriteListener listener, ReadyListener readyListener) {
		this.listener = listener;
		this.readyListener = readyListener;
		Config.reload();
		Config c = Config.getDefault();
		backupFolder = new File(c.getBackupFolder());
	}

	public WriteListener getListener() {
		return listener;
	}

	public static void setListener(WriteListener listener) {
	}

	/**
	 * Sends progress text to the listener with this thread as source, or prints it when no
	 * listener was given, as in main().
	 */
	public void write(String text) {
		if (listener != null) {
			listener.write(this, text);
		} else {
			System.out.print(text);
		}
	}

	public void run() {
		try {
			System.setProperty("file.encoding", "ISO-8859-15");
			System.out.println("Start");
			System.out.println("BackupFolder:" + backupFolder.getAbsolutePath());
			write("Ordner: " + backupFolder.getAbsolutePath() + "\r\n");
			// mkdir creates only the last level, so the folder's parent must already exist or
			// opening the zip below fails.
			if (!backupFolder.exists()) {
				backupFolder.mkdir();
			}
			// Names the archive from the current time to the second, so runs in different seconds
			// write separate archives.
			File zipfile = new File(backupFolder.getAbsolutePath() + File.separator + "Backup_" + Toolbox.getTimeString("yyyy_MM_dd_HH_mm_ss", System.currentTimeMillis()) + ".zip");
			zos = new ZipOutputStream(new FileOutputStream(zipfile));
			File src = new File(Toolbox.getWorkPath() + File.separator + "address");
			// Example: for the absolute path /w/address baseLength is 2, so a file with the path
			// /w/address/a.dat is stored as entry /address/a.dat.
			baseLength = src.getAbsolutePath().lastIndexOf(File.separator);
			File[] files = src.listFiles();
			// listFiles gives null for a missing or unreadable folder, which is then skipped;
			// subfolders are skipped by isFile.
			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						Debug.p("f:" + f);
						writeToZip(f, baseLength);
					}
				}
			}
			src = new File(Toolbox.getWorkPath() + File.separator + "device");
			baseLength = src.getAbsolutePath().lastIndexOf(File.separator);
			files = src.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						writeToZip(f, baseLength);
					}
				}
			}
			src = new File(Toolbox.getWorkPath() + File.separator + "modem");
			baseLength = src.getAbsolutePath().lastIndexOf(File.separator);
			files = src.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						writeToZip(f, baseLength);
					}
				}
			}
			// Closing writes the zip's directory and completes the archive, so the ready notice
			// comes after it; an exception before this point skips the notice and only prints a
			// stack trace.
			zos.close();
			if (readyListener != null) {
				readyListener.isReady(this);
			}
			write("Fertig\r\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the regular files directly inside the three folders without archiving them, leaves
	 * subfolders alone, then notifies readyListener like run().
	 */
	public void removeOld() {
		try {
			File src = new File(Toolbox.getWorkPath() + File.separator + "address");
			File[] files = src.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						f.delete();
					}
				}
			}
			src = new File(Toolbox.getWorkPath() + File.separator + "device");
			files = src.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						f.delete();
					}
				}
			}
			src = new File(Toolbox.getWorkPath() + File.separator + "modem");
			baseLength = src.getAbsolutePath().lastIndexOf(File.separator);
			files = src.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						f.delete();
					}
				}
			}
			if (readyListener != null) {
				readyListener.isReady(this);
			}
			write("Fertig\r\n");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies one file into zos in 4096-byte reads as an entry named from baseLength on. It writes
	 * a dot after about every 10,000 reads, roughly 40 MB. Exceptions pass to the caller, and the
	 * input stream is closed only after a successful copy.
	 */
	public void writeToZip(File src, int baseLength) throws DataFormatException, ZipException, FileNotFoundException, IOException {
		write("Zipping file " + src.getAbsolutePath());
		byte[] b = new byte[4096];
		int len = 0;
		FileInputStream is = new FileInputStream(src);
		ZipEntry ze = new ZipEntry(src.toString().substring(baseLength));
		zos.putNextEntry(ze);
		int count = 0;
		while ((len = is.read(b)) != -1) {
			zos.write(b, 0, len);
			if ((count++) > 10000) {
				count = 0;
				write(".");
			}
		}
		zos.closeEntry();
		write(" is done\r\n");
		is.close();
		is = null;
	}

	/**
	 * Extracts every entry of inFile below outFolder, creating parent folders as needed, and
	 * returns outFolder; on any exception it prints the trace and returns inFile instead.
	 */
	public synchronized File unzip(File inFile, File outFolder) {
		int BUFFER = 4000;
		try {
			BufferedOutputStream out = null;
			ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(inFile)));
			// basePath ends in a separator so the prefix test below rejects sibling folders, e.g.
			// base /out/ refuses /outer/x.
			String basePath = new File(outFolder.getPath() + File.separator).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				write("Unzipping " + entry);
				byte[] data = new byte[BUFFER];
				File f = new File(outFolder.getPath() + File.separator + entry.getName());
				// Canonical paths resolve names such as ../x, so an entry pointing outside
				// outFolder closes the archive and stops the whole extraction.
				if (!f.getCanonicalPath().startsWith(basePath)) {
					in.close();
					throw new IOException("Zip entry outside of target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				if (!f.getParentFile().exists()) {
					f.getParentFile().mkdirs();
				}
				out = new BufferedOutputStream(new FileOutputStream(f), BUFFER);
				int count;
				int x = 0;
				while ((count = in.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
					if (x++ > 10000) {
						x = 0;
						write(".");
					}
				}
				out.flush();
				out.close();
				write(" is done\r\n");
			}
			in.close();
			return outFolder;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inFile;
	}

	/**
	 * Runs one backup without listeners, waits for it with join, then exits the JVM.
	 */
	public static void main(String[] args) {
		try {
			Debug.init();
			BackupThread b = new BackupThread(null, null);
			b.start();
			b.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

}
