/*
 * Base of the stand-ins for devices that take the long frames of the MSL family over TCP (EA-Box,
 * OptoLog): a server on 127.0.0.1 that cuts the frames [01] 68 L L 68 53 A CMD data CS 16 from the
 * byte stream and answers reads with 68 L L 68 08 A CMD payload CS 16 (payload from byte 7; CMD FF
 * = error with its code in byte 7) and writes with the single byte E5. It holds what both devices
 * have - clock (GMT), version, identifier, serial, address, relays, synchron flags, inputs and
 * temperatures (asked at the addresses '!' and '"') - and takes the firmware update: CMD FE with
 * the device's unlock code, file CRC, "2T" and length, acknowledged with E5, then the file sent
 * raw, answered with a second E5 when its CRC matches. A device adds its commands in
 * command(cmd, data, out).
 */
package standin.eabox;

import standin.TcpStandIn;
import standin.modbus.ModbusStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

public abstract class LongFrameStandIn extends TcpStandIn {

	public static final int ACK = 0xE5;

	final String updateCode;

	protected int address = 1;
	protected long clockOffset = 0L;
	protected int version;
	protected String identifier;
	protected String serial;
	protected byte[] serialArea = new byte[15];
	protected int relais = 0;
	protected int synchron = 0;
	protected int inputs = 0;
	protected final int[] temperatures = new int[8];
	byte[] firmware = null;
	ByteArrayOutputStream update = null;
	int updateLength = 0;
	int updateCrc = 0;
	int frames = 0;

	/** Listens on 127.0.0.1 at the given port (0 = any free port), with device address 1. */
	protected LongFrameStandIn(int port, String updateCode) throws IOException {
		super(port);
		this.updateCode = updateCode;
	}

	// ------------------------------------------------------------------ state

	public synchronized int getAddress() { return address; }
	public synchronized void setAddress(int address) { this.address = address; }
	public synchronized long getTime() { return System.currentTimeMillis() + clockOffset; }
	public synchronized void setTime(long time) { clockOffset = time - System.currentTimeMillis(); }
	public synchronized int getVersion() { return version; }
	public synchronized String getIdentifier() { return identifier; }
	public synchronized String getSerial() { return serial; }
	public synchronized byte[] getSerialArea() { return serialArea.clone(); }
	public synchronized int getRelais() { return relais; }
	public synchronized void setRelais(int relais) { this.relais = relais; }
	public synchronized int getSynchron() { return synchron; }
	public synchronized void setInputs(int inputs) { this.inputs = inputs; }
	public synchronized byte[] getFirmware() { return firmware; }
	public synchronized int getFrameCount() { return frames; }

	public synchronized void setTemperatures(int... t) {
		System.arraycopy(t, 0, temperatures, 0, Math.min(t.length, 8));
	}

	public abstract long getMeterCount(int i);

	// ------------------------------------------------------------------ connection

	@Override
	protected void serve(Socket socket) {
		try (socket) {
			socket.setSoTimeout(200);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			while (running) {
				int n;
				try {
					n = in.read(b);
				}
				catch (SocketTimeoutException e) {
					continue;
				}
				if (n < 0) return;
				buffer.write(b, 0, n);
				byte[] data = buffer.toByteArray();
				int used;
				int pos = 0;
				while (pos < data.length && (used = handle(data, pos, out)) > 0) pos += used;
				buffer.reset();
				buffer.write(data, pos, data.length - pos);
				out.flush();
			}
		}
		catch (IOException e) {
		}
	}

	/** Handles one unit from data[pos]; returns the bytes used, or 0 while it is incomplete. */
	synchronized int handle(byte[] data, int pos, OutputStream out) throws IOException {
		int rest = data.length - pos;
		if (update != null) {
			int n = Math.min(rest, updateLength - update.size());
			update.write(data, pos, n);
			if (update.size() >= updateLength) {
				byte[] f = update.toByteArray();
				update = null;
				if (ModbusStandIn.fileCRC(f) == updateCrc) {
					firmware = f;
					out.write(ACK);
				}
			}
			return n;
		}
		if ((data[pos] & 0xFF) != 0x68) return other(data, pos, out);
		if (rest < 4) return 0;
		int l = data[pos + 1] & 0xFF;
		if (rest < l + 6) return 0;
		byte[] f = new byte[l + 6];
		System.arraycopy(data, pos, f, 0, f.length);
		if (f[3] == 0x68 && (f[f.length - 1] & 0xFF) == 0x16 && checksum(f, 4, f.length - 2) == f[f.length - 2]) {
			frames++;
			byte[] reply = command(f);
			if (reply != null) out.write(reply);
		}
		return f.length;
	}

	/** A unit that is no long frame (such as the leading 01): skipped byte by byte. */
	protected int other(byte[] data, int pos, OutputStream out) throws IOException {
		return 1;
	}

	// ------------------------------------------------------------------ frames

	protected static byte checksum(byte[] b, int from, int to) {
		int cs = 0;
		for (int i = from; i < to; i++) cs += b[i] & 0xFF;
		return (byte) cs;
	}

