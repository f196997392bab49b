/*
 * Downloads each SourceTarget over HTTP from the given server into the local update directory on a
 * background thread. It reports progress to the dialog as it goes. When every file has arrived, it
 * calls setReady and writes an ok.bin file holding the current time stamp. Any failure clears
 * wasOK, and after the run the dialog's permission message is shown.
 */
package torronex.Gui;

import torronex.Debug;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class UpdateThread extends Thread {

	String server = null;

	UpdateDialog dialog = null;

	String root = "update" + File.separator;

	ArrayList<SourceTarget> sourceList = new ArrayList<SourceTarget>();

	boolean wasOK = true;

	public UpdateThread(UpdateDialog dialog, String server, ArrayList<SourceTarget> list) {

		this.dialog = dialog;
		this.server = server;

		// Copies the entries, so later changes to the caller's list do not affect this thread.
		sourceList.addAll(list);
		File temp = new File("update");
		// The update directory is created before update/lib, because mkdir creates only one level.
		if (!temp.exists())
			temp.mkdir();
		temp = new File("update" + File.separator + "lib");
		if (!temp.exists())
			temp.mkdir();
	}

	public void run() {
		boolean ok = false;
		try {
			for (SourceTarget s : sourceList) {
				// ok keeps only the last file's result, so earlier failures are tracked through
				// wasOK.
				ok = read(s);
			}
			// complete only when every file came (a failed one has set wasOK false)
			if (ok && wasOK && dialog != null) {
				dialog.setReady();

				// Write information file
				File temp = new File(root + "ok.bin");
				FileOutputStream out;

				try {
					out = new FileOutputStream(temp);
					out.write(Toolbox.getCurrentTimeString("dd.MM.yyyy HH:mm:ss").getBytes());
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					wasOK = false;
				}
			}
		} catch (Exception ioe) {
			write("Ixception: " + ioe);
		}
		if (!wasOK) {
			dialog.showMessage();
		}
	}

	/*
	 * read target from server and write it to file
	 */
	public boolean read(SourceTarget sourceTarget) {
		URL url = null;
		InputStream input = null;
		boolean ok = false;
		FileOutputStream out = null;
		try {
			url = new URL("http://" + server + "/" + sourceTarget.getSource());

			Debug.println("URL:" + url);

			// Content length is read on a separate connection and is -1 when the server gives
			// none, which makes the percentages negative; 8000 of 20000 bytes gives 40.
			double max = url.openConnection().getContentLength();
			input = url.openStream();
			int length = 0;
			byte[] buffer = new byte[4000];
			File temp = new File(root + sourceTarget.getTarget());
			out = new FileOutputStream(temp);
			double cur = 0;
			int count = 0;
			int percent = 0;

			String text = "Read " + sourceTarget.target + "..." + percent + "%";
			dialog.setProgress(text, percent);

			while ((length = input.read(buffer, 0, buffer.length)) > 0) {
				out.write(buffer, 0, length);
				cur += length;

				// Updates progress on the first buffer and every fifth one after that (count 0, 5,
				// 10 and so on).
				if (count++ % 5 == 0) {
					percent = (int) ((cur / max) * 100D);
					if (dialog != null) {
						text = "Read " + sourceTarget.getTarget() + "..." + percent + "%";
						dialog.setProgress(text, percent);
					}
				}
			}
			if (dialog != null) {
				text = "Read " + sourceTarget.getTarget() + "..." + "100%";
				dialog.setProgress(text, 100);
			}
			ok = true;
		} catch (MalformedURLException me) {
			write("MalformedURLException: " + me);
			wasOK = false;
		} catch (Exception ioe) {
			write("Exception: " + ioe);
			wasOK = false;
		} finally {
			try {
				input.close();
				out.close();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return (ok);
	}

	/**
	 * Messages are printed only when there is no dialog; when there is a dialog they are dropped.
	 */
	public void write(String text) {
		if (dialog == null)
			Debug.println("text:" + text);
	}

	public boolean isWasOK() {
		return wasOK;
	}

	public void setWasOK(boolean wasOK) {
		this.wasOK = wasOK;
	}
}
