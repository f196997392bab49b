/*
 * Runs an open-ended relay test on the single EA box given by EATestDialog. run opens the port
 * once and then, until stopIt, repeats writing an alternating pattern, waiting, reading the relays
 * back and waiting for a reply. Unlike EABoxTestJob, it starts the writer and reader threads
 * directly, does not retry open, and treats every dataChanged call as a reply.
 */
package torronex.Gui.Device.EABox.Test;

import torronex.Debug;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.Reader.EABoxRelaisReader;
import torronex.Device.EABox.Writer.EABoxRelaisWriter;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

public class EABoxTestThread extends Thread implements DataChangeListener, ErrorListener, WriteListener, PortOwner {

	EABoxDevice device = null;
	EABoxRelaisWriter eaBoxRelaisWriter = null;
	EABoxRelaisReader eaBoxRelaisReader = null;
	
	int toogle = 1;
	boolean active = true;
	public boolean isReceived = false;
	
	EATestDialog dialog = null;
	public EABoxTestThread(EATestDialog dialog, EABoxDevice device) {
		super("EABoxTestThread");
		this.dialog = dialog;
		this.device = device;
	}

	/**
	 * Releases the port and the change listener; clearing active ends run's loop and any pause
	 * within a second.
	 */
	public void stopIt() {
		try {
			device.close(this);
			device.removeChangeListener(this);
		}
		catch(Exception ex) {
			write(this, "Error: "+ex.getMessage());
		}
		active = false;
	}

	@Override
	public String getOwnerName() {
		return "EABoxTestThread";
	}
	
	public void run() {
		try {
			device.open(this);
			device.addChangeListener(this);
		}
		catch(Exception ex) {
			write(this, "Error: "+ex.getMessage());
		}
		// count is declared outside the loop, so the extra reply waits below add up to at most
		// five over the whole run. After that, each round goes straight from the read to the next
		// write.
		int count = 0;
		while(active) {
			isReceived = false;
			sendData();
			// Waits at least 3 s and at most 12 s, stopping in between once isReceived is set.
			pause(3000, 12000);
			if(active) {
				readData();
			}
			while(active && !isReceived && count++ < 5) {
				pause(5000, 12000);
			}
		}
	}
	
	public void pause(int min, int max) {
		try {
			long count = 0;
			while(active && ((!isReceived && count < max) || count < min)) {
				count+=1000;
				Thread.sleep(1000);
			}
		}
		catch(InterruptedException ex) {
		}
	}

	public static void main(String[] args) {
		new EABoxTestThread(null, null);
	}

	@Override
	public void dataChanged(Object source, int type) {
		isReceived = true;
		// 17 = relais flags changed
		if(type == 17) {
			String s = "";
			if(source instanceof EABoxRelaisWriter) {
				EABoxRelaisWriter ew = (EABoxRelaisWriter)source;
				s = ew.id+" - ";
			}
			else if(source instanceof EABoxRelaisReader) {
				EABoxRelaisReader er = (EABoxRelaisReader)source;
				s = er.id+" - ";
			}
			write(this, s+" Receive:\t"+getText(device.getRelaisFlags())+"\n\r");
		}
	}

	public String getText(boolean[] b) {
		String ret = "";
		for(boolean bb: b) {
			if(bb) {
				ret+="1";
			}
			else {
				ret+="0";
			}
		}
		return ret;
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

	/**
	 * Same alternation as in EABoxTestJob: 01010101 on the first call, 10101010 on the next, and
	 * so on.
	 */
	public void sendData() {
		boolean[] b = new boolean[8];
		if(toogle == 1) {
			for(int i = 0; i < 8; i++) {
				if(i%2 == 0) {
					b[i] = false;
				}
				else {
					b[i] = true;
				}
			}
		}
		else {
			for(int i = 0; i < 8; i++) {
				if(i%2 == 0) {
					b[i] = true;
				}
				else {
					b[i] = false;
				}
			}
		}
		toogle*=-1;
		isReceived = false; 
		device.setRelaisFlags(b);
		write(this, "Send:\t"+getText(device.getRelaisFlags())+"\n\r");
		eaBoxRelaisWriter = 	new EABoxRelaisWriter(device);
		eaBoxRelaisWriter.setMaxWait(EATestDialog.TEST_MAXWAIT);

		device.setWriteListener(this);
		device.setErrorListener(this);
		eaBoxRelaisWriter.start();
	}

	/**
	 * isReceived is cleared first so that an earlier reply is not taken as the answer to this
	 * read.
	 */
	public void readData() {
		isReceived = false;
		eaBoxRelaisReader = new EABoxRelaisReader(device);

		device.setWriteListener(this);
		device.setErrorListener(this);
		eaBoxRelaisReader.start();
	}


}
