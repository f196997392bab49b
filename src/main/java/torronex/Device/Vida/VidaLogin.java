/*
 * Runs a device login on its own thread: it takes over the port's listeners, opens the port, and
 * after an open result of 10 steps through identification, protocol and password, waiting for
 * frames in between. VidaDevice.login polls status from outside, and receive sets ret when the
 * password reply arrives. Frames are built and parsed with VidaPara. Each valid incoming frame's
 * id is kept and reused in the protocol frame.
 */
package torronex.Device.Vida;

import torronex.ControlChars;
import torronex.Device.Common.BitTool;
import torronex.Modem;
import torronex.PortOwner;
import torronex.TCPPort;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.util.Calendar;

public class VidaLogin extends Thread implements ControlChars, WriteListener, ReceiveListener, ErrorListener,
		PortOwner {

	/**
	 * Steps of run(). READY ends the caller's polling, and PASSWORD tells receive which reply
	 * decides the login.
	 */
	public static final int START = 0;

	public static final int IDENIFICATION = 1;

	public static final int PROTOCOL = 2;

	public static final int PASSWORD = 3;

	public static final int READY = 4;

	/**
	 * run keeps the port-open result in a local, so this field is changed only by receive: 10 for
	 * success, -1 for failure.
	 */
	int ret = 0;
	VidaDevice device = null;

	int id = 0;

	/**
	 * Set by receive on a valid frame; w() polls it.
	 */
	boolean received = false;

	int status = START;

	String address = null;

	public VidaLogin(VidaDevice device, String address) {
		super("VidaLogin");
		this.address = address;
		this.device = device;
	}

	@Override
	public String getOwnerName() {
		return "VidaLogin_" + device.getName();
	}

	@Override
	public void run() {
		byte[] b = null;
		device.getPort().setErrorListener(this);
		device.getPort().setReceiveListener(this);
		device.getPort().setWriteListener(this);
		int ret = 0;
		if (device.getPort() instanceof Modem) {
			ret = device.getPort().open(this, address);
		} else if (device.getPort() instanceof TCPPort) {
			ret = device.getPort().open(this, address);
		} else {
			ret = device.getPort().open(this, device.getBaud() + ":" + device.getBit() + ":1:" + device.getParity());
		}
		// Any other open result leaves status at START, so the device's polling loop waits its
		// full time.
		if (ret == 10) {
			// Only a modem supplies a last answer; other ports always wait for the identification
			// frame.
			byte lastData[] = device.getPort() instanceof Modem ? ((Modem) device.getPort()).getLastAnswer() : null;
			received = false;
			status = IDENIFICATION;

			// no need to wait if the modem's last answer already holds a valid frame
			if (lastData != null && lastData.length > 50) {
				if (!checkLastData(lastData)) {
					w();
				}
			} else {
				w();
			}

			status = PROTOCOL;
			writeLog("SEND PROTOCOL\n");
			// Carries the id taken from the identification frame, so it must come after that wait.
			b = getSequenceProtocol();
			writeLog(b);
			device.send(b);

			w(100);

			status = PASSWORD;
			writeLog("SEND PASSWORD\n");
			b = getSequencePasswd();
			writeLog(b);
			device.send(b);

			// Reset so the wait ends on the password reply, not on the earlier identification
			// frame.
			received = false;
			w();

			// Reached even when no reply came; ret then stays 0.
			status = READY;
		}

	}

	public int getStatus() {
		return status;
	}

	public int getRet() {
		return ret;
	}

	public static String getTime() {
		return Toolbox.getTimeString("dd.MM.yyyy HH:mm:ss SSS", System.currentTimeMillis());
	}

	public void w(long t) {
		try {
			sleep(t);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Checks every 200 ms up to 50 times, about 10 s in all, and on timeout only logs "NO DATA".
	 */
	public void w() {
		try {
			for (int i = 0; i < 50; i++) {
				if (received) {
					break;
				}
				sleep(200);
			}
			if (!received) {
				writeLog("NO DATA");
			}
		} catch (InterruptedException e) {
		}
	}

	public byte[] getSequence() {
		VidaPara p = null;
		try {
			p = new VidaPara(device);
			p.setID(0x04);
			p.setRequestCode(0x01);
			p.setInt(0, 1, 255);
			p.setInt(1, 6, 123456);
			p.setInt(7, 1, 2);
			p.setInt(8, 8, 9876543210L);
			p.setInt(16, 6, 321);
			p.setString(22, 31, "Hallo");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return p.getData();
	}

	public byte[] getSequenceProtocol() {
		VidaPara p = null;
		try {
			p = new VidaPara(device);
			p.setID(id);
			p.setRequestCode(0x00);
			p.setInt(3, 1, 2);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return p.getData();
	}

	public byte[] getSequencePasswd() {
		VidaPara p = null;
		try {
			p = new VidaPara(device);
			p.setID(0x12);
			p.setRequestCode(0x02);
			// The field size is taken from the password's own length.
			p.setString(3, device.getPassword().length(), device.getPassword());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return p.getData();
	}

	/**
	 * Clears hour, minute and second but not milliseconds, then subtracts one day; dividing by
	 * 1000 drops the leftover milliseconds. At 14:30 this gives the previous day at 00:00:00 in
	 * epoch seconds.
	 */
	public byte[] getSequenceData() {
		VidaPara p = null;
		try {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.DAY_OF_YEAR, -1);
			int time = (int) (c.getTimeInMillis() / 1000);
			p = new VidaPara(device);
			p.setID(0x01);
			p.setRequestCode(0x04);
			p.setInt(0, 1, 4);
			p.setInt(1, 4, time);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return p.getData();
	}

	/**
	 * Adds every char except the last into a byte that wraps modulo 256, then converts it with
	 * BitTool.uInt. Example: {0x80, 0x90, x} sums to 0x110, which wraps to 0x10.
	 */
	public static synchronized char getCRC(char[] data) {
		char ret = (char) 0;
		byte v = (byte) 0;
		for (int i = 0; i < data.length - 1; i++) {
			v = (byte) (v + data[i]);
		}
		ret = (char) BitTool.uInt(v);
		return ret;
	}

	public boolean checkLastData(byte[] d) {
		boolean ret = false;
		byte[] b = new byte[57];
		// get start of line

		int start = -1;

		// The frame starts one byte before the 0x01, 0x35 marker, and 57 bytes are copied from
		// there. A marker at index 0 or 1 is rejected by start > 0. A marker at index 10 needs at
		// least 66 bytes in d.
		for (int i = 0; i < d.length - 2; i++) {
			if (d[i] == 0x01 && d[i + 1] == 0x35) {
				start = i - 1;
				break;
			}
		}
		if (start > 0 && start + b.length <= d.length) {
			System.arraycopy(d, start, b, 0, b.length);
			VidaPara p = new VidaPara(device, b);
			if (p.isOK()) {
				id = p.getID();
				ret = true;
			}
		}

		return ret;
	}

	@Override
	public void receive(byte[] d) {
		try {
			// Each chunk is parsed as one whole frame; invalid ones are logged but leave received
			// false.
			VidaPara p = new VidaPara(device, d);
			writeLog(d);
			if (p.isOK()) {
				// The id is taken only from frames that pass the check.
				id = p.getID();
				// Only the reply in the PASSWORD step decides the login. On failure the port is
				// closed and errors from closing are ignored.
				if (status == VidaLogin.PASSWORD) {
					device.initLogin(p);
					if (device.isLoggedIn()) {
						write(this,"LOGIN OK\n");
						ret = 10;
					} else {
						write(this,"LOGIN FAILED\n");
						ret = -1;
						try {
							device.close(this);
						} catch (Exception e) {
						}
					}
				}
				// Set regardless of step, so any valid frame ends the current wait.
				received = true;

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void writeError(Object source, int type, String text) {
		device.writeError(source, type, text);
	}

	@Override
	public void write(Object source, String text) {
		device.write(source, text);
	}

	/**
	 * Log text goes to the device's write with this thread as source; errors are printed, not
	 * thrown.
	 */
	public void writeLog(String text) {
		try {
			device.write(this, text);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static synchronized void writeLog(byte[] b) {
	}

}
