/*
 * Uploads a file's bytes to the device. The constructor loads the whole file into fileData. run
 * sends a 20-byte header from getMySequence, carrying the device address, fixed characters, the
 * file's CRC, its length and a Modbus CRC. Only if deviceReceive marks that header as received
 * does run stream the file in 100-byte blocks, pausing before each block.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusBasic;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.MSL3.Writer.MSL3UpdateEndFinder;
import torronex.EndFinder;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileInputStream;

public class AD08UpdateWriter extends AD08BasicWriter {

	File file = null;
	String fileName = null;
	byte[] fileData = null;
	/**
	 * While 0, only a reply whose first byte is WRITE_OK is accepted; after that, text replies are
	 * evaluated.
	 */
	int e5Count = 0;
	int MAXWAIT = 25000;

	/**
	 * A missing or unreadable file is only reported. fileData then stays null (also when the read
	 * fails), and run ends in its error message when building the header.
	 */
	public AD08UpdateWriter(AD08Device device) {
		super(device, "AD08UpdateWriter_" + device.getName());
		fileName = device.getUpdateFile();
		file = new File(fileName);

		if (!file.exists()) {
			write(file.getAbsolutePath() + " not exists");
		} else {
			if (!file.canRead()) {
				write(file.getAbsolutePath() + " unable to read");
			} else {
				initFile();
			}
		}
		e5Count = 0;
	}

	public void initFile() {
		try {
			// The whole file is held in memory; fileData.length later sets both the header's
			// length field and the block loop.
			int length = (int) file.length();
			fileData = new byte[length];
			FileInputStream f = new FileInputStream(file);
			f.read(fileData, 0, length);
			f.close();
		} catch (Exception ex) {
			fileData = null;
			ex.printStackTrace();
		}
	}

	public void run() {
		try {
			// Reset so that only an acknowledgement of this header, set in deviceReceive, lets the
			// block transfer start.
			received = false;
			EndFinder endFinder = getEndFinder();
			write("Send sequence. Wait...(max " + (endFinder.getMaxTimeOut() / 1000L) + "sec)\r\n");
			device.setReader(this);
			device.send(getMySequence(), endFinder);
			long blockWait = device.getUpdateTimeOut();
			if (received) {
				int block = 100;
				device.setReader(this);
				byte[] b = null;
				int length = fileData.length;
				// offset of the last block, which may be shorter; it is sent with the end finder
				int end = (length - 1) / block;
				end *= block;
				// Example: for 250 bytes, end = (249/100)*100 = 200; blocks go out at 0 and 100,
				// each 100 bytes long, and at 200, which is 50 bytes long.
				for (int i = 0; i < length; i += block) {
					if (i + block < length) {
						b = new byte[block];
						write("WRITE " + i + " - " + (i + block) + "\n");
						System.arraycopy(fileData, i, b, 0, block);
					} else {
						int l = length - i;
						write("WRITE " + i + " - " + (i + l) + "\n");
						b = new byte[l];
						System.arraycopy(fileData, i, b, 0, l);
					}
					sleep(blockWait);
					if (i == end) {
						write("PLEASE WAIT... \n");
						// Only the last block is sent with the end finder; earlier blocks use send
						// without one.
						device.send(b, getEndFinder());
					} else {
						device.send(b);
					}
				}
			}
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			device.getPort().setTimeOutListener(null);
			// If no acknowledgement arrived, the device is notified with 9999.
			if (!received)
				device.dataChanged(this,9999);
		}
	}

	public EndFinder getEndFinder() {
		if (endFinder == null) {
			endFinder = new MSL3UpdateEndFinder(this);
		}
		return endFinder;
	}

	public synchronized byte[] getBytes(char v) {
		byte b[] = new byte[2];
		b[1] = (byte) (v & 0xFF);
		b[0] = (byte) ((v >> 8) & 0xFF);
		return b;
	}

	/**
	 * Keeps only the low 16 bits in big-endian order; for example, 70000 (0x11170) becomes {0x11,
	 * 0x70}.
	 */
	public synchronized byte[] getBytes(int i) {
		short v = (short) i;
		byte b[] = new byte[2];
		b[1] = (byte) (v & 0xFF);
		b[0] = (byte) ((v >> 8) & 0xFF);
		return b;
	}

	@Override
	public ModbusRequest getSequence() {
		return null;
	}

	public byte[] getMySequence() {
		char[] crc = getCRCMSL(fileData);
		// The length goes in as a char, so only its low 16 bits reach the header; a 70000-byte
		// file is announced as 4464.
		byte[] b = getBytes((char) fileData.length);
		char[] fl = new char[2];
		fl[0] = (char) BitTool.uInt(b[0]);
		fl[1] = (char) BitTool.uInt(b[1]);
		char writeSequence[] = null;
		char adress = device.getDeviceAddressAsChar();
		// For files ending in "hex", positions 14 and 15 stay zero chars; other files put '2' and
		// 'T' there.
		if (fileName != null && fileName.toLowerCase().endsWith("hex")) {
			char[] cs = new char[20];
			cs[0] = adress;
			cs[1] = 'd';
			cs[2] = 't';
			cs[3] = 'n';
			cs[4] = '1';
			cs[5] = 'r';
			cs[6] = '4';
			cs[7] = 'b';
			cs[8] = 'a';
			cs[9] = '0';
			cs[10] = 'k';
			cs[11] = 'm';
			cs[12] = crc[0];
			cs[13] = crc[1];
			cs[16] = fl[0];
			cs[17] = fl[1];
			cs[18] = 'Ì';
			cs[19] = 'Ì';
			writeSequence = cs;
		} else {
			writeSequence = new char[] { adress, 'd', 't', 'n', '1', 'r', '4',
					'b', 'a', '0', 'k', 'm', crc[0], crc[1], '2', 'T', fl[0],
					fl[1], 'Ì', 'Ì' };
		}
		writeSequence[0] = (char)device.getDeviceAddress();
		// The Modbus CRC covers every byte except the last two, which it then replaces; each char
		// is first cut to its low byte.
		char[] crcModbus = getCRC(toBytes(writeSequence));
		writeSequence[writeSequence.length - 2] = crcModbus[0];
		writeSequence[writeSequence.length - 1] = crcModbus[1];
		byte[] ret = toBytes(writeSequence);
		return ret;
	}

	public byte[] toBytes(char[] d) {
		byte[] b = new byte[d.length];
		for (int i = 0; i < d.length; i++) {
			b[i] = (byte) (d[i] & 0xff);
		}
		return b;
	}

	public void deviceReceive(byte[] data) {
		if ((data != null) && (data.length > 0)) {
			try {
				// The first reply counts as the header acknowledgement only if it starts with
				// WRITE_OK. Later replies are tried in this order: text containing SV9, text
				// containing a newline or '!', another WRITE_OK, then a '+' in the second byte.
				if ((e5Count == 0) && uInt(data[0]) == WRITE_OK) {
					received = true;
					write("E5 OK\r\n");
					e5Count++;
				} else if (e5Count >= 1
						&& new String(data, Toolbox.getDefaultCharset())
								.indexOf("SV9") >= 0) {
					received = true;
					write("UPDATE OK\r\n" + new String(data, Toolbox.getDefaultCharset()) + "\r\n");
				} else if (e5Count >= 1
						&& new String(data, Toolbox.getDefaultCharset())
								.indexOf("\n") >= 0) {
					write(new String(data, Toolbox.getDefaultCharset()));
				} else if (e5Count >= 1 && new String(data, Toolbox.getDefaultCharset()).indexOf("!") >= 0) {
					write(new String(data, Toolbox.getDefaultCharset()));
				} else if ((e5Count >= 1) && uInt(data[0]) == WRITE_OK) {
					received = true;
					write("UPDATE OK\r\n");
				} else if (isPlusPlus(data)) {
					write(new String(data, Toolbox.getDefaultCharset()) + "\r\n");
					received = true;
					write("UPDATE OK\r\n");
				} else if (e5Count == 0) {
					writeError(this, 0, "NO E5 received\r\n");
				}
			} catch (Exception ex) {
				writeError(this, 0, "set relay failed");
				ex.printStackTrace();
				stopIt();
			}
			// Cleared after each non-empty reply, including after an exception.
			device.getPort().setTimeOutListener(null);
		} else {
			writeError(this, 0, "set relay failed");
			stopIt();
		}
	}

	public boolean isPlusPlus(byte[] data) {
		boolean ret = false;
		if (data.length > 2 && data[1] == '+') {
			ret = true;
		}
		return ret;
	}

	/**
	 * Computes the Modbus CRC over data without its last two bytes and returns the two int results
	 * as chars.
	 */
	public static synchronized char[] getCRC(byte[] data) {
		int crc[] = null;
		crc = ModbusBasic.calculateCRC(data, 0, data.length - 2);
		byte[] d = new byte[data.length - 2];
		System.arraycopy(data, 0, d, 0, d.length);
		char[] ret = new char[2];
		ret[0] = (char) crc[0];
		ret[1] = (char) crc[1];
		return ret;
	}

	public static synchronized char[] getCRCMSL(byte[] data) {
		short crc = (short) 0;
		char[] ret = new char[2];
		crc = calcCRC(data, 0, data.length);
		byte[] b = getBytes(crc);
		ret[0] = (char) BitTool.uInt(b[0]);
		ret[1] = (char) BitTool.uInt(b[1]);
		return ret;
	}

	public static synchronized byte[] getBytes(short v) {
		byte b[] = new byte[2];
		b[1] = (byte) (v & 0xFF);
		b[0] = (byte) ((v >> 8) & 0xFF);
		return b;
	}

	/**
	 * Bitwise CRC with polynomial 0x1021 and start value 0, feeding each byte in from its high
	 * bit. With From 0, as called here, it covers Len bytes; an out-of-range index yields 0.
	 */
	public static synchronized short calcCRC(byte Buffer[], int From, int Len) {
		short sMask = 0x1021;
		short sCRC = 0;
		int i = From;
		byte[] b = new byte[Len];
		System.arraycopy(Buffer, 0, b, 0, Len);
		try {
			while (i < Len) {
				sCRC = updateCRC(sCRC, (short) (0xFF & (int) Buffer[i++]),
						sMask);
			}
			return sCRC;

		} catch (ArrayIndexOutOfBoundsException ex) {
		}
		return 0;
	}

	/**
	 * Moves the byte into the high half of sCh, then runs eight shift steps; wherever the top bits
	 * of sCRC and sCh differ, the mask is XORed in.
	 */
	static short updateCRC(short sCRC, short sCh, short sMask) {

		sCh <<= 8;
		for (byte i = 0; i < 8; i++) {

			if (((sCRC ^ sCh) & 0x8000) != 0)
				sCRC = (short) ((sCRC << 1) ^ sMask);
			else
				sCRC <<= 1;
			sCh <<= 1;
		}
		return sCRC;
	}

	static short updateCRCr(short sCRC, short sCh, short sMask) {

		for (byte i = 0; i < 8; i++) {

			if (((sCRC ^ sCh) & 1) != 0)
				sCRC = (short) ((sCRC >>> 1) ^ sMask);
			else
				sCRC >>>= 1;
			sCh >>>= 1;
		}
		return sCRC;
	}
}
