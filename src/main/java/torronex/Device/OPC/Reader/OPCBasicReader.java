/*
 * Base for OPC readers: a subclass builds the request in getSequence and handles the answer in
 * deviceReceive, which sets dataOK on success. startReading sends the request through the device
 * and waits for that flag. It retries only while tries remain, lastError is 0 and the reader is
 * active, then reports the outcome to the device and sets isReady. The end finder and its timeouts
 * are created once, from the device's channel count.
 */
package torronex.Device.OPC.Reader;

import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.OPC.OPCDevice;
import torronex.EndFinder;
import torronex.TimeOutException;

public abstract class OPCBasicReader extends BasicReader {
	

	protected OPCDevice device = null;

	protected int length = 0;

	protected char deviceAddress = 0;
	public static final int READ_OK = 0xE5;
	/**
	 * Bytes of the last request sent; isEcho compares each answer against them.
	 */
	byte[] seq = null;
	protected boolean dataOK = false;
	protected int lastError = 0;
	boolean wasEcho = false;
	protected long sleepDataNotOK = 1000;

	public OPCBasicReader(OPCDevice device, String name) {
		super(device, name);
		this.device = device;
		this.deviceAddress = (char) device.getDeviceAddress();
		setEndFinder(getEndFinder());
		setTryCount(1);
		sleepDataNotOK = 1000;
	}
	
	@Override
	public EndFinder getEndFinder() {
		if ( endFinder == null ){
			// Timeouts grow with the channel count: 3 channels give a max of 12000 + 6000 = 18000
			// ms and a start of 17000 ms, so the progress message shows 18sec.
			int c = device.opcChannel().size();
			device.setMaxTimeOut(12000 + (c*2000));
			device.setStartTimeOut(11000 +(c*2000));
			endFinder = new OPCEndFinder(this,device.isModbusTCP(), device.getStartTimeOut(), device.getDataTimeOut(), device.getMaxTimeOut()); 
		}
		return endFinder;
	}

	@Override
	public void startReading() {
		int count = 0;
		try {
			do {
				received = false;
				OPCRequest para = getSequence();
				seq = para.getData();
				write("Send read sequence. Wait...(max "
						+ (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
					try {
						device.send(seq, getEndFinder());
					} catch (TimeOutException t) {
						System.err.println("Reader:" + getName());
						t.printStackTrace();
						if (active)
							writeError(this,0,"Error:" + t.getMessage() + "\r\n");
						// timeout type 99 stops the reader
						if (t.getType() == 99) {
							active = false;
						}
					}
				// Give deviceReceive up to 10 × 50 = 500 ms to set dataOK, then wait another 1000
				// ms if it still has not.
				int x = 0;
				while (x++ < 10 && !dataOK && active) {
					sleep(50);
				}
				if (!dataOK && active) {
					sleep(1000);
				}
				Debug.println("dataOK:" + dataOK + " getTryCount():" + getTryCount() + " lastError:" + lastError + " active:" + active);
				if (dataOK)
					break;
			} while ((++count < getTryCount()) && lastError == 0 && active);
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			// The finally block runs after an exception as well, so isReady is still set for
			// callers waiting on it.
			if (!dataOK) {
				// 9999 signals that no data was read
				device.dataChanged(this, 9999);
			} else {
				write("OK\r\n");
			}
			isReady = true;
		}
	}
	
	public abstract OPCRequest getSequence();

	/**
	 * True only when the answer matches the last sent sequence byte for byte; null on either side
	 * or a different length gives false, and the result is also kept in wasEcho.
	 */
	public boolean isEcho(byte[] response) {
		boolean ret = true;
		if (response == null || seq == null)
			ret = false;
		else if (response.length == seq.length) {
			for (int i = 0; i < response.length; i++) {
				if (response[i] != seq[i]) {
					ret = false;
					break;
				}
			}
		} else
			ret = false;
		setWasEcho(ret);
		return ret;
	}

	public boolean isWasEcho() {
		return wasEcho;
	}

	public void setWasEcho(boolean wasEcho) {
		this.wasEcho = wasEcho;
	}

	public long getSleepDataNotOK() {
		return sleepDataNotOK;
	}

	public void setSleepDataNotOK(long sleepDataNotOK) {
		this.sleepDataNotOK = sleepDataNotOK;
	}

	public boolean isDataOK() {
		return dataOK;
	}
}
