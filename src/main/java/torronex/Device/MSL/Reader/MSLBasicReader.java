/*
 * Base for readers that send one request to an MSL device and get its reply through deviceReceive
 * in a subclass. startReading sends getSequence up to three times until received is set, and
 * reports code 9999 through dataChanged when no attempt got a reply. The end finder that frames
 * replies is created lazily from the device's timeouts.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.EndFinder;
import torronex.TimeOutException;

import java.io.FileOutputStream;

public abstract class MSLBasicReader extends BasicReader {

	protected MSLDevice device = null;
	protected int count = 0;
	protected MSLPara para = null;
	protected int length = 0;

	protected int tryCount = 0;
	protected char deviceAddress = 0;

	public static final int READ_OK = 229;


	public MSLBasicReader(MSLDevice device, String name) {
		super(device, name);
		this.device = device;
		this.deviceAddress = (char) device.getDeviceAddress();
		// device must be assigned before this call, because getEndFinder reads its timeouts when
		// it builds the finder.
		this.setEndFinder(getEndFinder());
	}

	public EndFinder getEndFinder() {
		if (endFinder == null)
			endFinder = new MSLEndFinder(
					Long.valueOf(device.getStartTimeOut()),
					device.getMaxTimeOut(), device.getDataTimeOut());
		return endFinder;
	}

	public void startReading() {
		int count = 0;
		boolean ok = false;
		received = false;
		try {
			device.setReader(this);
			// Allows three attempts; a timeout is logged and still uses up an attempt, while a
			// send with no reply waits one second before the next one.
			while (!ok && count++ < 3) {
				if (!active)
					return;
				try {
					write("Send sequence. Wait...(max "
							+ getEndFinder().getMaxTimeOut() / 1000
							+ "sec)\r\n");
					device.send(getSequence(), getEndFinder());
					if (received) {
						ok = true;
					} else {
						sleep(1 * 1000);
					}
				} catch (TimeOutException t) {
					write("Error:" + t.getMessage() + "\r\n" + " " + this
							+ "\r\n");
					t.printStackTrace();
				}
			}
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			if (!received) {
				device.dataChanged(this, 9999);
			} else {
				write("OK\r\n");
			}
		}
	}

	 public abstract byte[] getSequence();

	public void writeFile(String fileName,byte[] d){
		try{
			FileOutputStream file = new FileOutputStream(fileName);
			file.write(d);
			file.close();
		}catch(Exception e){
			e.printStackTrace();
		}
			
	}
	
}
