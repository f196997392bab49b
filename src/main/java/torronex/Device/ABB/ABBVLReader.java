/*
 * Reads values from an ABBDevice and hands the reply to device.initVL. startReading sends the
 * address request and derives a mode character from the reply, with '3' as the default. It then
 * sends an ACK with option '0', passing an ABBVLEndFinder to the device with it. In modus 1 it
 * also sends a break, changes baud and repeats the ACK. Every send clears lastData and
 * deviceReceive keeps only the first chunk that follows, so each check reads the reply to the
 * latest command.
 */
package torronex.Device.ABB;

import torronex.ControlChars;
import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.TCPPort;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

public class ABBVLReader extends BasicReader implements ControlChars {
	ABBDevice device = null;

	public static final int MAX_WAIT = 10;
	protected byte[] lastData = null;
	RawData rawData = null;

	public ABBVLReader(final ABBDevice device, RawData rawData) {
		super(device, "ABBVLReader");
		this.device = device;
		this.rawData = rawData;
	}

	public ABBVLReader(final ABBDevice device) {
		super(device, "ABBVLReader");
		this.device = device;
	}

	public void startReading() {
		char mode = '3';

		// A TCPPort is switched to 7-bit transfer whatever the modus.
		if (device.getPort() instanceof TCPPort) {
			((TCPPort) device.getPort()).set7Bit(true);
		}

		Debug.p("startReading");

		if (device.getModus() == 1) {
			device.changeBaud(300);
			write("Baud: 300\n");
			writeRaw("set baud", "300");
		}

		final String cmdIECAddress = device.getCMD_IECAddress();
		Debug.p("cmdIECAddress:" + cmdIECAddress);
		try {
			sendWaitForEndChar(cmdIECAddress);
		} catch (TimeOutException e1) {
			e1.printStackTrace();
		}
		Debug.p("wait for answer");
		String answer = getLastData();
		Debug.p("answer:" + answer);
		// A backslash past index 3 means index 4 holds the mode, e.g. "/ABC5\..." gives '5'; with
		// no reply the default '3' is kept.
		if ((answer != null) && (answer.indexOf('\\') > 3)) {
			mode = answer.charAt(4);
		}
		final String cmdACK = device.createACK(mode, '0');
		Debug.p("cmdACK:" + cmdACK);

		write("send: " + device.replace(cmdACK) + "\n");
		try {
			sendWaitForVL(cmdACK);
		} catch (TimeOutException e) {
			e.printStackTrace();
		}
		Debug.p("answer cmdACK:" + answer);

		// answer still holds the reply to the address request, so the baud switch happens only
		// when the meter answered that first command.
		if (answer != null
				&& device.getModus() == 1) {

			final int baud = device.getBaudrate(mode);
			device.sendBreak(500);
			device.changeBaud(baud);
			write("Baud: " + baud + "\n");
			writeRaw("set baud", "" + baud);
			Debug.p("cmdACK ModeC:" + cmdACK);
			send(cmdACK);
		}

		if (getLastData() != null && !isError()) {
			
			device.initVL(lastData);
			write("OK");
		} else {
			write("no data");
		}

	}

	public void sendWaitForEndChar(final String data) throws TimeOutException {
		writeRaw("send", device.replace(data));
		lastData = null;
		device.send(data, new ABBEndFinder(this));

	}

	public void sendWaitForVL(final String data) throws TimeOutException {
		writeRaw("send", device.replace(data));
		lastData = null;
		device.send(data, new ABBVLEndFinder(this));

	}

	/**
	 * Only "ERROR" marks a reply as failed here; any other reply is echoed via write.
	 */
	public boolean isError() {
		boolean ret = false;
		if (lastData != null) {
			final String s = getLastData();
			if (s.indexOf("ERROR") >= 0) {
				writeError(this, 0, device.replace(s));
				ret = true;
			} else {
				write(device.replace(s));
			}

		} else {

			this.writeError(this, 0, "no data");
		}
		return ret;
	}

	public void waitForReceive() {
		int i = 0;
		while ((lastData == null) && (i++ < 200)) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}

	}

	/**
	 * Sleeps in 1 s steps, so sec is the upper bound in seconds.
	 */
	public void waitForReceive(int sec) {
		int i = 0;
		while ((lastData == null) && (i++ < sec)) {
			try {
				this.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

	}

	public void send(final String data, int time) {
		writeRaw("Send", device.replace(data));
		lastData = null;
		device.send(data);
		waitForReceive(time);
	}

	public void send(final String data) {
		writeRaw("send", device.replace(data));
		lastData = null;
		device.send(data);
		waitForReceive();
	}

	public String getLastData() {
		String ret = null;
		if (lastData != null) {
			ret = new String(lastData, Toolbox.getDefaultCharset());
		}
		return ret;
	}

	/**
	 * Every chunk is logged, but only the first one after a send's reset is stored.
	 */
	public void deviceReceive(final byte[] data) {
		writeRaw("receive", data);
		if (lastData == null) {

			lastData = new byte[data.length];
			System.arraycopy(data, 0, lastData, 0, data.length);

		}
	}

	public void writeRaw(String what, String text) {
		writeRaw(what, text.getBytes());
	}

	/**
	 * Logs the bytes as received, without device.replace; exceptions are printed and ignored.
	 */
	public void writeRaw(String what, byte[] d) {
		if (rawData != null) {
			try {
				String s = "\n\r\n"
						+ what
						+ "\t "
						+ Toolbox.getCurrentTimeString("yyyy_MM_dd_HH_mm_ss_SSS")
						+ "\r\n";
				rawData.add(s);
				rawData.add(d);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
