/*
 * Base class for the Frako writers. startWriting runs a send-and-poll retry loop, while each
 * subclass supplies the request through getSequence and sets dataOK, lastError and received in its
 * deviceReceive. An AD08FrakoEndFinder bound to this writer frames the replies. If no reply set
 * dataOK, startWriting reports 9999 through device.dataChanged before the writer stops.
 */
package torronex.Device.AD08Frako.Writer;

import torronex.Device.AD08Frako.AD08FrakoDevice;
import torronex.Device.AD08Frako.Reader.AD08FrakoEndFinder;
import torronex.Device.Common.BasicWriter;
import torronex.Device.Common.Modbus.ModbusPara;
import torronex.PortOwner;

import java.io.FileOutputStream;

public abstract class AD08FrakoBasicWriter extends BasicWriter implements PortOwner {
	protected AD08FrakoDevice device = null;
	protected int count = 0;
	protected ModbusPara para = null;
	protected int length = 0;
	protected int tryCount = 0;
	protected char deviceAddress = 0x00;
	public static final int WRITE_OK = 0xe5;
	protected int lastError = 0;
	protected boolean dataOK = false;

	public AD08FrakoBasicWriter(AD08FrakoDevice device, String name) {
		super(device, name);
		this.device = device;
		deviceAddress = device.getDeviceAddressAsChar();
		setEndFinder(new AD08FrakoEndFinder(this));
	}

	public String getOwnerName() {
		return "AD08FrakoBasicWriter_" + device.getName();
	}

	/**
	 * Opens the port when it is closed, sends, then polls dataOK ten times at 100 ms intervals.
	 * The do-while sends once and repeats while count++ < 6, which allows at most seven sends. It
	 * stops early once dataOK is set or a device error reaches lastError.
	 */
	public void startWriting() {
		try {
			int count = 0;
			dataOK = false;
			do {
				received = false;
				FrakoWriteRequest request = getSequence();
				write("Send sequence. Wait...(max " + getEndFinder().getMaxTimeOut() / 1000 + "sec)\r\n");
				if (device.getPort().isClosed()) {
					try {
						device.open(this);
					} catch (Exception e) {
						write("Error Open Port:" + e.getMessage() + "\r\n");
						e.printStackTrace();
					}
				}
				device.send(request.getData(), getEndFinder());
				int x = 0;
				while (active && x++ < 10 && !dataOK)
					sleep(100);
			} while (dataOK == false && count++ < 6 && lastError == 0);

		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			// Failure code 9999 is reported whenever dataOK was not set.
			if (!dataOK) {
				device.dataChanged(this, 9999);
			} else {
				write("OK\r\n");
			}
			this.stopIt();
		}
	}

	/**
	 * tryCount starts at 0, so the first five timeouts each call run() again and the sixth stops
	 * the writer.
	 */
	public void onPortTimeOut() {
		writeError(this, 0, "timeout");
		tryCount++;
		if (tryCount < 6)
			run();
		else
			stopIt();
	}
	public abstract FrakoWriteRequest getSequence();
	
	public void writeFile(String fileName, byte[] d) {
		try {
			FileOutputStream file = new FileOutputStream(fileName);
			file.write(d);
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
