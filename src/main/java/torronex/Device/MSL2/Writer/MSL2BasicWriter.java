/*
 * Common base for the writers. It stores the device, takes the device's address as the default
 * target, installs the end finder and offers a send loop with retries. Subclasses supply
 * getSequence and deviceReceive, and the reply handler is expected to set received while
 * device.send runs. startWriting reports change code 9999 when it ends without received set.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.EndFinder;
import torronex.TimeOutException;

import java.io.FileOutputStream;

public abstract class MSL2BasicWriter extends BasicWriter{


	protected MSL2Device device = null;
	protected int count = 0;
	protected MSL2Para para = null;
	protected int length = 0;
	protected int tryCount = 0;
	protected char deviceAddress = 0;
	public static final int WRITE_OK = 229;
	
	public MSL2BasicWriter(MSL2Device device,String name){
		super(device,name);
		this.device =  device;
		deviceAddress = device.getDeviceAddressAsChar();
		// getEndFinder can be overridden and runs here, before subclass constructors, so overrides
		// may only use fields assigned above.
		setEndFinder(getEndFinder());
	}

	public  void startWriting() {
		boolean ok = false;
		int count = 0;

		try{
		// count++ < 3 allows three sends. A TimeOutException waits one second and retries, while
		// any other exception ends the loop through the outer catch.
		while (!ok && count++ < 3) {
			try {
				write("Send sequence. Wait...(max "
						+ (this.getEndFinder().getMaxTimeOut() / 1000)
						+ "sec)\r\n");
				device.send(getSequence(), this.getEndFinder());
				ok = true;
			} catch (TimeOutException t) {
				t.printStackTrace();
				write("Error:" + t.getMessage() + "\r\n");
				sleep(1000);
			}
		}
		
	} catch (Exception e) {
		write("Error:" + e.getMessage() + "\r\n");
		e.printStackTrace();
	}finally {
		if (!received) {
			device.dataChanged(this, 9999);
		}
	}
	}
	public void writeFile(String fileName, byte[] d) {
		try {
			FileOutputStream file = new FileOutputStream(fileName);
			file.write(d);
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public abstract byte[] getSequence();
	public EndFinder getEndFinder() {
		return new MSL2WriteEndFinder(this);

	}
}
