/*
 * Stand-in for an M-Bus heat meter behind an MSL/E-Box/MSL2 M-Bus gateway: it holds a primary
 * address, an identification number and its data records (energy, volume, flow temperature,
 * fabrication number, the value at the last due date (31 December) and at the last month end),
 * answers REQ_UD2 with an RSP_UD long frame (68 L L 68 08 A 72 ID MAN VER MED ACC STATUS SIG
 * records CS 16) and takes SND_UD 51 01 7A pp (set primary address). Asked like an Engelmann
 * meter (SND_UD 51 0F ...), it answers with its month-end values: block 1 (0F 90 ...) a frame with
 * the due date at byte 19, its value at 25 and 9 records of 14 bytes from byte 33 (date, two
 * values, low byte first), the other blocks frames with 4 older records from byte 19.
 */
package standin.msl;

import java.io.ByteArrayOutputStream;

public class MSLMeter {

	int primaryAddress;
	int id;
	int accessNumber = 0;
	long energy;
	long volume;
	int flowTemperature;
	boolean initialized = false;

	public MSLMeter(int primaryAddress, int id, long energy, long volume, int flowTemperature) {
		this.primaryAddress = primaryAddress;
		this.id = id;
		this.energy = energy;
		this.volume = volume;
		this.flowTemperature = flowTemperature;
	}

	public synchronized int getPrimaryAddress() {
		return primaryAddress;
	}

	public synchronized int getId() {
		return id;
	}

	public synchronized long getEnergy() {
		return energy;
	}

	public synchronized void setEnergy(long energy) {
		this.energy = energy;
	}

	public synchronized boolean isInitialized() {
		return initialized;
	}

	/** SND_NKE. */
	synchronized void init() {
		initialized = true;
		accessNumber = 0;
	}

	/** SND_UD user data (after CI 51); true if taken. */
	synchronized boolean write(byte[] data) {
		if (data.length == 3 && (data[0] & 0xFF) == 0x01 && (data[1] & 0xFF) == 0x7A) {
			primaryAddress = data[2] & 0xFF;
			return true;
		}
		return data.length > 0;
	}

	/** The value at the end of the month k months ago. */
	synchronized long monthEndValue(int k) {
		return Math.max(0, energy / 1000 - 10L * k);
	}

	/** Type G date (day, month, year since 2000) of the last day of the month k months ago. */
	static int[] monthEnd(int k) {
		java.time.LocalDate d = java.time.LocalDate.now().withDayOfMonth(1).minusMonths(k - 1).minusDays(1);
		int y = d.getYear() - 2000;
		return new int[] {d.getDayOfMonth() | ((y & 0x07) << 5), d.getMonthValue() | (((y >> 3) & 0x0F) << 4)};
	}

	static void record(byte[] f, int p, int k, long v1, long v2) {
		int[] date = monthEnd(k);
		f[p] = (byte) date[0];
		f[p + 1] = (byte) date[1];
		for (int i = 0; i < 4; i++) {
			f[p + 2 + i] = (byte) (v1 >> (8 * i));
			f[p + 6 + i] = (byte) (v2 >> (8 * i));
		}
	}

	/** The answer to an Engelmann read: block 1 for 0F 90 ..., otherwise blocks 2 and 3. */
	synchronized byte[] engelmann(byte[] request) {
		boolean first = request.length > 1 && (request[1] & 0xFF) == 0x90;
		int length = first ? 161 : 19 + 4 * 14 + 2;
		byte[] f = new byte[length];
		f[0] = 0x68;
		f[1] = f[2] = (byte) (length - 6);
		f[3] = 0x68;
		f[4] = 0x08;
		f[5] = (byte) primaryAddress;
		f[6] = 0x72;
		if (first) {
			int[] due = monthEnd((java.time.LocalDate.now().getMonthValue()));
			f[19] = (byte) due[0];
			f[20] = (byte) due[1];
			long v = monthEndValue(java.time.LocalDate.now().getMonthValue());
			for (int i = 0; i < 4; i++) f[25 + i] = (byte) (v >> (8 * i));
			for (int k = 1; k <= 9; k++) record(f, 145 - 14 * (k - 1), k, monthEndValue(k) * 2, monthEndValue(k));
		}
		else {
			int base = (request[1] & 0xFF) == 0x1C ? 10 : 14;
			for (int i = 0; i < 4; i++) record(f, 19 + 14 * i, base + i, 0, monthEndValue(base + i));
		}
		int cs = 0;
		for (int i = 4; i < length - 2; i++) cs += f[i] & 0xFF;
		f[length - 2] = (byte) cs;
		f[length - 1] = 0x16;
		return f;
	}

	static void bcd(long value, int bytes, ByteArrayOutputStream out) {
		for (int i = 0; i < bytes; i++) {
			int lo = (int) (value % 10);
			value /= 10;
			int hi = (int) (value % 10);
			value /= 10;
			out.write((hi << 4) | lo);
		}
	}

	static void binary(long value, int bytes, ByteArrayOutputStream out) {
		for (int i = 0; i < bytes; i++) out.write((int) (value >> (8 * i)) & 0xFF);
	}

	/** RSP_UD: energy in Wh (04 03), volume in l (04 13), flow temperature in 0.1 degC (02 5A). */
	synchronized byte[] rspUd() {
		ByteArrayOutputStream u = new ByteArrayOutputStream();
		u.write(0x08);
		u.write(primaryAddress);
		u.write(0x72);
		bcd(id, 4, u);
		binary(0x2C2D, 2, u); // manufacturer
		u.write(0x01); // version
		u.write(0x04); // medium heat
		u.write(accessNumber++ & 0xFF);
		u.write(0x00); // status
		binary(0, 2, u); // signature
		u.write(0x04);
		u.write(0x03);
		binary(energy, 4, u);
		u.write(0x04);
		u.write(0x13);
		binary(volume, 4, u);
		u.write(0x02);
		u.write(0x5A);
		binary(flowTemperature, 2, u);
		u.write(0x0C);
		u.write(0x78);
		bcd(id, 4, u);
		// due date 31.12. of last year (type G) and the energy then, in kWh
		int year = java.time.LocalDate.now().getYear() - 1 - 2000;
		u.write(0x42);
		u.write(0x6C);
		u.write(31 | ((year & 0x07) << 5));
		u.write(12 | ((year & 0x78) << 1));
		u.write(0x44);
		u.write(0x06);
		binary(energy / 2000, 4, u);
		// energy at the last month end, in kWh
		u.write(0x84);
		u.write(0x01);
		u.write(0x06);
		binary(energy / 1000 - 10, 4, u);
		return MSLStandIn.longFrame(u.toByteArray());
	}
}
