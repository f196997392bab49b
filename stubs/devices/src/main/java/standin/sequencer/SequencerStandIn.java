/*
 * Stand-in for a Sequencer (Vario4 / Vario4.1) reached over TCP: a server on 127.0.0.1 that
 * answers RTU frames sent over TCP (or Modbus TCP with MBAP header) from a SequencerSlave, and
 * takes a firmware update: the 20-byte start frame (address, unlock code, file CRC, '2', 'T',
 * file length, Modbus CRC) is answered with 0xE5, then the raw blocks of the file are collected
 * until the announced length; when the CRC of the file matches, the device sends its text line
 * and (like the Sequencer after an update over TCP) drops the link, which the program waits to
 * come back. SV9StandIn uses the same server with the SV9's unlock code and reply.
 */
package standin.sequencer;

import standin.TcpStandIn;
import standin.modbus.ModbusSlave;
import standin.modbus.ModbusStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SequencerStandIn extends TcpStandIn {

	public static final String UNLOCK_VARIO4 = "dkq0m2fg754";
	public static final String UNLOCK_VARIO41 = "dsm0q3az9jl";

	final boolean modbusTCP;
	final ModbusSlave slave;

	/** Unlock codes this device accepts in the update start frame. */
	protected final List<String> unlockCodes = new ArrayList<>();
	/** The text line sent when the update is complete and correct. */
	protected String updateReply = "UPDATE OK\r\n";
	/** After a complete update the device restarts and drops the link. */
	protected boolean dropLinkAfterUpdate = true;

	int updateLength = -1;
	int updateCRC = 0;
	ByteArrayOutputStream updateData = null;
	byte[] lastUpdate = null;

	public SequencerStandIn(int port, boolean modbusTCP, boolean vario41) throws IOException {
		this(port, modbusTCP, new SequencerSlave(1, vario41));
		unlockCodes.add(vario41 ? UNLOCK_VARIO41 : UNLOCK_VARIO4);
	}

	protected SequencerStandIn(int port, boolean modbusTCP, ModbusSlave slave) throws IOException {
		super(port);
		this.modbusTCP = modbusTCP;
		this.slave = slave;
		start();
	}

	public ModbusSlave getSlave() {
		return slave;
	}

	public String getAddress() {
		return "127.0.0.1:" + getPort();
	}

	/** The file of the last complete and correct update, null before. */
	public synchronized byte[] getLastUpdate() {
		return lastUpdate;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10522;
		boolean tcp = args.length > 1 && args[1].equalsIgnoreCase("tcp");
		SequencerStandIn s = new SequencerStandIn(port, tcp, false);
		System.out.println("Sequencer stand-in on " + s.getAddress());
		Thread.currentThread().join();
	}

	/** CRC-16 with polynomial 0x1021 and start 0, most significant bit first (the file CRC). */
	public static int fileCRC(byte[] b) {
		int crc = 0;
		for (byte x : b) {
			crc ^= (x & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc &= 0xFFFF;
		}
		return crc;
	}

	@Override
	protected void serve(Socket socket) {
		try (socket) {
			socket.setSoTimeout(30);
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
					// a pause ends what was sent
					if (buffer.size() > 0) {
						byte[] d = buffer.toByteArray();
						buffer.reset();
						if (!handle(d, out)) return;
					}
					continue;
				}
				if (n < 0) return;
				buffer.write(b, 0, n);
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

	/** @return false when the device drops the link */
	synchronized boolean handle(byte[] d, OutputStream out) throws IOException {
		if (updateData != null) {
			updateData.write(d, 0, d.length);
			if (updateData.size() < updateLength) return true;
			byte[] file = Arrays.copyOf(updateData.toByteArray(), updateLength);
			updateData = null;
			if (fileCRC(file) != updateCRC) {
				send(out, "CRC ERROR!\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return true;
			}
			lastUpdate = file;
			send(out, updateReply.getBytes(StandardCharsets.ISO_8859_1));
			return !dropLinkAfterUpdate;
		}
		if (isUpdateStart(d)) {
			updateCRC = (d[12] & 0xFF) << 8 | d[13] & 0xFF;
			updateLength = (d[16] & 0xFF) << 8 | d[17] & 0xFF;
			updateData = new ByteArrayOutputStream();
			send(out, new byte[] {(byte) 0xE5});
			return true;
		}
		if (modbusTCP) {
			while (d.length >= 8 && d.length >= 6 + ModbusSlave.u16(d, 4)) {
				int len = 6 + ModbusSlave.u16(d, 4);
				if ((d[6] & 0xFF) == slave.getUnit()) {
					send(out, slave.frame(Arrays.copyOfRange(d, 7, len), Arrays.copyOf(d, 6)));
				}
				d = Arrays.copyOfRange(d, len, d.length);
			}
			return true;
		}
		if (d.length < 4 || (d[0] & 0xFF) != slave.getUnit()) return true;
		int c = ModbusStandIn.crc(d, 0, d.length - 2);
		if ((d[d.length - 2] & 0xFF) != (c & 0xFF) || (d[d.length - 1] & 0xFF) != (c >> 8 & 0xFF)) return true;
		send(out, slave.frame(Arrays.copyOfRange(d, 1, d.length - 2), null));
		return true;
	}

	/** Address, unlock code (11 bytes), file CRC, '2', 'T', length, Modbus CRC: 20 bytes. */
	boolean isUpdateStart(byte[] d) {
		if (d.length != 20 || (d[0] & 0xFF) != slave.getUnit() || d[14] != '2' || d[15] != 'T') return false;
		int c = ModbusStandIn.crc(d, 0, 18);
		if ((d[18] & 0xFF) != (c & 0xFF) || (d[19] & 0xFF) != (c >> 8 & 0xFF)) return false;
		String code = new String(d, 1, 11, StandardCharsets.ISO_8859_1);
		return unlockCodes.contains(code);
	}
}