	protected byte[] reply(int cmd, byte[] payload) {
		byte[] f = new byte[payload.length + 9];
		f[0] = 0x68;
		f[1] = (byte) (payload.length + 3);
		f[2] = f[1];
		f[3] = 0x68;
		f[4] = 0x08;
		f[5] = (byte) address;
		f[6] = (byte) cmd;
		System.arraycopy(payload, 0, f, 7, payload.length);
		f[f.length - 2] = checksum(f, 4, f.length - 2);
		f[f.length - 1] = 0x16;
		return f;
	}

	protected byte[] error(int code) {
		return reply(0xFF, new byte[] {(byte) code});
	}

	protected static byte[] ack() {
		return new byte[] {(byte) ACK};
	}

	protected static Calendar gmt() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.clear();
		return c;
	}

	/** dd MM cc yy hh mm [ss] from d[p], GMT. */
	protected static long readDate(byte[] d, int p, boolean seconds) {
		Calendar c = gmt();
		c.set((d[p + 2] & 0xFF) * 100 + (d[p + 3] & 0xFF), (d[p + 1] & 0xFF) - 1, d[p] & 0xFF, d[p + 4] & 0xFF,
				d[p + 5] & 0xFF, seconds ? d[p + 6] & 0xFF : 0);
		return c.getTimeInMillis();
	}

	protected static void writeDate(ByteArrayOutputStream o, Calendar c, long time, boolean seconds) {
		c.setTimeInMillis(time);
		o.write(c.get(Calendar.DAY_OF_MONTH));
		o.write(c.get(Calendar.MONTH) + 1);
		o.write(c.get(Calendar.YEAR) / 100);
		o.write(c.get(Calendar.YEAR) % 100);
		o.write(c.get(Calendar.HOUR_OF_DAY));
		o.write(c.get(Calendar.MINUTE));
		if (seconds) o.write(c.get(Calendar.SECOND));
	}

	protected static void int4(ByteArrayOutputStream o, long v) {
		o.write((int) (v >> 24) & 0xFF);
		o.write((int) (v >> 16) & 0xFF);
		o.write((int) (v >> 8) & 0xFF);
		o.write((int) v & 0xFF);
	}

	protected static byte[] ascii(String s, int length) {
		byte[] b = new byte[length];
		byte[] t = s.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(t, 0, b, 0, Math.min(t.length, length));
		return b;
	}

	protected static String text(byte[] d, int from, int to) {
		int end = from;
		while (end < to && d[end] != 0) end++;
		return new String(d, from, end - from, StandardCharsets.ISO_8859_1);
	}

	/** Relay or synchron flags: filter 0 sets all flags to the mask, else only the filtered ones. */
	protected static int flags(int old, byte[] d) {
		int mask = d[0] & 0xFF;
		int filter = d.length > 1 ? d[1] & 0xFF : 0;
		return filter == 0 ? mask : (old & ~filter) | (mask & filter);
	}

	// ------------------------------------------------------------------ commands

	byte[] command(byte[] f) {
		int a = f[5] & 0xFF;
		int cmd = f[6] & 0xFF;
		byte[] d = new byte[f.length - 9];
		System.arraycopy(f, 7, d, 0, d.length);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		if (cmd == 0x12 && (a == '!' || a == '"')) {
			for (int i = 0; i < 4; i++) int4(o, temperatures[(a - '!') * 4 + i]);
			return reply(cmd, o.toByteArray());
		}
		if (a != address) return null;
		return command(cmd, d, o);
	}

	/**
	 * The answer to a command to this address: the commands both devices know. A device answers
	 * its own ones first and hands the others on to this.
	 *
	 * @param d the data of the frame after the command byte
	 * @param o an empty buffer for the payload
	 */
	protected byte[] command(int cmd, byte[] d, ByteArrayOutputStream o) {
		switch (cmd) {
			case 0x01:
				writeDate(o, gmt(), getTime(), true);
				return reply(cmd, o.toByteArray());
			case 0x02:
				setTime(readDate(d, 0, true));
				return ack();
			case 0x06:
				return reply(cmd, new byte[] {(byte) (version >> 8), (byte) version});
			case 0x10:
				relais = flags(relais, d);
				return ack();
			case 0x11:
				return reply(cmd, new byte[] {(byte) relais});
			case 0x12:
				for (int i = 0; i < 8; i++) int4(o, getMeterCount(i));
				return reply(cmd, o.toByteArray());
			case 0x13:
				synchron = flags(synchron, d);
				return ack();
			case 0x14:
				return reply(cmd, new byte[] {(byte) synchron});
			case 0x15:
				return reply(cmd, new byte[] {(byte) inputs});
			case 0x20:
				identifier = text(d, 0, d.length).trim();
				return ack();
			case 0x21:
				o.writeBytes(ascii(identifier, 32));
				o.writeBytes(ascii(serial, 8));
				return reply(cmd, o.toByteArray());
			case 0x23:
				address = d[0] & 0xFF;
				return ack();
			case 0xFD:
				serialArea = d.clone();
				serial = text(d, 0, Math.min(8, d.length));
				return ack();
			case 0xFE:
				if (d.length >= 16 && text(d, 0, 10).equals(updateCode)) {
					updateCrc = ((d[10] & 0xFF) << 8) | (d[11] & 0xFF);
					updateLength = ((d[14] & 0xFF) << 8) | (d[15] & 0xFF);
					update = new ByteArrayOutputStream();
					return ack();
				}
				return error(4);
			default:
				return error(4);
		}
	}
}
