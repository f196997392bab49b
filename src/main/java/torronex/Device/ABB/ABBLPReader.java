/*
 * Drives a load-profile readout from an ABBDevice in a set order: an address request, an ACK whose
 * mode character comes from the first reply, an optional password, then the read command for the
 * from..till range. Every send step clears lastData before sending, and deviceReceive stores a
 * copy of each incoming reply, so each check in startReading sees only the reply to the latest
 * command. When rawData is set, writeRaw logs each sent and received item with a timestamp. A
 * reply that passes isError is handed to device.initLP.
 */
package torronex.Device.ABB;

import torronex.ControlChars;
import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Modem;
import torronex.TCPPort;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

public class ABBLPReader extends BasicReader implements ControlChars {
	ABBDevice device = null;

	public static final int MAX_WAIT = 10;
	protected byte[] lastData = null;
	/**
	 * Optional log sink; the three-argument constructor leaves it null, which makes writeRaw do
	 * nothing.
	 */
	RawData rawData=null;
	char endChar = '\n';
	long from = 0;// von
	long till = 0;// bis

	public ABBLPReader(final ABBDevice device, final long from, final long till,
			RawData rawData) {
		super(device, "ABBDevice");
		this.from = from;
		this.till = till;
		this.device = device;
		this.rawData=rawData;
	}

	public ABBLPReader(final ABBDevice device, final long from, final long till) {
		super(device, "ABBDevice");
		this.from = from;
		this.till = till;
		this.device = device;
	}

	public void startReading() {
		char mode = '4';

		device.setTimeOut(1000l);

		// Only a TCPPort that is not a Modem is switched to 7-bit transfer.
		if (!(device.getPort() instanceof Modem)) {
			if (device.getPort() instanceof TCPPort) {
				((TCPPort) device.getPort()).set7Bit(true);
			}

		}

		// In modus 1 the exchange opens at 300 baud and changes to the mode's baud rate after the
		// ACK.
		if (device.getModus() == 1) {
			device.changeBaud(300);
			write("Baud: 300\n");
			writeRaw("set baud", "300");
		}

		final String cmdIECAddress = device.getCMD_IECAddress();
		// Timeouts are only printed; the null check on the reply below decides whether the readout
		// goes on.
		try {
			sendWaitForEndChar(cmdIECAddress);
		} catch (TimeOutException e1) {
			e1.printStackTrace();
		}
		String answer = getLastData();
		if (answer != null) {

			// The mode is the character at index 4 when a backslash appears after index 3, e.g. a
			// reply "/ABC5\..." gives '5'; otherwise the default '4' stays.
			if (answer.indexOf('\\') > 3) {
				mode = answer.charAt(4);
			}
			Debug.println("mode:"+mode);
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

			if (device.getModus() == 1) {
				final int baud = device.getBaudrate(mode);
				device.changeBaud(baud);
				write("Baud: " + baud + "\n");
				writeRaw("Set Baud", "" + baud);
			}


			if (device.getPassword() != null
					&& device.getPassword().length() > 0) {
				Debug.println("this.device.getCMD_Password():"
						+ device.getCMD_Password() + "---");
				final String cmdPassWord = device.getCMD_Password();
				write("send: " + device.replace(cmdPassWord) + "\n");

				try {
					sendWaitForEndChar(cmdPassWord);
				} catch (TimeOutException e) {
					e.printStackTrace();
				}
			}

			final String cmdReadLP = device.getCMT_ReadLP(from, till);

			write("send: " + device.replace(cmdReadLP));
			try {
				sendWaitForVL(cmdReadLP);
			} catch (TimeOutException e) {
				e.printStackTrace();
			}
			// lastData is null-checked first because isError reports "no data" but still returns
			// false for a null reply.
			if (lastData != null && !isError()) {
				Debug.println("LastData:\r\n"+getLastData()+"\r\n");
				device.initLP(lastData);
				write("OK");
			}

		} else {
			writeError(this, 0, "no answer");
		}
	}

	/**
	 * A reply is an error when "B0" starts within its first 10 characters or "ERROR" appears
	 * anywhere, e.g. "B0" at index 1 counts but at index 12 it does not; non-error replies are
	 * echoed via write, errors go to writeError.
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

	/**
	 * Sets an 800 ms device timeout, then blocks until a reply arrives or 100 s pass.
	 */
	public void send(final String data) {
		writeRaw("send", device.replace(data));
		lastData = null;
		device.setTimeOut(800l);
		device.send(data);
		waitForReceive();
	}

	/**
	 * Unlike send, this does not poll lastData itself; an ABBVLEndFinder is handed to the device
	 * along with the data.
	 */
	public void sendWaitForVL(final String data) throws TimeOutException {
		writeRaw("send", device.replace(data));
		lastData = null;
		device.send(data, new ABBVLEndFinder(this));

	}

	public void sendWaitForEndChar(final String data) throws TimeOutException {
		writeRaw("send", device.replace(data));
		lastData = null;
		device.send(data, new ABBEndFinder(this));

	}

	/**
	 * Waits at most time seconds, e.g. time 10 gives up to ten 1 s sleeps.
	 */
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

	/**
	 * Each call replaces lastData with a copy, so only the most recent chunk is kept.
	 */
	public void deviceReceive(final byte[] data) {
		writeRaw("receive", data);
		lastData = new byte[data.length];
		System.arraycopy(data, 0, lastData, 0, data.length);
	}
	public void writeRaw(String what, String text) {		
		writeRaw(what, text.getBytes());
	}

	/**
	 * Writes a header of what and a millisecond timestamp, then the payload passed through
	 * device.replace; any exception is printed so logging cannot abort the exchange.
	 */
	public void writeRaw(String what, byte[] d) {
		if (rawData != null) {
			try {				
				String s = "\n\r\n" + what + "\t "
						+ Toolbox.getCurrentTimeString("yyyy_MM_dd_HH_mm_ss_SSS")
						+ "\r\n";
				rawData.add(s);				
				String txt=new String(d,Toolbox.getDefaultCharset());
				rawData.add(device.replace(txt).getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
