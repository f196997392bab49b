/*
 * Stand-in for an M-Bus heat meter behind an MSL/E-Box/MSL2 M-Bus gateway: it holds a primary
 * address, an identification number and its data records (energy, volume, flow temperature,
 * fabrication number, the value at the last due date (31 December) and at the last month end),
 * answers REQ_UD2 with an RSP_UD long frame (68 L L 68 08 A 72 ID MAN VER MED ACC STATUS SIG
 * records CS 16) and takes SND_UD 51 01 7A pp (set primary address).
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
