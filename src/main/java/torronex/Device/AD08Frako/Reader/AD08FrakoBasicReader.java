/*
 * Shared send-and-wait loop for the Frako readers. startReading() asks the subclass for a request
 * through getSequence(), sends it through the device with an AD08FrakoEndFinder, and then polls
 * dataOK, which the subclass's deviceReceive() sets. It retries until data arrives, the device
 * reports an error, the tries run out or the reader stops being active. isEcho() lets subclasses
 * reject an answer that is a byte-for-byte copy of what was sent.
 */
package torronex.Device.AD08Frako.Reader;

import torronex.Device.AD08Frako.AD08FrakoDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.Common.Modbus.ModbusPara;
import torronex.EndFinder;
import torronex.TimeOutException;

import java.io.FileOutputStream;

public abstract class AD08FrakoBasicReader extends BasicReader {
	
	protected AD08FrakoDevice device = null;
	
	protected ModbusPara para = null;
	protected int length = 0;
	protected char deviceAddress = 0;
	public static final int READ_OK = 0xE5;
	
	/**
	 * Last bytes sent; isEcho() compares incoming data against them.
	 */
	byte[] seq = null;
	/**
	 * Set by subclasses on a good answer; startReading() does not reset it.
	 */
	protected boolean dataOK = false;
	
	protected int lastError = 0;
	
	boolean wasEcho = false;
	
	public AD08FrakoBasicReader(AD08FrakoDevice device, String name) {
		super(device, name);
		this.device = device;
		this.deviceAddress = (char)device.getDeviceAddress();
		// getEndFinder() returns a new AD08FrakoEndFinder on each call, so the calls in
		// startReading() get fresh instances as well.
		setEndFinder(getEndFinder());
		setTryCount(2);
	}
	
	@Override
	public EndFinder getEndFinder() {
		return new AD08FrakoEndFinder(this);
	}
	
	@Override
	public void startReading() {
		try {
			int count = 0;

			// count is post-incremented against getTryCount(), so with the try count of 2 the loop
			// sends at most four times: the checks are 0<=2, 1<=2, 2<=2, then 3<=2 fails.
			do {
				received = false;

				FrakoReadRequest request = getSequence();

				seq = request.getData();
				write("Send sequence ["+Integer.toHexString(request.getSwNr())+"/"+request.getOffset()+"]. Wait...(max "+(getEndFinder().getMaxTimeOut()/1000)+"sec)\r\n");
	
				try {
					device.send(seq, getEndFinder());
				}
				catch (TimeOutException t) {
					t.printStackTrace();
					if (active)
						writeError(this, 0, "Error:"+t.getMessage()+"\r\n");
				}
				
				int x = 0;
				
				// Polls up to 10 times 50 ms, about 500 ms in all, then waits one more second if
				// there is still no data.
				while (x++ < 10 && !dataOK && active) {
					sleep(50);
				}
				
				if (!dataOK && active) { // noch warten ?
					sleep(1000);
				}

			} while (!dataOK && count++ <= getTryCount() && lastError == 0 && active);

		} catch (Exception e) {
			write("Error:"+e.getMessage()+"\r\n");
			e.printStackTrace();
		}
		finally {
			// On failure, code 9999 is signalled through dataChanged().
			if (!dataOK) {
				device.dataChanged(this, 9999);
			}
			else {
				write("OK\r\n");
			}
		
		}
	}

	

	/**
	 * write file to HD
	 * @param fileName
	 * @param d
	 */
	public void writeFile(String fileName, byte[] d) {
		try {
			FileOutputStream file = new FileOutputStream(fileName);
			file.write(d);
			file.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * return an request
	 * @return
	 */
	public abstract FrakoReadRequest getSequence();
	

	public boolean isEcho(byte[] d) {
		// Returns true only when both arrays are non-null, the same length and equal byte for
		// byte; the result is also kept in wasEcho.
		boolean ret = true;
		if (d != null && seq != null) {
			if (d.length == seq.length) {
				for (int i =0 ; i<d.length; i++) {
					if (d[i] != seq[i]) {
						ret = false;
						break;
					}
				}
			}
			else {
				ret = false;
			}
		}
		else {
			ret = false;
		}
		
		setWasEcho(ret);
		return ret;
	}

	public boolean isWasEcho() {
		return wasEcho;
	}

	public void setWasEcho(boolean wasEcho) {
		this.wasEcho = wasEcho;
	}

}
