/*
 * Base class for the AD44 register writers: it runs the send-and-wait retry loop, owns one shared
 * end finder and holds the flags that subclasses set from replies. A subclass builds its request
 * in getSequence and reports the reply in deviceReceive by setting dataOK or lastError.
 * startWriting polls both of these to decide whether to resend.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.BasicWriter;
import torronex.Device.Common.Modbus.ModbusPara;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.EABox2.Writer.EABox2WriteEndFinder;
import torronex.EndFinder;
import torronex.PortOwner;

import java.io.FileOutputStream;

public abstract class AD44BasicWriter extends BasicWriter implements
		PortOwner {
	protected AD44Device device = null;
	protected int count = 0;
	protected ModbusPara para = null;
	protected int length = 0;
	protected int tryCount = 0;
	protected char deviceAddress = 0;
	public final static int WRITE_OK = 0xE5;
	protected int lastError = 0;
	protected boolean dataOK = false;
	EABox2WriteEndFinder ad44WriteEndFinder = null;

	public AD44BasicWriter(AD44Device device, String name) {
		super(device, name);
		this.device = device;
		this.deviceAddress = device.getDeviceAddressAsChar();
		setEndFinder(getEndFinder());
	}

	public String getOwnerName() {
		return "AD44BasicWriter";
	}

	public void startWriting() {
		try {
			int x;
			int count = 0;
			dataOK = false;
			// Each pass sends once, then checks dataOK up to ten times with sleep(100) between
			// checks. The loop stops on success, on a Modbus error in lastError, or after the
			// seventh send, because count++ < 6 allows six resends.
			do {
				received = false;
				ModbusRequest request = this.getSequence();
				write("Send sequence[" + request.getStartingAddress() + "/"
						+ request.getQuantity() + "]. Wait...(max "
						+ (this.getEndFinder().getMaxTimeOut() / 1000)
						+ "sec)\r\n");
				// The port is reopened when needed; a failure to open is only logged, and the send
				// is still attempted.
				if (device.getPort().isClosed()) {
					try {
						device.open(this);
					} catch (Exception e) {
						write("Error Open Port:" + e.getMessage() + "\r\n");
						e.printStackTrace();
					}
				}
				device.send(request.getData(), getEndFinder());
				x = 0;
				while (active && x++ < 10 && !dataOK)
					sleep(100);
			} while (!dataOK && count++ < 6 && lastError == 0);
			if (dataOK)
				write("OK\r\n");
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			// A run that is still active but was never confirmed reports 9999 to the device before
			// stopping.
			if (active && !dataOK)
				device.dataChanged(this, 9999);
			stopIt();
		}
	}

	public void onPortTimeOut() {
		this.writeError(this, 0, "timeout");
		this.tryCount++;
		// Each timeout runs the writer again until tryCount reaches 6, after which it stops.
		if (this.tryCount < 6)
			run();
		else
			stopIt();
	}

	public void writeFile(String fileName, byte[] d) {
		FileOutputStream file;
		try {
			file = new FileOutputStream(fileName);
			file.write(d);
			file.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	abstract public ModbusRequest getSequence();

	public EndFinder getEndFinder() {
		// The end finder is created once on first use and then reused, so the constructor, sends
		// and setMaxTimeOut all share the same instance.
		if (this.ad44WriteEndFinder == null)
			this.ad44WriteEndFinder = new EABox2WriteEndFinder(this);
		return this.ad44WriteEndFinder;
	}

	public void setMaxTimeOut(long maxTimeOut) {
		getEndFinder();
		this.ad44WriteEndFinder.setMaxTimeOut(maxTimeOut);
	}
}
