/*
 * Sends one fixed request to an OptoLog device and reports progress as text. startReading
 * registers the reader as the port's timeout listener, sends the subclass's getSequence bytes with
 * an OptoLogEndFinder, and then polls briefly for the received flag. Subclasses set that flag in
 * deviceReceive. If it is still false, the device gets dataChanged code 9999. A port timeout
 * reruns the reader once and stops it on the next one.
 */
package torronex.Device.OptoLog.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.EndFinder;
import torronex.Tools.TimeOutListener;

import java.io.FileOutputStream;

public abstract class OptoLogBasicReader extends BasicReader implements TimeOutListener {
	protected OptoLogDevice device = null;
	/**
	 * Timeout in milliseconds, given to the port and shown as whole seconds, so 5000 prints "max
	 * 5sec".
	 */
	protected int maxWait = 5000;
	protected int count = 0;
	protected OptoLogPara para = null;
	protected int length = 0;
	protected int tryCount = 0;
	protected char deviceAddress = 0;

	public static final int READ_OK = 0xe5;

	public OptoLogBasicReader(OptoLogDevice device, String name) {
		super(device, name);
		this.device = device;
		this.deviceAddress = device.getDeviceAddressAsChar();
		// getEndFinder creates the OptoLogEndFinder on first call, so the same instance is
		// installed here and reused by every send.
		setEndFinder(getEndFinder());
	}

	public void initTimeOut() {
		device.getPort().setTimeOutListener(this);
		device.getPort().setTimeOut(maxWait);
	}

	@Override
	public EndFinder getEndFinder() {
		if (endFinder == null) {
			endFinder = new OptoLogEndFinder(this);
		}

		return endFinder;
	}

	@Override
	public void startReading() {
		try {
			initTimeOut();
			write("Send sequence. Wait...(max " + (maxWait / 1000)
					+ "sec)\r\n");

			device.send(getSequence(), getEndFinder());
		} catch (Exception e) {
			write("Error:" + e.getMessage());
			e.printStackTrace();

		} finally {
			{
				int c = 0;
				// The counter allows five 50 ms naps, so a late reply gets at most about 250 ms
				// more after send returns.
				while (!received && c++ < 5) {
					try {
						Thread.sleep(50);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				if (!received) {
					device.dataChanged(this, 9999);
				}
			}
		}
	}

	@Override
	public void onPortTimeOut() {
		writeError(this, 0, "timeout");
		// tryCount is never reset here, so the first timeout reruns the reader and the second one
		// stops it.
		tryCount++;
		if (tryCount < 2)
			run();
		else
			stopIt();
	}

	abstract public byte[] getSequence();

	public void writeFile(String fileName, byte[] d) {
		try {
			// Creates or overwrites fileName with the whole array; exceptions are only printed.
			FileOutputStream file = new FileOutputStream(fileName);
			file.write(d);
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
