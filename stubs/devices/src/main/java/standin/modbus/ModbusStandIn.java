/*
 * Stand-in for a Modbus device (slave) of the Modbus families (MSL3, Sequencer, SV9, EABox2, AD08,
 * AD44, ModBus): a TCP server on 127.0.0.1 that answers either RTU frames sent over TCP (unit,
 * PDU, CRC; the way the program talks through a serial/TCP converter) or Modbus TCP (MBAP header,
 * unit, PDU). Each unit address is a ModbusSlave holding registers, coils and files that writes
 * change and reads return. A request for a unit that is not there, or with a wrong CRC, gets no
 * answer (Modbus TCP: exception 0x0B). Families add function codes per slave (addFunction) or
 * subclass ModbusSlave. While a slave takes a firmware update, the RTU line hands it the raw bytes.
 */
package standin.modbus;

import standin.TcpStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each connection is served by reading into a buffer. In TCP mode the MBAP length field marks off
 * each complete frame, which handleTCP answers. In RTU mode the buffered bytes are handed to
 * handleRTU when a read times out. Slaves are kept in a TreeMap by unit, guarded by the instance
 * lock.
 */
public class ModbusStandIn extends TcpStandIn {

	final boolean modbusTCP;
	final Map<Integer, ModbusSlave> slaves = new TreeMap<>();
	int frames = 0;

	/**
	 * Listens on 127.0.0.1 at the given port (0 = any free port).
	 *
	 * @param modbusTCP true: Modbus TCP with MBAP header; false: RTU frames with CRC over TCP
	 */
	public ModbusStandIn(int port, boolean modbusTCP) throws IOException {
		super(port);
		this.modbusTCP = modbusTCP;
		start();
	}

	/** "127.0.0.1:port", the TCP address a device is given. */
	public String getAddress() {
		return "127.0.0.1:" + getPort();
	}

	public boolean isModbusTCP() {
		return modbusTCP;
	}

	public synchronized <T extends ModbusSlave> T add(T slave) {
		slaves.put(slave.getUnit(), slave);
		return slave;
	}

	/** The slave of the unit address, created when missing. */
	public synchronized ModbusSlave slave(int unit) {
		return slaves.computeIfAbsent(unit, ModbusSlave::new);
	}

	/** Number of requests answered or refused so far. */
	public synchronized int getFrameCount() {
		return frames;
	}

	/** Modbus RTU CRC-16 (polynomial 0xA001 reflected, start 0xFFFF); low byte first on the wire. */
	public static int crc(byte[] b, int from, int to) {
		int crc = 0xFFFF;
		for (int i = from; i < to; i++) {
			crc ^= b[i] & 0xFF;
			for (int j = 0; j < 8; j++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
			}
		}
		return crc;
	}

	/** CRC-16 of an update file: polynomial 0x1021, start 0, most significant bit first. */
	public static int fileCRC(byte[] b) {
		int crc = 0;
		for (byte x : b) {
			crc ^= (x & 0xFF) << 8;
			for (int j = 0; j < 8; j++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
		}
		return crc & 0xFFFF;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10502;
		boolean tcp = args.length > 1 && args[1].equalsIgnoreCase("tcp");
		ModbusStandIn s = new ModbusStandIn(port, tcp);
		s.slave(1).defineHolding(0, 100).setCoil(0, new boolean[16]).setInput(0, new int[16]);
		System.out.println("Modbus stand-in (" + (tcp ? "Modbus TCP" : "RTU over TCP") + ") on "
				+ s.getAddress());
		Thread.currentThread().join();
	}

	@Override
	protected void serve(Socket socket) {
		try (socket) {
			socket.setSoTimeout(30);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[2048];
			while (running) {
				int n;
				try {
					n = in.read(b);
				}
				catch (SocketTimeoutException e) {
					// RTU: a pause ends the frame
					if (!modbusTCP && buffer.size() > 0) {
						// The pause is the 30 ms read timeout, not the 3.5-character silence of
						// RTU. Two frames sent within that time form one buffer, which then
						// usually fails the CRC and gets no answer.
						byte[] reply = handleRTU(buffer.toByteArray());
						buffer.reset();
						send(out, reply);
					}
					continue;
				}
				if (n < 0) return;
				buffer.write(b, 0, n);
				if (modbusTCP) {
					byte[] d = buffer.toByteArray();
					while (d.length >= 6 && d.length >= 6 + ModbusSlave.u16(d, 4)) {
						int len = 6 + ModbusSlave.u16(d, 4);
						byte[] f = java.util.Arrays.copyOf(d, len);
						send(out, handleTCP(f));
						d = java.util.Arrays.copyOfRange(d, len, d.length);
					}
					buffer.reset();
					buffer.write(d, 0, d.length);
				}
			}
		}
		catch (IOException e) {
		}
	}

	void send(OutputStream out, byte[] reply) throws IOException {
		if (reply != null) {
			out.write(reply);
			out.flush();
		}
	}

	synchronized ModbusSlave find(int unit) {
		return slaves.get(unit);
	}

	/** Unit, PDU, CRC; no answer to a wrong CRC or an unknown unit. */
	byte[] handleRTU(byte[] f) {
		ModbusSlave updating = null;
		synchronized (this) {
			frames++;
			for (ModbusSlave s : slaves.values()) {
				if (s.isUpdating()) updating = s;
			}
		}
		if (updating != null) return updating.updateBlock(f);
		if (f.length < 4) return null;
		int c = crc(f, 0, f.length - 2);
		if ((f[f.length - 2] & 0xFF) != (c & 0xFF) || (f[f.length - 1] & 0xFF) != (c >> 8 & 0xFF)) {
			return null;
		}
		ModbusSlave s = find(f[0] & 0xFF);
		if (s == null) return null;
		return s.frame(java.util.Arrays.copyOfRange(f, 1, f.length - 2), null);
	}

	/** MBAP header, unit, PDU. */
	byte[] handleTCP(byte[] f) {
		synchronized (this) {
			frames++;
		}
		if (f.length < 8) return null;
		byte[] mbap = java.util.Arrays.copyOf(f, 6);
		ModbusSlave s = find(f[6] & 0xFF);
		byte[] pdu = java.util.Arrays.copyOfRange(f, 7, f.length);
		if (s == null) {
			ModbusSlave none = new ModbusSlave(f[6] & 0xFF) {
				@Override
				public synchronized byte[] answer(byte[] p) {
					return exception(p[0] & 0xFF, 0x0B);
				}
			};
			return none.frame(pdu, mbap);
		}
		return s.frame(pdu, mbap);
	}
}
