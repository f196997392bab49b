/*
 * Stand-in for an SV9 (PDU 09, device type 15): the Modbus slave with the SV9's register map
 * (time, last/first/measure period, identifier, serial, address, state block 328-333, version,
 * telephone list, parameters 351-365, type; input registers with the online values; coils relays
 * and power cycle; discrete inputs), its load profile read through function 0x17 (write the start
 * time at 500, read 119 registers at 600: up to 14 rows newer than the start, each time (2),
 * five values and a flag word), its event memory (write at 510, read 120 at 600) and the
 * report-slave-ID reply. Switching a relay shows in the relay word of the state block and in the
 * relay state word 365, and the inputs 1-9 that watch the relays follow them; where loads are connected to the relays (setLoad), the phase currents are
 * the sum of the loads of the relays that are on. Served by SV9StandIn.
 */
package standin.sv9;

import standin.modbus.ModbusSlave;
import standin.sequencer.SequencerSlave;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SV9Slave extends ModbusSlave {

	/** One load-profile row: end time in ms, five values and the flag word. */
	public static class Row {
		public final long time;
		public final int[] values;
		public final int flags;

		public Row(long time, int[] values, int flags) {
			this.time = time;
			this.values = values;
			this.flags = flags;
		}
	}

	public static final int RELAIS = 10;

	long clockOffset = 0;
	final List<Row> rows = new ArrayList<>();
	final List<SequencerSlave.Event> events = new ArrayList<>();
	String telephone = "";
	int[][] load = null;

	public SV9Slave(int unit) {
		super(unit);
		defineHolding(300, 68); // 300-367
		setHolding(306, 15); // measure period
		setHolding(327, unit);
		setHolding(328, 0xFFF0); // no input on (inputs are inverted)
		setHolding(329, 0x0101); // both special inputs OK
		setHolding(331, 0x07FF); // all eleven outputs free
		setHolding(341, 109);
		setHolding(367, 1);
		setInput(400, new int[8]);
		setCoil(100, new boolean[21]); // relays 100-109, power cycle 111-120
		setDiscreteInput(200, false, false);
		setSlaveId(SequencerSlave.slaveId(0x09, "SV9", "V1.09"));
	}

	public synchronized void setTime(long millis) {
		clockOffset = SequencerSlave.toDeviceSeconds(millis) - SequencerSlave.toDeviceSeconds(System.currentTimeMillis());
	}

	public synchronized long getTime() {
		return SequencerSlave.toMillis(SequencerSlave.toDeviceSeconds(System.currentTimeMillis()) + clockOffset);
	}

	public synchronized void addRow(long time, int[] values, int flags) {
		rows.add(new Row(time, values, flags));
		rows.sort((a, b) -> Long.compare(a.time, b.time));
	}

	public synchronized int getRowCount() {
		return rows.size();
	}

	public synchronized void addEvent(long time, int code) {
		events.add(new SequencerSlave.Event(time, code));
	}

	/** Online values: phases 1-3, current and temperature; the sum goes to register 407. */
	public synchronized void setOnline(int phase1, int phase2, int phase3, int current, int temperature) {
		setInput(400, phase1, phase2, phase3, current, temperature, 0, 0, phase1 + phase2 + phase3);
	}

	/** The load (phase 1-3 currents) connected to a relay. */
	public synchronized void setLoad(int relais, int phase1, int phase2, int phase3) {
		if (load == null) load = new int[RELAIS][3];
		load[relais] = new int[] {phase1, phase2, phase3};
	}

	/** Inputs 1-9 (true = on), stored inverted in bits 12 to 4 of register 328. */
	synchronized void setInputs(boolean... on) {
		int v = getHolding(328);
		for (int i = 0; i < on.length && i < 9; i++) {
			int bit = 1 << (12 - i);
			v = on[i] ? v & ~bit : v | bit;
		}
		setHolding(328, v);
	}

	public synchronized String getTelephone() {
		return telephone;
	}

	void refresh() {
		long s = SequencerSlave.toDeviceSeconds(System.currentTimeMillis()) + clockOffset;
		setHolding(300, (int) (s >>> 16), (int) (s & 0xFFFF));
		long last = rows.isEmpty() ? 0 : SequencerSlave.toDeviceSeconds(rows.get(rows.size() - 1).time);
		long first = rows.isEmpty() ? 0 : SequencerSlave.toDeviceSeconds(rows.get(0).time);
		setHolding(302, (int) (last >>> 16), (int) (last & 0xFFFF), (int) (first >>> 16), (int) (first & 0xFFFF));
		int relais = 0;
		for (int i = 0; i < RELAIS; i++) {
			if (getCoil(100 + i)) relais |= 1 << i;
		}
		setHolding(332, relais);
		setHolding(365, relais);
		boolean[] on = new boolean[9];
		for (int i = 0; i < 9; i++) on[i] = (relais & 1 << i) != 0;
		setInputs(on);
		if (load != null) {
			int[] p = new int[3];
			for (int i = 0; i < RELAIS; i++) {
				for (int k = 0; k < 3 && (relais & 1 << i) != 0; k++) p[k] += load[i][k];
			}
			setInput(400, p[0], p[1], p[2]);
			setInput(407, p[0] + p[1] + p[2]);
		}
	}

	byte[] loadProfile(long start, int registers) {
		byte[] r = new byte[2 + 2 * registers];
		r[0] = 0x17;
		r[1] = (byte) (2 * registers);
		int n = 0;
		for (Row row : rows) {
			long s = SequencerSlave.toDeviceSeconds(row.time);
			if (s <= start) continue;
			if ((n + 1) * 8 > registers) break;
			int p = 2 + 16 * n;
			int[] regs = {(int) (s >>> 16), (int) (s & 0xFFFF), row.values[0], row.values[1], row.values[2],
					row.values[3], row.values[4], row.flags};
			for (int i = 0; i < 8; i++) {
				r[p + 2 * i] = (byte) (regs[i] >> 8);
				r[p + 2 * i + 1] = (byte) regs[i];
			}
			n++;
		}
		return r;
	}

	@Override
	public synchronized byte[] answer(byte[] pdu) {
		int f = pdu[0] & 0xFF;
		refresh();
		if (f == 0x17 && u16(pdu, 1) == 600) {
			long t = ((long) u16(pdu, 10) << 16) | u16(pdu, 12);
			if (u16(pdu, 5) == 500) return loadProfile(t, u16(pdu, 3));
			if (u16(pdu, 5) == 510) return eventsOlder(t, u16(pdu, 3));
		}
		if (f == 0x10 && u16(pdu, 1) == 350) {
			// telephone list: a text of any length, kept apart from the parameters after 350
			int n = u16(pdu, 3);
			telephone = new String(pdu, 6, 2 * n, StandardCharsets.ISO_8859_1).replace("\0", "");
			return java.util.Arrays.copyOf(pdu, 5);
		}
		byte[] r = super.answer(pdu);
		if ((r[0] & 0x80) != 0) return r;
		if ((f == 0x10 || f == 0x06) && u16(pdu, 1) <= 301 && u16(pdu, 1) + (f == 0x10 ? u16(pdu, 3) : 1) > 300) {
			long s = ((long) getHolding(300) << 16) | getHolding(301);
			clockOffset = s - SequencerSlave.toDeviceSeconds(System.currentTimeMillis());
		}
		if (f == 0x10 && u16(pdu, 1) == 302 && u16(pdu, 3) == 5) {
			rows.clear(); // a new measure period starts a new load profile
		}
		refresh();
		return r;
	}

	byte[] eventsOlder(long t, int registers) {
		byte[] r = new byte[2 + 2 * registers];
		r[0] = 0x17;
		r[1] = (byte) (2 * registers);
		List<SequencerSlave.Event> older = new ArrayList<>();
		for (SequencerSlave.Event e : events) {
			if (SequencerSlave.toDeviceSeconds(e.time) < t) older.add(e);
		}
		older.sort((a, b) -> Long.compare(b.time, a.time));
		for (int i = 0; i < older.size() && (i + 1) * 3 <= registers; i++) {
			long s = SequencerSlave.toDeviceSeconds(older.get(i).time);
			int p = 2 + 6 * i;
			int[] regs = {(int) (s >>> 16), (int) (s & 0xFFFF), older.get(i).code};
			for (int k = 0; k < 3; k++) {
				r[p + 2 * k] = (byte) (regs[k] >> 8);
				r[p + 2 * k + 1] = (byte) regs[k];
			}
		}
		return r;
	}
}
