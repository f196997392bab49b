/*
 * Part of the Modbus stand-in device (see ModbusStandIn): one slave (unit address) with holding
 * registers, input registers, coils, discrete inputs and file records. Writes change this state
 * and reads return it; an address that was never defined gives exception 2 (illegal data
 * address), an unknown function exception 1. Standard functions: 01, 02, 03, 04, 05, 06, 08
 * (diagnostics: echo and the counters 11-14), 0F, 10, 11 (report slave ID), 14 (read file record),
 * 17 (read/write registers). A family adds its own function codes with addFunction, or in a
 * subclass by overriding answer(pdu) or frame(...). A slave given an update code takes a firmware
 * update: the start frame (unit, code, file CRC, '2' 'T', length, Modbus CRC) is answered with
 * 0xE5, the raw blocks of the file that follow (no CRC) are collected up to the length, then 0xE5
 * when the file CRC matches.
 */
package standin.modbus;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds one unit's data in maps keyed by address; only keys that are present count as defined. A
 * request first passes through frame, which may start a firmware update or else counts the
 * message, calls answer and wraps the reply for RTU or TCP. Answer sends registered family
 * functions first and then standard codes, so addFunction can override a standard code. While
 * update is non-null, ModbusStandIn passes the raw bytes to updateBlock until the announced length
 * has arrived.
 */
public class ModbusSlave {

	public static final int ILLEGAL_FUNCTION = 1;
	public static final int ILLEGAL_DATA_ADDRESS = 2;
	public static final int ILLEGAL_DATA_VALUE = 3;

	final int unit;
	final Map<Integer, Integer> holding = new TreeMap<>();
	final Map<Integer, Integer> input = new TreeMap<>();
	final Map<Integer, Boolean> coils = new TreeMap<>();
	final Map<Integer, Boolean> discrete = new TreeMap<>();
	final Map<Integer, int[]> files = new HashMap<>();
	final Map<Integer, ModbusFunction> functions = new HashMap<>();
	byte[] slaveId = null;
	String updateCode = null;
	ByteArrayOutputStream update = null;
	int updateLength = 0;
	int updateCRC = 0;
	byte[] lastUpdate = null;

	int busMessages = 0;
	int busErrors = 0;
	int exceptions = 0;
	int slaveMessages = 0;

	public ModbusSlave(int unit) {
		this.unit = unit;
	}

	public int getUnit() {
		return unit;
	}

	// ------------------------------------------------------------------ state

	/** Sets holding registers from start on (each value the low 16 bits). */
	public synchronized ModbusSlave setHolding(int start, int... values) {
		for (int i = 0; i < values.length; i++) holding.put(start + i, values[i] & 0xFFFF);
		return this;
	}

	/** Defines count holding registers from start with 0 (those not yet defined). */
	public synchronized ModbusSlave defineHolding(int start, int count) {
		for (int i = 0; i < count; i++) holding.putIfAbsent(start + i, 0);
		return this;
	}

