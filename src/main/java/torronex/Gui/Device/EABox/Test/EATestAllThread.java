/*
 * Tests all active EA boxes one after another for EATestDialog. run builds one EABoxTestJob per
 * active device of the EA box type, then cycles through them until stopIt. Each job runs on its
 * own thread, and the next starts only after it finishes. Job output arrives through write and is
 * passed on to the dialog.
 */
package torronex.Gui.Device.EABox.Test;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.EABox.EABoxDevice;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.util.ArrayList;

public class EATestAllThread extends Thread implements DataChangeListener, ErrorListener, WriteListener {

	EATestDialog dialog = null;
	
	boolean active = true;
	
	ArrayList<EABoxTestJob> list = new ArrayList<EABoxTestJob>();
	
	public EATestAllThread(EATestDialog dialog) {
		super("EATestAllThread");
		this.dialog = dialog;
	}

	/**
	 * Clears active first so that run starts no further jobs, then stops every job and waits 2 s
	 * for them to release their ports.
	 */
	public void stopIt() {
		active = false;
		stopThreads();
	}
	
	public void run() {
		try {
			EABoxDevice eaBox = null;
			for(BasicDevice d: BasicDevice.list()) {
				// 6 = EA box device type
				if(d.isActive() && d.getDeviceType() == 6) {
					eaBox = (EABoxDevice)d;
					list.add(new EABoxTestJob(this, eaBox));
				}
			}
			while(active) {
				for(EABoxTestJob et: list) {
					if(active) {
						Thread t = new Thread(et);
						// reset must come before start, because a finished job has active false
						// and would otherwise end at once.
						et.reset();
						t.start();
						while(et.isActive() && active) {
							sleep(1000);
						}
						Thread.sleep(1000);
					}
				}
			}
		}
		catch(Exception ex) {
			write(this, "Error: "+ex.getMessage());
		}
	}

	public void stopThreads() {
		for(EABoxTestJob eaBoxThread: list) {
			eaBoxThread.stopIt();
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void dataChanged(Object source, int type) {
	}

	@Override
	public void write(Object source, String text) {
		if(dialog != null) {
			dialog.write(source, text);
		}
		else {
			Debug.println("text:"+text);
		}
	}

	@Override
	public void writeError(Object source, int changeType, String msg) {
		write(source, msg);
	}

	public void pause() {
		try {
			Thread.sleep(1000);
		}
		catch(InterruptedException ex) {
		}
	}

}
