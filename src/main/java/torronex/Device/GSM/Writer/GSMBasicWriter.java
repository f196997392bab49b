/*
 * Shared base for the GSM writers. The constructor captures the device and its address as a char.
 * startWriting then sends the subclass's getSequence bytes through the device with a fresh
 * GSMWriteEndFinder. Subclasses set received in deviceReceive, and if it is still false after the
 * send, change code 9999 is reported.
 */
package torronex.Device.GSM.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMPara;
import torronex.EndFinder;

import java.io.FileOutputStream;

public abstract class GSMBasicWriter extends BasicWriter {

	protected GSMDevice device = null;
	protected int count = 0;
	protected GSMPara para = null;
	protected int length = 0;
	protected int tryCount = 0;
	protected char deviceAddress = 0;
	/**
	 * 229 is 0xE5, the first reply byte that every subclass treats as success.
	 */
	public static final int WRITE_OK = 229;

	public GSMBasicWriter(GSMDevice d, String name) {
		super(d, name);
		device = d;
		this.deviceAddress = d.getDeviceAddressAsChar();
		setEndFinder(getEndFinder());
	}

	@Override
	public void startWriting() {
		try {
			write("Send sequence. Wait...(max "
					+ (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
			device.send(getSequence(), getEndFinder());
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			// This also runs when send throws, so a request that fails or gets no answer still
			// reports code 9999.
			if (!received)
				device.dataChanged(this, 9999);
		}
	}

	public void writeFile(String file, byte[] d) {
		try {
			FileOutputStream f = new FileOutputStream(file);
			f.write(d);
			f.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract byte[] getSequence();

	@Override
	public EndFinder getEndFinder() {
		// Each call builds a new end finder.
		return (new GSMWriteEndFinder(this));
	}

}
