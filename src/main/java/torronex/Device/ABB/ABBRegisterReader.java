/*
 * Reads register data from an ABBDevice: it sends the address request, answers with an ACK built
 * from the reply's mode character and option '0', and passes the final reply to
 * device.initRegister if isError finds no "ERROR". Every send clears lastData and then polls for
 * up to 100 s, so each step waits for its own reply.
 */
package torronex.Device.ABB;

import torronex.ControlChars;
import torronex.Device.Common.BasicReader;
import torronex.Tools.Toolbox;

public class ABBRegisterReader extends BasicReader implements ControlChars {
	ABBDevice device = null;

	public static final int MAX_WAIT = 10;
	protected byte[] lastData = null;

	public ABBRegisterReader(final ABBDevice device) {
		super(device, "ABBRegisterReader");
		this.device = device;
	}

	public void startReading() {
		char mode = '4';
		if (device.getModus() == 1) {
			device.changeBaud(300);
			write("Baud: 300\n");
		}

		final String cmdRegister = device.getCMD_IECAddress();
		send(cmdRegister);

		String answer = getLastData();

		if ((answer != null) && (answer.indexOf('\\') > 3)) {
			mode = answer.charAt(4);
		}

		final String cmdACK = device.createACK(mode, '0');
		write("send: " + device.replace(cmdACK) + "\n");
		send(cmdACK);
		// In modus 1 a 500 ms break comes before the baud change, and the ACK is sent again at the
		// new rate so the data reply is read after the switch.
		if (device.getModus() == 1) {
			final int baud = device.getBaudrate(mode);
			device.sendBreak(500);
			device.changeBaud(baud);
			write("Baud: " + baud + "\n");
			send(cmdACK);
		}

		if (getLastData() != null && !isError()) {
			device.initRegister(lastData);
			write("OK");
		}
	}

	public boolean isError() {
		boolean ret = false;
		if (lastData != null) {
			String s = getLastData();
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

	public void send(final String data) {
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
	 * Later chunks before the next send are dropped, since send is what resets lastData to null.
	 */
	public void deviceReceive(final byte[] data) {
		// only the first answer will be treated
		if (lastData == null) {

			lastData = new byte[data.length];
			System.arraycopy(data, 0, lastData, 0, data.length);

		}
	}

}
