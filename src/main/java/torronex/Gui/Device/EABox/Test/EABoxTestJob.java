/*
 * Runs one relay test cycle against one EA box for EATestAllThread. run opens the port with
 * retries and then, three times, writes an alternating relay pattern, waits, reads the relays back
 * and waits again, and finally calls stopIt. dataChanged sets isReceived, which lets pause end
 * early, and logs the received flags. All output goes through write to the owning EATestAllThread,
 * or to Debug when there is none.
 */
package torronex.Gui.Device.EABox.Test;

import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.Reader.EABoxRelaisReader;
import torronex.Device.EABox.Writer.EABoxRelaisWriter;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

public class EABoxTestJob implements Runnable, DataChangeListener, ErrorListener, WriteListener, PortOwner {

	EABoxDevice device = null;
	EABoxRelaisWriter eaBoxRelaisWriter = null;
	EABoxRelaisReader eaBoxRelaisReader = null;
	
	int toogle = 1;
	boolean active = true;
	public boolean isReceived = false;
	
	EATestAllThread eaTestAllThread = null;
	
	public EABoxTestJob(EATestAllThread eaTestAllThread, EABoxDevice device) {
		this.eaTestAllThread = eaTestAllThread;
		this.device = device;
	}

	@Override
	public String getOwnerName() {
		return "EABoxTestJob";
	}

	/**
	 * Stops any running writer and reader, gives them 500 ms, then releases the port and the
	 * change listener. active is set false even if this fails, which ends run's loop and any
	 * pause.
	 */
	public void stopIt() {
		try {
			if(eaBoxRelaisWriter != null) {
				eaBoxRelaisWriter.stopIt();
				eaBoxRelaisWriter = null;
			}
			if(eaBoxRelaisReader != null) {
				eaBoxRelaisReader.stopIt();
				eaBoxRelaisReader = null;
			}
			Thread.sleep(500);
			device.close(this);
			device.removeChangeListener(this);
		}
		catch(Exception ex) {
			write(this, "Error ["+device.getName()+"]: "+ex.getMessage());
		}
		active = false;
	}

	/**
	 * Restores the start state so that a rerun begins with the 01010101 pattern; without it a
	 * finished job, left with active false, would skip every cycle.
	 */
	public void reset() {
		active = true;
		isReceived = false;
		toogle = 1;
	}
	
	@Override
	public void run() {
		try {
			// Tries open up to six times in all, one second apart, and continues to the test
			// cycles even if the port never opened.
			int count = 0;
			int state = device.open(this);
			// 10 = port opened
			while(count < 5 && state != 10) {
				count++;
				Thread.sleep(1000);
				state = device.open(this);
			}
			device.addChangeListener(this);
		}
		catch(Exception ex) {
			write(this, "Error ["+device.getName()+"]: "+ex.getMessage());
		}
		int count = 0;
		while(count++ < 3 && active) {
			sendData();
			// pause(3000, 4001) waits at least 3 s and, without a reply, until count passes 4001,
			// which is 5 s. The later pause(5000, 4001) always takes 5 s because its minimum
			// exceeds its maximum.
			pause(3000, 4000+1);
			if(active) {
				readData();
			}
			pause(5000, 4000+1);
		}
		stopIt();
	}
	
	public void pause(long min, long max) {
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

	public boolean isActive() {
		return active;
	}

	@Override
	public void dataChanged(Object source, int type) {
		if(type != 9999) {
			isReceived = true;
		}
		// 17 = relais flags changed
		if(type == 17) {
			String s = "";
			if(source instanceof EABoxRelaisWriter) {
				EABoxRelaisWriter ew = (EABoxRelaisWriter)source;
				s = "[ID="+ew.id+"]";
			}
			else if(source instanceof EABoxRelaisReader) {
				EABoxRelaisReader er = (EABoxRelaisReader)source;
				s = "[ID="+er.id+"]";
			}
			write(this, "Receive ["+device.getName()+"] "+s+":\t"+getText(device.getRelaisFlags())+"\n\r");
		}
	}

	/**
	 * Renders the flags as one digit per relay, e.g. {false,true,false} gives 010; an empty array
	 * gives an empty string.
	 */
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
		if(eaTestAllThread != null) {
			eaTestAllThread.write(source, text);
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
	 * Builds 01010101 when toogle is 1 and 10101010 otherwise, then flips toogle between 1 and -1
	 * so that consecutive calls alternate. isReceived is cleared before the writer starts so the
	 * following pause waits for this write's reply.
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
		device.setRelaisFlags(b);
		write(this, "Send ["+device.getName()+"]:\t"+getText(device.getRelaisFlags())+"\n\r");
		isReceived = false; 
		eaBoxRelaisWriter = 	new EABoxRelaisWriter(device);
		eaBoxRelaisWriter.setMaxWait(EATestDialog.TEST_MAXWAIT);

		device.setWriteListener(this);
		device.setErrorListener(this);
		BasicReader.startReader(this, this, eaBoxRelaisWriter);
	}
	
	static int xx = 0;

	public void readData() {
		isReceived = false;
		eaBoxRelaisReader = new EABoxRelaisReader(device);

		device.setWriteListener(this);
		device.setErrorListener(this);
		BasicReader.startReader(this, this, eaBoxRelaisReader);
	}


}
