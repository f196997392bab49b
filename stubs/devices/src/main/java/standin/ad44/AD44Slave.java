/*
 * Stand-in for an AD44 (Modbus device type 30) on the Modbus stand-in (standin.modbus): its
 * register map (holding registers 0..2999: 4 analog inputs and outputs, impulse, status and relay
 * inputs, the resistor input, day programs and program rows, identifier, clock at 250/2 and
 * interval at 254/2), the input registers 1000..1099 with the measured values, the command
 * register 101 (0x0101 system reset, 0x0202 delete and 0x0505 init memory, 0x0606 restart) and
 * the load-profile memory that the program reads by writing from/till to 307, reading the
 * pointers at 311 and then file records (function 0x14): records of 10 + 16 n registers (n = kinds
 * set in 317: 1 max, 2 min, 4 mittel, 8 momentan) - time (seconds, 2 registers), 16 event bytes,
 * 8 floats per kind - one after the other from file 1, record 0. The AD08 has the EA-Box 2 map
 * (standin.eabox2.EABox2Slave, clock at 254); the AD44 keeps its clock at 250 and its interval at
 * 254, so it has a slave of its own. It takes the firmware update with the unlock code
 * "dtn1r4ba0km" (see ModbusSlave.setUpdateCode). All answers come from the state held here; writes
 * change it.
 * Usage: new ModbusStandIn(0, false).add(new AD44Slave(1)).
 */
package standin.ad44;

import standin.modbus.ModbusSlave;

import java.util.TreeMap;

public class AD44Slave extends ModbusSlave {

	public static final int REGISTER_COUNT = 3000;
	public static final int COMMAND = 101;
	public static final int FROM_TILL = 307;
	public static final int POINTERS = 311;
	public static final int LP_CONFIG = 317;
	public static final int START_MEMORY = 325;
	/** registers of one file of the load-profile memory */
	public static final int FILE_SIZE = 10000;
	/** files of the load-profile memory */
	public static final int FILE_COUNT = 4;

	/** records of the load profile by time (device seconds): the register words of a record */
	final TreeMap<Long, int[]> records = new TreeMap<>();
	final int clockRegister = 250;
	long clockSeconds = 0;
	long clockSetAt = System.currentTimeMillis();

	public AD44Slave(int unit) {
		super(unit);
		setUpdateCode("dtn1r4ba0km");
		defineHolding(0, REGISTER_COUNT);
		setInput(1000, new int[100]);
		setHoldingText(199, "AD44", 9);
		setHoldingText(208, "00000001", 4);
		setHolding(212, 100);
		setHolding(198, unit);
		setHoldingInt(254, 900);
		setHolding(LP_CONFIG, 8);
		setHoldingInt(LP_CONFIG + 1, 0);
		setHoldingInt(LP_CONFIG + 3, 2 * FILE_SIZE * FILE_COUNT - 2);
		setHoldingInt(LP_CONFIG + 5, 0);
		for (int i = 0; i < 4; i++) {
			setHoldingText(100 + 8 * i, "Kanal " + (i + 1), 8);
			setHoldingText(132 + 8 * i, "Ausgang " + (i + 1), 8);
			setHoldingText(284 + 8 * i, "Status " + (i + 1), 8);
			setHoldingText(348 + 8 * i, "Relais " + (i + 1), 8);
		}
		setHoldingText(237, "Widerstand", 8);
		setClock(System.currentTimeMillis() / 1000);
		writeMemory();
	}

	// ------------------------------------------------------------------ state

	/** Sets the device clock (device seconds); it runs on from there. */
	public synchronized void setClock(long seconds) {
		clockSeconds = seconds;
		clockSetAt = System.currentTimeMillis();
	}

	public synchronized long getClock() {
		return clockSeconds + (System.currentTimeMillis() - clockSetAt) / 1000;
	}

	/** The memory configuration bits (1 max, 2 min, 4 mittel, 8 momentan). */
	public synchronized int getConfig() {
		return getHolding(LP_CONFIG);
	}

	/** Number of enabled kinds of value, each 8 floats (16 registers) a record. */
	synchronized int kinds() {
		return Integer.bitCount(getConfig() & 15);
	}