	/** Text in count registers, two characters a register, zero-padded. */
	public synchronized ModbusSlave setHoldingText(int start, String text, int count) {
		byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < count; i++) {
			int hi = 2 * i < b.length ? b[2 * i] & 0xFF : 0;
			int lo = 2 * i + 1 < b.length ? b[2 * i + 1] & 0xFF : 0;
			holding.put(start + i, hi << 8 | lo);
		}
		return this;
	}

	/** A 32-bit value in two registers, high word first. */
	public synchronized ModbusSlave setHoldingInt(int start, int value) {
		return setHolding(start, value >>> 16, value & 0xFFFF);
	}

	public synchronized Integer getHolding(int address) {
		return holding.get(address);
	}

	/** Two registers as a 32-bit value, high word first. */
	public synchronized int getHoldingInt(int start) {
		return holding.get(start) << 16 | holding.get(start + 1);
	}

	public synchronized String getHoldingText(int start, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			int v = holding.getOrDefault(start + i, 0);
			if ((v >> 8) == 0) break;
			sb.append((char) (v >> 8));
			if ((v & 0xFF) == 0) break;
			sb.append((char) (v & 0xFF));
		}
		return sb.toString();
	}

	public synchronized ModbusSlave setInput(int start, int... values) {
		for (int i = 0; i < values.length; i++) input.put(start + i, values[i] & 0xFFFF);
		return this;
	}

	public synchronized Integer getInput(int address) {
		return input.get(address);
	}

	public synchronized ModbusSlave setCoil(int address, boolean... values) {
		for (int i = 0; i < values.length; i++) coils.put(address + i, values[i]);
		return this;
	}

	public synchronized Boolean getCoil(int address) {
		return coils.get(address);
	}

	public synchronized ModbusSlave setDiscreteInput(int address, boolean... values) {
		for (int i = 0; i < values.length; i++) discrete.put(address + i, values[i]);
		return this;
	}

	/** A file of records (registers) for function 0x14. */
	public synchronized ModbusSlave setFile(int fileNumber, int[] registers) {
		files.put(fileNumber, registers);
		return this;
	}

	public synchronized int[] getFile(int fileNumber) {
		return files.get(fileNumber);
	}

	/** The payload of the report slave ID reply (after the byte count). */
	public synchronized ModbusSlave setSlaveId(byte[] payload) {
		slaveId = payload;
		return this;
	}

	/** Adds (or replaces) a function code of the device family. */
	public synchronized ModbusSlave addFunction(int function, ModbusFunction f) {
		functions.put(function, f);
		return this;
	}

	/** The unlock code of the firmware update start frame; null: the slave takes no update. */
	public synchronized ModbusSlave setUpdateCode(String code) {
		updateCode = code;
		return this;
	}

	/** The file of the last complete update whose CRC matched, null before. */
	public synchronized byte[] getLastUpdate() {
		return lastUpdate;
	}

	synchronized boolean isUpdating() {
		return update != null;
	}

	/** Raw bytes of an update: up to the announced length, then 0xE5 (or a text if the CRC fails). */
	synchronized byte[] updateBlock(byte[] data) {
		update.write(data, 0, data.length);
		if (update.size() < updateLength) return null;
		byte[] file = java.util.Arrays.copyOf(update.toByteArray(), updateLength);
		update = null;
		if (ModbusStandIn.fileCRC(file) != updateCRC) return "CRC ERROR!\r\n".getBytes(StandardCharsets.ISO_8859_1);
		lastUpdate = file;
		return new byte[] {(byte) 0xE5};
	}

	public synchronized int getSlaveMessages() {
		return slaveMessages;
	}

	// ------------------------------------------------------------------ helpers for replies

	public static byte[] exception(int function, int code) {
		return new byte[] {(byte) (function | 0x80), (byte) code};
	}

	public static int u16(byte[] b, int i) {
		return (b[i] & 0xFF) << 8 | b[i + 1] & 0xFF;
	}

	static void put16(byte[] b, int i, int v) {
		b[i] = (byte) (v >> 8);
		b[i + 1] = (byte) v;
	}

	boolean allDefined(Map<Integer, ?> map, int start, int count) {
		if (count < 1) return false;
		for (int i = 0; i < count; i++) {
			if (!map.containsKey(start + i)) return false;
		}
		return true;
	}

	byte[] readRegisters(int function, Map<Integer, Integer> map, int start, int count) {
		if (count < 1 || count > 125) return exception(function, ILLEGAL_DATA_VALUE);
		if (!allDefined(map, start, count)) return exception(function, ILLEGAL_DATA_ADDRESS);
		byte[] r = new byte[2 + 2 * count];
		r[0] = (byte) function;
		r[1] = (byte) (2 * count);
		for (int i = 0; i < count; i++) put16(r, 2 + 2 * i, map.get(start + i));
		return r;
	}

	byte[] readBits(int function, Map<Integer, Boolean> map, int start, int count) {
		if (count < 1 || count > 2000) return exception(function, ILLEGAL_DATA_VALUE);
		if (!allDefined(map, start, count)) return exception(function, ILLEGAL_DATA_ADDRESS);
		int n = (count + 7) / 8;
		byte[] r = new byte[2 + n];
		r[0] = (byte) function;
		r[1] = (byte) n;
		for (int i = 0; i < count; i++) {
			if (map.get(start + i)) r[2 + i / 8] |= 1 << (i % 8);
		}
		return r;
	}

	// ------------------------------------------------------------------ answering

	/**
	 * The reply PDU to a request PDU (pdu[0] the function code), null for no reply. Family
	 * functions come first; a subclass may override this for further codes.
	 */
	public synchronized byte[] answer(byte[] pdu) {
		int f = pdu[0] & 0xFF;
		ModbusFunction extra = functions.get(f);
		if (extra != null) return extra.answer(this, pdu);
		try {
			switch (f) {
			case 0x01:
				return readBits(f, coils, u16(pdu, 1), u16(pdu, 3));
			case 0x02:
				return readBits(f, discrete, u16(pdu, 1), u16(pdu, 3));
			case 0x03:
				return readRegisters(f, holding, u16(pdu, 1), u16(pdu, 3));
			case 0x04:
				return readRegisters(f, input, u16(pdu, 1), u16(pdu, 3));
			case 0x05: {
				int a = u16(pdu, 1);
				int v = u16(pdu, 3);
				if (v != 0xFF00 && v != 0) return exception(f, ILLEGAL_DATA_VALUE);
				if (!coils.containsKey(a)) return exception(f, ILLEGAL_DATA_ADDRESS);
				coils.put(a, v == 0xFF00);
				return java.util.Arrays.copyOf(pdu, 5);
			}
			case 0x06: {
				int a = u16(pdu, 1);
				if (!holding.containsKey(a)) return exception(f, ILLEGAL_DATA_ADDRESS);
				holding.put(a, u16(pdu, 3));
				return java.util.Arrays.copyOf(pdu, 5);
			}
			case 0x08: {
				int sub = u16(pdu, 1);
				byte[] r = java.util.Arrays.copyOf(pdu, 5);
				// Sub-function 0 echoes the whole request PDU, data included, as the diagnostics
				// echo does.
				if (sub == 0) return pdu.clone();
				int v;
				switch (sub) {
				case 11: v = busMessages; break;
				case 12: v = busErrors; break;
				case 13: v = exceptions; break;
				case 14: v = slaveMessages; break;
				default: return exception(f, ILLEGAL_FUNCTION);
				}
				put16(r, 3, v);
				return r;
			}
			case 0x0F: {
				int a = u16(pdu, 1);
				int n = u16(pdu, 3);
				if (n < 1 || (pdu[5] & 0xFF) != (n + 7) / 8) return exception(f, ILLEGAL_DATA_VALUE);
				if (!allDefined(coils, a, n)) return exception(f, ILLEGAL_DATA_ADDRESS);
				for (int i = 0; i < n; i++) coils.put(a + i, (pdu[6 + i / 8] >> (i % 8) & 1) == 1);
				return java.util.Arrays.copyOf(pdu, 5);
			}
			case 0x10: {
				int a = u16(pdu, 1);
				int n = u16(pdu, 3);
				if (n < 1 || n > 123 || (pdu[5] & 0xFF) != 2 * n) return exception(f, ILLEGAL_DATA_VALUE);
				if (!allDefined(holding, a, n)) return exception(f, ILLEGAL_DATA_ADDRESS);
				for (int i = 0; i < n; i++) holding.put(a + i, u16(pdu, 6 + 2 * i));
				return java.util.Arrays.copyOf(pdu, 5);
			}
			case 0x11: {
				byte[] id = slaveId != null ? slaveId
						: ("\0\u00FF\0\0ModbusStandIn").getBytes(StandardCharsets.ISO_8859_1);
				if (slaveId == null) id[0] = (byte) unit;
				byte[] r = new byte[2 + id.length];
				r[0] = (byte) f;
				r[1] = (byte) id.length;
				System.arraycopy(id, 0, r, 2, id.length);
				return r;
			}
			case 0x14: {
				int file = u16(pdu, 3);
				int record = u16(pdu, 5);
				int length = u16(pdu, 7);
				int[] regs = files.get(file);
				if ((pdu[2] & 0xFF) != 6) return exception(f, ILLEGAL_DATA_VALUE);
				// Only the first sub-request is read and the request byte count is not checked,
				// whereas the standard lets one 0x14 request carry several sub-requests.
				if (regs == null || length < 1 || record + length > regs.length) {
					return exception(f, ILLEGAL_DATA_ADDRESS);
				}
				byte[] r = new byte[4 + 2 * length];
				r[0] = (byte) f;
				r[1] = (byte) (2 + 2 * length);
				r[2] = (byte) (1 + 2 * length);
				r[3] = 6;
				for (int i = 0; i < length; i++) put16(r, 4 + 2 * i, regs[record + i]);
				return r;
			}
			case 0x17: {
				int ra = u16(pdu, 1);
				int rn = u16(pdu, 3);
				int wa = u16(pdu, 5);
				int wn = u16(pdu, 7);
				if (wn < 1 || (pdu[9] & 0xFF) != 2 * wn) return exception(f, ILLEGAL_DATA_VALUE);
				if (!allDefined(holding, wa, wn) || !allDefined(holding, ra, rn)) {
					return exception(f, ILLEGAL_DATA_ADDRESS);
				}
				for (int i = 0; i < wn; i++) holding.put(wa + i, u16(pdu, 10 + 2 * i));
				return readRegisters(f, holding, ra, rn);
			}
			default:
				return exception(f, ILLEGAL_FUNCTION);
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			return exception(f, ILLEGAL_DATA_VALUE);
		}
	}

	/**
	 * Counts the request and builds the whole reply frame: for RTU unit + reply + Modbus CRC (low
	 * byte first), for Modbus TCP the MBAP header (the request's transaction number) + unit +
	 * reply. A subclass may override it where the device frames a reply differently.
	 *
	 * @param mbap the request's 6-byte MBAP header (TCP), null for RTU
	 */
	public synchronized byte[] frame(byte[] pdu, byte[] mbap) {
		if (updateCode != null && pdu.length == 17
				&& new String(pdu, 0, updateCode.length(), StandardCharsets.ISO_8859_1).equals(updateCode)) {
			updateCRC = u16(pdu, 11);
			updateLength = u16(pdu, 15);
			update = new ByteArrayOutputStream();
			return new byte[] {(byte) 0xE5};
		}
		// Only messages addressed to this slave are counted, and busErrors is never raised here,
		// so counter 12 always reads 0. A real device counts every message it sees on the bus for
		// counter 11 and CRC errors for counter 12.
		busMessages++;
		slaveMessages++;
		byte[] reply = answer(pdu);
		if (reply == null) return null;
		if ((reply[0] & 0x80) != 0) exceptions++;
		if (mbap == null) {
			byte[] r = new byte[reply.length + 3];
			r[0] = (byte) unit;
			System.arraycopy(reply, 0, r, 1, reply.length);
			int crc = ModbusStandIn.crc(r, 0, r.length - 2);
			r[r.length - 2] = (byte) crc;
			r[r.length - 1] = (byte) (crc >> 8);
			return r;
		}
		byte[] r = new byte[reply.length + 7];
		r[0] = mbap[0];
		r[1] = mbap[1];
		put16(r, 4, reply.length + 1);
		r[6] = (byte) unit;
		System.arraycopy(reply, 0, r, 7, reply.length);
		return r;
	}
}
