/*
 * Base thread for one-off EA box jobs. The constructor registers the thread as the device's change
 * listener and hands the write and error listeners to the device. run waits for the port to be
 * free, opens it with this thread as owner, calls the subclass's execute and closes the port
 * again. Subclasses start a reader or writer and call waitFor, which returns once dataChanged sets
 * received or the timeout passes.
 */
package torronex.Gui.Device.EABox.Camping;

import torronex.Debug;
import torronex.Device.EABox.EABoxDevice;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

public abstract class WorkThread extends Thread implements DataChangeListener, PortOwner {

	WriteListener listener = null;
	ErrorListener errorListener = null;
	boolean received = false;
	EABoxDevice device = null;
	boolean active = true;
	
	public WorkThread(EABoxDevice device, WriteListener listener, ErrorListener errorListener) {
		super("WorkThread_"+device.getName());
		
		this.device = device;
		device.addChangeListener(this);
		device.setWriteListener(listener);
		device.setErrorListener(errorListener);
		this.listener = listener;
		this.errorListener = errorListener;
	}

	@Override
	public String getOwnerName() {
		return "WorkThread_"+device.getName();
	}

	@Override
	public void dataChanged(Object source, int type) {
		received = true;
	}

	/**
	 * Only state 10 counts as success; any other value from device.open makes run skip execute.
	 */
	public boolean open(PortOwner owner) {
		int state = device.open(owner);
		// 10 = port opened
		if(state == 10) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void write(String txt) {
		if(listener != null) {
			listener.write(this, txt);
		}
		else {
			Debug.p(txt);
		}
	}
	
	/**
	 * Polls every 500 ms at most 20 times, so it gives up after about 10 seconds. It clears
	 * received on return so the next step starts unflagged.
	 */
	public void waitFor() {
		int count = 0; 
		while(!received && count++ < 20) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		received = false;
	}
		
	/**
	 * Waits up to six 500 ms sleeps (3 s) for the port to be closed, then tries open anyway;
	 * active turns false whether or not open succeeded.
	 */
	public void run() {
		int count = 0;
		while(!device.isClosed() && count++ < 6) {
			try {
				sleep(500);
			} catch (InterruptedException e) {
			} 
		}
		if(open(this)) {
			execute();
			device.close(this);
		}
		active = false;
	}
	
	abstract public void execute();

	public boolean isActive() {
		return active;
	}
}
