/*
 * Shared send-and-retry logic for AD08 writers. Subclasses supply getSequence, which builds the
 * request, and deviceReceive, which sets dataOK and lastError from the reply. startWriting sends
 * the request, polls dataOK, and resends until it succeeds, a device error is recorded, or the
 * retry limit is reached. One EABox2WriteEndFinder is created lazily and reused for sending,
 * timeout reporting and setMaxTimeOut.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.BasicWriter;
import torronex.Device.Common.Modbus.ModbusPara;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.EABox2.Writer.EABox2WriteEndFinder;
import torronex.EndFinder;
import torronex.PortOwner;

import java.io.FileOutputStream;

public abstract class AD08BasicWriter extends BasicWriter implements PortOwner {
	protected AD08Device device = null;
	protected int count = 0;
	protected ModbusPara para = null;
	protected int length = 0;
	protected int tryCount = 0;
	protected char deviceAddress = 0;
	public static final int WRITE_OK = 0xe5;
	protected int lastError = 0;
	protected boolean dataOK = false;	
	EABox2WriteEndFinder ad08WriteEndFinder = null;

	public AD08BasicWriter(AD08Device device, String name) {
		super(device, name);
		this.device = device;
		this.deviceAddress = device.getDeviceAddressAsChar();
		// Registers the lazily built end finder with the base class, so it and device.send use the
		// same instance.
		setEndFinder(getEndFinder());
	}
	
	public String getOwnerName(){
		return "AD08BasicWriter";
	}

	public void startWriting() {
		try {			
			// This local count shadows the field of the same name, so the retry limit restarts
			// with every call.
			int count = 0;
			dataOK = false;
			// Each pass rebuilds the request from current device values. The count++ < 6 check
			// allows at most 7 sends, and any nonzero lastError stops the retries at once.
			do {
				received = false;				
				ModbusRequest request = getSequence();
				write("Send sequence " + getClass().getSimpleName()
						+ ". Wait...(max " + (this.getEndFinder().getMaxTimeOut() / 1000)
						+ "sec)\r\n");
				// A failed open is only reported, and the send below is still attempted.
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
				// Waits at most 10 × 100 ms, about one second, per send, and stops early if dataOK
				// is set or the writer is no longer active.
				while (active && x++ < 10 && !dataOK) {
					sleep(100);
				}
			} while (!dataOK && count++ < 6 && lastError == 0);

			if (dataOK) {

				write("OK\r\n");
			}
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			// Failure is signalled with code 9999 only while still active; success was already
			// reported as 99999 by the subclass, and stopIt runs either way.
			if (active && !dataOK) {
				device.dataChanged(this, 9999);
			}
			this.stopIt();
		}
	}

	/**
	 * tryCount is never reset here, so across the writer's life timeouts 1 to 5 rerun the writer
	 * and the sixth stops it.
	 */
	public void onPortTimeOut() {
		writeError(this, 0, "timeout");
		tryCount++;
		if (tryCount < 6)
			this.run();
		else
			this.stopIt();
	}

	/**
	 * Writes the bytes to the named file, replacing any existing content; exceptions are only
	 * printed.
	 */
	public void writeFile(String fileName, byte[] d) {
		try {
			FileOutputStream file = new FileOutputStream(fileName);
			file.write(d);
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	abstract public ModbusRequest getSequence();
	
	public EndFinder getEndFinder() {
		if(ad08WriteEndFinder==null)
			ad08WriteEndFinder= new EABox2WriteEndFinder(this);		
		return ad08WriteEndFinder;
	}
	
	public void setMaxTimeOut(long maxTimeOut) {
		// Makes sure ad08WriteEndFinder exists before its timeout is set.
		getEndFinder();
		ad08WriteEndFinder.setMaxTimeOut(maxTimeOut);
	}

}