	/** Registers of one record: time (2), 16 event bytes (8), 16 per kind. */
	public synchronized int recordRegisters() {
		return 10 + 16 * kinds();
	}

	/**
	 * Adds a record: time in device seconds, then per enabled kind (max, min, mittel, momentan)
	 * the values of the 8 value slots (missing values are 0).
	 */
	public synchronized AD44Slave addRecord(long seconds, double... values) {
		int[] r = new int[recordRegisters()];
		r[0] = (int) (seconds >> 16) & 0xFFFF;
		r[1] = (int) seconds & 0xFFFF;
		for (int i = 0; i < 8 * kinds(); i++) {
			int bits = Float.floatToIntBits(i < values.length ? (float) values[i] : 0f);
			r[10 + 2 * i] = bits >>> 16;
			r[11 + 2 * i] = bits & 0xFFFF;
		}
		records.put(seconds, r);
		writeMemory();
		return this;
	}

	public synchronized int getRecordCount() {
		return records.size();
	}

	/** Lays the records one after the other into the files 1.. of the memory. */
	synchronized void writeMemory() {
		int[] all = new int[FILE_SIZE * FILE_COUNT];
		int pos = 0;
		for (int[] r : records.values()) {
			if (pos + r.length > all.length) break;
			System.arraycopy(r, 0, all, pos, r.length);
			pos += r.length;
		}
		for (int f = 0; f < FILE_COUNT; f++) {
			int[] file = new int[FILE_SIZE];
			System.arraycopy(all, f * FILE_SIZE, file, 0, FILE_SIZE);
			setFile(f + 1, file);
		}
		setHoldingInt(LP_CONFIG + 5, 2 * pos);
	}

	/** The pointers 311..316 to the records from from till till (device seconds). */
	synchronized void selectRange(long from, long till) {
		int pos = 0;
		int start = -1;
		int end = -1;
		for (java.util.Map.Entry<Long, int[]> e : records.entrySet()) {
			if (e.getKey() >= from && e.getKey() <= till) {
				if (start < 0) start = pos;
				end = pos + e.getValue().length;
			}
			pos += e.getValue().length;
		}
		if (start < 0) {
			start = 0;
			end = 0;
		}
		setHolding(POINTERS, 1 + start / FILE_SIZE, start % FILE_SIZE, 1 + end / FILE_SIZE, end % FILE_SIZE);
		setHoldingInt(POINTERS + 4, 2 * (end - start));
	}

	synchronized void command(int word) {
		if (word == 0x0202 || word == 0x0505) {
			records.clear();
			writeMemory();
		}
	}

	// ------------------------------------------------------------------ answering

	static long int32(byte[] b, int i) {
		return ((long) u16(b, i) << 16 | u16(b, i + 2)) & 0xFFFFFFFFL;
	}

	@Override
	public synchronized byte[] answer(byte[] pdu) {
		int f = pdu[0] & 0xFF;
		if ((f == 0x03) && u16(pdu, 1) <= clockRegister + 1 && u16(pdu, 1) + u16(pdu, 3) > clockRegister) {
			setHoldingInt(clockRegister, (int) getClock());
		}
		if (f == 0x10 && pdu.length >= 10) {
			int start = u16(pdu, 1);
			int count = u16(pdu, 3);
			if (start == COMMAND && count == 2) {
				command(u16(pdu, 6));
				return java.util.Arrays.copyOf(pdu, 5);
			}
			int oldConfig = getConfig();
			byte[] reply = super.answer(pdu);
			if ((reply[0] & 0x80) == 0) {
				if (start <= clockRegister && start + count >= clockRegister + 2) {
					setClock(int32(pdu, 6 + 2 * (clockRegister - start)));
				}
				if (start == FROM_TILL && count >= 4) {
					selectRange(int32(pdu, 6), int32(pdu, 10));
				}
				if (start <= LP_CONFIG && start + count > LP_CONFIG && getConfig() != oldConfig) {
					records.clear();
					writeMemory();
				}
			}
			return reply;
		}
		return super.answer(pdu);
	}
}
