/*
 * Stand-in for an M-Bus meter (EN 13757-3 slave): holds its primary address, secondary address
 * (identification number, manufacturer, version, medium), its records and a clock, builds the
 * RSP_UD telegram (CI 72) from them, and takes the writes the M-Bus families send (primary and
 * secondary address, record factor, clock, Socomec settings). Served by MBusStandIn.
 */
package standin.mbus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MBusMeter {

	/** One data record: DIF, optional DIFE (0 = none), VIF and its integer value. */
	public static class Record {
		public int dif;
		public int dife;
		public int vif;
		public long value;

		public Record(int dif, int dife, int vif, long value) {
			this.dif = dif;
			this.dife = dife;
			this.vif = vif;
			this.value = value;
		}
	}

	int primaryAddress;
	int id;
	int manufacturer = 0x2C2D;
	int version = 1;
	int medium = 4;
	int accessNumber = 0;
	final List<Record> records = new ArrayList<>();
	long clockOffset = 0;
	boolean clockSet = false;
	int initCount = 0;
	int baud = 2400;
	boolean autoBaud = false;
	int modbusDelay = 0;
	boolean bootMode = false;
	final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
	int firmwareBlocks = 0;
	byte[] lastUserData = null;

	/**
	 * A meter with the given primary address and 8-digit identification number (decimal digits,
	 * e.g. 12345678).
	 */
	public MBusMeter(int primaryAddress, int id) {
		this.primaryAddress = primaryAddress;
		this.id = id;
	}

	public synchronized MBusMeter addRecord(int dif, int dife, int vif, long value) {
		records.add(new Record(dif, dife, vif, value));
		return this;
	}

	public synchronized int getPrimaryAddress() {
		return primaryAddress;
	}

	public synchronized int getId() {
		return id;
	}

	public synchronized List<Record> records() {
		return new ArrayList<>(records);
	}

	public synchronized int getInitCount() {
		return initCount;
	}

	public synchronized long getClock() {
		return System.currentTimeMillis() + clockOffset;
	}

	public synchronized boolean isClockSet() {
		return clockSet;
	}

	public synchronized int getBaud() {
		return baud;
	}

	public synchronized boolean isAutoBaud() {
		return autoBaud;
	}

	public synchronized int getModbusDelay() {
		return modbusDelay;
	}

	public synchronized boolean isBootMode() {
		return bootMode;
	}

	public synchronized byte[] getFirmware() {
		return firmware.toByteArray();
	}

	public synchronized int getFirmwareBlocks() {
		return firmwareBlocks;
	}

	public synchronized byte[] getLastUserData() {
		return lastUserData;
	}

	synchronized void init() {
		initCount++;
	}

	/**
	 * The secondary address matches: ID digits (F = any), manufacturer, version, medium (FF = any).
	 */
	synchronized boolean matches(byte[] idBytes, int man, int ver, int med) {
		String mine = String.format("%08d", id);
		String want = "";
		for (int i = 3; i >= 0; i--) {
			want += String.format("%02X", idBytes[i] & 0xFF);
		}
		for (int i = 0; i < 8; i++) {
			if (want.charAt(i) != 'F' && want.charAt(i) != mine.charAt(i)) return false;
		}
		return (man == 0xFFFF || man == manufacturer) && (ver == 0xFF || ver == version) && (med == 0xFF || med == medium);
	}

	static int bcd(int value, int digits, byte[] out, int pos) {
		for (int i = 0; i < digits / 2; i++) {
			int two = value % 100;
			value /= 100;
			out[pos + i] = (byte) (((two / 10) << 4) | (two % 10));
		}
		return pos + digits / 2;
	}

	static int dataLength(int dif) {
		switch (dif & 0x0F) {
		case 0x1: return 1;
		case 0x2: return 2;
		case 0x3: return 3;
		case 0x4: return 4;
		case 0x5: return 4;
		case 0x6: return 6;
		case 0x7: return 8;
		case 0x9: return 1;
		case 0xA: return 2;
		case 0xB: return 3;
		case 0xC: return 4;
		case 0xE: return 6;
		// Data field 0xD, which EN 13757-3 uses for variable-length data led by an LVAR length
		// byte, falls here with 0x8 and 0xF, so such a record is sent with no data bytes at all.
		default: return 0;
		}
	}

	/**
	 * Type F date/time (4 bytes) of the meter clock.
	 */
	synchronized byte[] clockTypeF() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getClock());
		int year = c.get(Calendar.YEAR) % 100;
		byte[] b = new byte[4];
		// The minute and hour bytes carry only their numbers here: the invalid flag (bit 7 of the
		// minute byte) and the summer-time flag (bit 7 of the hour byte) that EN 13757-3 defines
		// for type F are never set.
		b[0] = (byte) c.get(Calendar.MINUTE);
		b[1] = (byte) c.get(Calendar.HOUR_OF_DAY);
		b[2] = (byte) (c.get(Calendar.DAY_OF_MONTH) | ((year & 0x07) << 5));
		b[3] = (byte) ((c.get(Calendar.MONTH) + 1) | ((year & 0x78) << 1));
		return b;
	}

	/**
	 * RSP_UD: 68 L L 68 08 A 72 ID MAN VER MED ACC STATUS SIG records CS 16.
	 */
	synchronized byte[] rspUd() {
		ByteArrayOutputStream u = new ByteArrayOutputStream();
		u.write(0x08);
		u.write(primaryAddress);
		u.write(0x72);
		byte[] h = new byte[12];
		bcd(id, 8, h, 0);
		h[4] = (byte) (manufacturer & 0xFF);
		h[5] = (byte) (manufacturer >> 8);
		h[6] = (byte) version;
		h[7] = (byte) medium;
		h[8] = (byte) (accessNumber++ & 0xFF);
		h[9] = 0;
		h[10] = 0;
		h[11] = 0;
		u.write(h, 0, h.length);
		for (Record r : records) {
			u.write(r.dif);
			// At most one DIFE and one VIF byte are written, and the DIFE goes out whenever dife
			// is not 0, whatever bit 7 of the DIF says; in EN 13757-3 a set bit 7 in a DIF, DIFE
			// or VIF means a further extension byte follows, so a vif with bit 7 set is sent here
			// without any VIFE.
			if (r.dife != 0) u.write(r.dife);
			u.write(r.vif);
			int n = dataLength(r.dif);
			if (r.vif == 0x6D && n == 4) {
				byte[] t = clockTypeF();
				u.write(t, 0, 4);
				continue;
			}
			byte[] d = new byte[n];
			int f = r.dif & 0x0F;
			if (f >= 0x9 && f <= 0xE) {
				bcd((int) r.value, n * 2, d, 0);
			}
			else if (f == 0x5) {
				int bits = Float.floatToIntBits((float) r.value);
				for (int i = 0; i < 4; i++) d[i] = (byte) (bits >> (8 * i));
			}
			else {
				for (int i = 0; i < n; i++) d[i] = (byte) (r.value >> (8 * i));
			}
			u.write(d, 0, n);
		}
		return MBusStandIn.longFrame(u.toByteArray());
	}

	/**
	 * User data of a SND_UD with CI 51. True if the meter takes it (answer E5).
	 */
	synchronized boolean write(byte[] data) {
		lastUserData = data;
		if (data.length == 3 && (data[0] & 0xFF) == 0x01 && (data[1] & 0xFF) == 0x7A) {
			primaryAddress = data[2] & 0xFF;
			return true;
		}
		if (data.length == 3 && (data[0] & 0xFF) == 0x01 && (data[1] & 0xFF) == 0x7F) {
			modbusDelay = data[2] & 0xFF;
			return true;
		}
		if (data.length == 6 && (data[0] & 0xFF) == 0x0C && (data[1] & 0xFF) == 0x79) {
			String s = "";
			for (int i = 5; i >= 2; i--) {
				s += String.format("%02X", data[i] & 0xFF);
			}
			id = Integer.parseInt(s);
			return true;
		}
		if (data.length == 0) {
			bootMode = true;
			return true;
		}
		if (data.length == 1) {
			autoBaud = (data[0] & 0xFF) == 0x01;
			return true;
		}
		if (data.length == 5) {
			setClock(data);
			return true;
		}
		if (data.length == 3) {
			for (Record r : records) {
				if (r.dif == (data[0] & 0xFF) && r.dife == (data[1] & 0xFF)) {
					r.vif = data[2] & 0xFF;
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * The 5-byte clock the families send: 88+2*sec, minute, hour/day, day/year/month,
	 * hour/year.
	 */
	void setClock(byte[] d) {
		int sec = ((d[0] & 0xFF) - 0x88) / 2;
		int minute = d[1] & 0xFF;
		int hour = (d[2] & 0x0F) | ((d[4] & 0x08) << 1);
		int day = ((d[2] >> 4) & 0x0F) | ((d[3] & 0x01) << 4);
		int month = (d[3] >> 4) & 0x0F;
		int year = (((d[3] >> 1) & 0x07) | ((d[4] & 0x07) << 3)) - 8 + 2000;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, sec);
		clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
		clockSet = true;
	}

	synchronized void setBaud(int baud) {
		this.baud = baud;
	}

	synchronized void addFirmwareBlock(byte[] block) {
		firmware.write(block, 0, block.length);
		firmwareBlocks++;
	}
}
