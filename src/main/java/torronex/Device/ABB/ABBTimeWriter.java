/*
 * Sets a meter's clock over an ABBDevice: an address request, an ACK built from the reply's mode
 * character with option '1', an optional baud change, then the set-time command from
 * device.getCMD_SetTime. Each send clears lastData, and deviceReceive stores a copy of each
 * incoming reply, so later checks see only the latest answer. A reply that isError accepts raises
 * dataChanged with CHANGE_TIME. If the address request gets no reply within 10 s, "no answer" is
 * reported and nothing else is sent. writeRaw logs the traffic when rawData is set.
 */
package torronex.Device.ABB;

import torronex.ControlChars;
import torronex.Device.Common.BasicReader;
import torronex.Modem;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

public class ABBTimeWriter extends BasicReader implements ControlChars {
	ABBDevice device = null;

	public static final int MAX_WAIT = 10;
	protected byte[] lastData = null;
	RawData rawData = null;
	char endChar = '\n';

	public ABBTimeWriter(final ABBDevice device, RawData rawData) {
		super(device, "ABBTimeWriter");
		this.device = device;
		this.rawData = rawData;
	}

	@Override
	public void startReading() {
		char mode = '4';

		device.setTimeOut(1000l);

		boolean modem = false;
		if (device.getPort() instanceof Modem) {
			modem = true;
		}

		if (device.getModus() == 1) {
			device.changeBaud(300);
			write("Baud: 300\n");
			writeRaw("set baud", "300");
		}

		final String cmdIECAddress = device.getCMD_IECAddress();
		// Polls at most ten 1 s steps for the reply, unlike send, which allows up to 100 s.
		send(cmdIECAddress, 10);
		String answer = getLastData();
		if (answer != null) {

			// Mode defaults to '4' and becomes the character at index 4 only when a backslash sits
			// past index 3, e.g. "/ABC5\..." gives '5'.
			if (answer.indexOf('\\') > 3) {
				mode = answer.charAt(4);
			}
			final String cmdACK = device.createACK(mode, '1');
			write("send: " + device.replace(cmdACK) + "\n");
			try {
				sendWaitForEndChar(cmdACK);
			} catch (TimeOutException e) {
				e.printStackTrace();
			}

			try {
				this.sleep(500);
			} catch (InterruptedException e) {
			}

			// In modus 1 the line started at 300 baud and now switches to the rate
			// device.getBaudrate gives for the mode.
			if (device.getModus() == 1) {
				final int baud = device.getBaudrate(mode);
				device.changeBaud(baud);
				write("Baud: " + baud + "\n");
				writeRaw("Set Baud", "" + baud);
			}

			String cmdSetTime = device.getCMD_SetTime();
			write("send: " + device.replace(cmdSetTime) + "\n");
			try {
				sendWaitForEndChar(cmdSetTime);
			} catch (TimeOutException e) {
				e.printStackTrace();
			}

			// A missing reply triggers a further wait of up to 100 s; the meter's ACK is the answer.
			if (getLastData() == null) {
				waitForReceive();
			}

			if (getLastData() != null && !isError()) {
				write("OK");
				device.dataChanged(this, ABBDevice.CHANGE_TIME);
			}
		} else {
			writeError(this, 0, "no answer");
		}
	}

	/**
	 * Counts "B0" starting within the first 10 characters, or "ERROR" anywhere, as an error; a
	 * null reply is reported as "no data" but returns false, which is why callers check
	 * getLastData first.
	 */
	public boolean isError() {
		boolean ret = false;
		if (lastData != null) {
			String s = getLastData();
			if (s.indexOf("B0") >= 0 && s.indexOf("B0") < 10) {
				writeError(this, 0, device.replace(s));
				ret = true;
			} else if (s.indexOf("ERROR") >= 0) {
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

	/**
	 * Polls up to 200 × 500 ms = 100 s. Does not clear lastData; the send methods clear it before
	 * sending.
	 */
	public void waitForReceive() {
		int i = 0;
		while ((lastData == null) && (i++ < 200)) {
			try {
				this.sleep(500);
			} catch (InterruptedException e) {
			}
		}

	}

	/**
	 * Waits up to sec seconds in 1 s steps.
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

	public void send(final String data) {
		writeRaw("send", device.replace(data));
		lastData = null;
		device.send(data);
		waitForReceive();
	}

	/**
	 * Hands an ABBEndFinder to the device instead of polling lastData here.
	 */
	public void sendWaitForEndChar(final String data) throws TimeOutException {
		writeRaw("send", device.replace(data));
		lastData = null;
		device.send(data, new ABBEndFinder(this));

	}

	public void send(final String data, int time) {
		writeRaw("Send", device.replace(data));
		lastData = null;
		device.send(data);
		waitForReceive(time);
	}

	public void sendDontWait(final String data) {
		writeRaw("send", device.replace(data));
		lastData = null;
		device.send(data);
	}

	public String getLastData() {
		String ret = null;
		if (lastData != null) {
			ret = new String(lastData, Toolbox.getDefaultCharset());
		}
		return ret;
	}

	public void deviceReceive(final byte[] data) {
		writeRaw("receive", data);
		lastData = new byte[data.length];
		System.arraycopy(data, 0, lastData, 0, data.length);
	}

	public void writeRaw(String what, String text) {
		writeRaw(what, text.getBytes());
	}

	/**
	 * Each entry is a header with what and a millisecond timestamp, followed by the payload after
	 * device.replace; failures are printed and swallowed.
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
				String txt = new String(d, Toolbox.getDefaultCharset());
				rawData.add(device.replace(txt).getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
