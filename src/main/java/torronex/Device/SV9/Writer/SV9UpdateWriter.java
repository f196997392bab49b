/*
 * Uploads a file to an SV9 device. The constructor reads the whole file into fileData. run() first
 * sends a 20-byte start sequence that holds a CRC of the file, its length and a Modbus CRC. It
 * then waits for deviceReceive to set the shared received flag, and only then streams the data in
 * 50-byte blocks with a pause before each one. Only the last block is sent with an end finder, so
 * the device's final reply is awaited. deviceReceive uses e5Count to tell the first
 * acknowledgement from the progress text and final confirmation that follow.
 */
package torronex.Device.SV9.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusBasic;
import torronex.Device.SV9.SV9Device;
import torronex.Device.MSL3.Writer.MSL3UpdateEndFinder;
import torronex.EndFinder;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileInputStream;

public class SV9UpdateWriter extends SV9BasicWriter {

	File file = null;
	String fileName = null;
	byte[] fileData = null;
	/**
	 * Stays 0 until a reply whose first byte equals WRITE_OK is seen. After that, replies are read
	 * as progress text or the final confirmation.
	 */
	int e5Count = 0;
	int MAXWAIT = 25000;

	/**
	 * If the file is missing or unreadable, only a message is written and fileData stays null.
	 */
	public SV9UpdateWriter(SV9Device device, String fileName) {
		super(device, "SV9UpdateWriter_" + device.getName());
		this.fileName = fileName;
		file = new File(fileName);
		if (!file.exists()) {
			write(file.getAbsolutePath() + " not exists");
		} else if (!file.canRead()) {
			write(file.getAbsolutePath() + " unable to read");
		} else {
			initFile();
		}
		e5Count = 0;
	}

	public String getOwnerName() {
		return "SV9UpdateWriter_" + device.getName();
	}

	/**
	 * Sizes the buffer from file.length() and fills it with a single read call. Any exception
	 * resets fileData to null.
	 */
	public void initFile() {
		try {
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
			// Reset before sending, so only a reply to this run's start sequence counts. The
			// reader is registered before send so replies reach deviceReceive.
			received = false;
			write("Send sequence. Wait...(max "
					+ getEndFinder().getMaxTimeOut() / 1000 + "sec)\r\n");
			device.setReader(this);
			device.send(getSequence(), getEndFinder());
			// Pause taken before each block, including the first.
			long blockTimeOut = device.getUpdateTimeOut();
			if (received) {
				int block = 50;
				device.setReader(this);
				byte[] b = null;
				int l = 0;
				l = fileData.length;
				// start offset of the last block
				int end = (l - 1) / block;
				// Example: 120 bytes give (119/50)*50 = 100, so the blocks are 0-50, 50-100 and
				// 100-120, and the block at 100 is last. With 100 bytes, end = 50 and that block
				// takes the else branch with 50 bytes.
				end = end * block;
				for (int i = 0; i < l; i = i + block) {
					if (i + block < l) {
						b = new byte[block];
						write("WRITE " + i + " - " + (i + block) + "\n");
						System.arraycopy(fileData, i, b, 0, block);
					} else {
						int l2 = l - i;
						write("WRITE " + i + " - " + (i + l2) + "\n");
						b = new byte[l2];
						System.arraycopy(fileData, i, b, 0, l2);
					}
					sleep(blockTimeOut);
					// Only the last block is sent with an end finder and so waits for the device's
					// reply. Earlier blocks are sent without waiting.
					if (i == end) {
						write("PLEASE WAIT... \n");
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
			// With no accepted reply, code 9999 is reported through dataChanged.
			if (!received)
				device.dataChanged(this, 9999);

		}

	}

	public EndFinder getEndFinder() {
		return new MSL3UpdateEndFinder(this);
	}

	/**
	 * Big-endian split, high byte first: 0x1234 gives {0x12, 0x34}.
	 */
	public synchronized byte[] getBytes(char v) {
		byte[] b = new byte[2];
		b[1] = (byte) (v & 0xFF);
		b[0] = (byte) ((v >> 8) & 0xFF);
		return b;
	}

	public synchronized byte[] getBytes(int i) {
		// Only the low 16 bits survive. 70000 (0x11170) becomes 0x1170, giving {0x11, 0x70}.
		short v = (short) i;
		byte[] b = new byte[2];
		b[1] = (byte) (v & 0xFF);
		b[0] = (byte) ((v >> 8) & 0xFF);
		return b;
	}

	public byte[] getSequence() {
		char[] crc = getCRCMSL(fileData);
		// The cast keeps the low 16 bits, so a 70000-byte file is announced as 4464.
		byte[] b = getBytes((char) fileData.length);
		char[] fl = new char[2];
		fl[0] = (char) (BitTool.uInt(b[0]));
		fl[1] = (char) (BitTool.uInt(b[1]));
		char[] writeSequence = null;
		if (fileName != null && fileName.toLowerCase().endsWith("hex")) {
			writeSequence = new char[20];
		} else {
			writeSequence = new char[20];
		}
		writeSequence[1] = 'd';
		writeSequence[2] = 'k';
		writeSequence[3] = 'q';
		writeSequence[4] = '0';
		writeSequence[5] = 'm';
		writeSequence[6] = '2';
		writeSequence[7] = 'f';
		writeSequence[8] = 'g';
		writeSequence[9] = '7';
		writeSequence[10] = '5';
		writeSequence[11] = '4';
		writeSequence[12] = crc[0];
		writeSequence[13] = crc[1];
		// For names ending in "hex", positions 14 and 15 stay zero. Other files get '2' and 'T'
		// there.
		if (fileName != null && fileName.toLowerCase().endsWith("hex")) {
			writeSequence[16] = fl[0];
			writeSequence[17] = fl[1];
			writeSequence[18] = 204;
			writeSequence[19] = 204;
		} else {
			writeSequence[14] = '2';
			writeSequence[15] = 'T';
			writeSequence[16] = fl[0];
			writeSequence[17] = fl[1];
			writeSequence[18] = 204;
			writeSequence[19] = 204;
		}
		// The address is set before the Modbus CRC is computed, so the CRC covers it.
		writeSequence[0] = (char) device.getDeviceAddress();
		// The CRC is taken over the first 18 bytes and overwrites the two 204 fillers in the last
		// two positions.
		char[] crcModbus = getCRC(toBytes(writeSequence));
		writeSequence[writeSequence.length - 2] = crcModbus[0];
		writeSequence[writeSequence.length - 1] = crcModbus[1];
		byte[] ret = toBytes(writeSequence);
		return ret;
	}

	public byte[] toBytes(char[] d) {
		byte[] b = new byte[d.length];
		for (int i = 0; i < d.length; i++) {
			// Keeps only the low 8 bits of each char.
			b[i] = (byte) (d[i] & 0xff);
		}
		return b;
	}

	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				// Branch order matters. The first reply must start with WRITE_OK; otherwise only a
				// "++"-style reply avoids the "NO E5" error.
				if (e5Count == 0 && uInt(data[0]) == WRITE_OK) {
					received = true;
					write("E5 OK\r\n");
					e5Count++;
				} else if (e5Count >= 1
						&& new String(data, Toolbox.getDefaultCharset())
								.indexOf("Init Analogmessung") >= 0) {
					received = true;
					write("UPDATE OK\r\n"
							+ new String(data, Toolbox.getDefaultCharset())
							+ "\r\n");
					device.dataChanged(this, 41);
				} else if (e5Count >= 1
						&& new String(data, Toolbox.getDefaultCharset())
								.indexOf("\n") >= 0) {
					// Progress text containing a newline or "!" is only echoed.
					write(new String(data, Toolbox.getDefaultCharset()));
				} else if (e5Count >= 1
						&& new String(data, Toolbox.getDefaultCharset())
								.indexOf("!") >= 0) {
					write(new String(data, Toolbox.getDefaultCharset()));
				} else if (e5Count >= 1 && uInt(data[0]) == WRITE_OK) {
					received = true;
					device.dataChanged(this, 41);
					write("UPDATE OK\r\n");
				} else if (isPlusPlus(data)) {
					write(new String(data, Toolbox.getDefaultCharset()) + "\r\n");
					received = true;
					device.dataChanged(this, 41);
					write("UPDATE OK\r\n");
					stopIt();
				} else if (e5Count == 0) {
					writeError(this, 0, "NO E5 received\r\n");
					stopIt();
				}
			} catch (Exception ex) {
				writeError(this, 0, "update failed");
				ex.printStackTrace();
				stopIt();
			}
			// The timeout listener is cleared after every non-empty reply, whichever branch ran.
			device.getPort().setTimeOutListener(null);
		} else {
			// A null or empty reply stops the update.
			writeError(this, 0, "update failed");
			stopIt();
		}
	}

	public boolean isPlusPlus(byte[] data) {
		boolean ret = false;
		// Needs at least three bytes, and only the second one is checked. "?+x" matches, "++" does
		// not.
		if (data.length > 2) {
			if (data[1] == '+')
				ret = true;
		}
		return ret;
	}

	public static synchronized char[] getCRC(byte[] data) {
		int[] crc = null;
		// The last two bytes are left out because they are the slots the CRC will fill.
		crc = ModbusBasic.calculateCRC(data, 0, data.length - 2);
		byte[] d = new byte[data.length - 2];
		System.arraycopy(data, 0, d, 0, d.length);
		char[] ret = new char[2];
		ret[0] = (char) crc[0];
		ret[1] = (char) crc[1];
		return ret;

	}

	public static synchronized char[] getCRCMSL(byte[] data) {
		short crc = 0;
		char[] ret = new char[2];
		// Covers the whole array. The 16-bit result is split high byte first into two values in
		// 0..255.
		crc = calcCRC(data, 0, data.length);
		byte[] b = getBytes(crc);
		ret[0] = (char) (BitTool.uInt(b[0]));
		ret[1] = (char) (BitTool.uInt(b[1]));
		return ret;

	}

	public static synchronized byte[] getBytes(short v) {
		byte[] b = new byte[2];
		b[1] = (byte) (v & 0xFF);
		b[0] = (byte) ((v >> 8) & 0xFF);
		return b;
	}

	// ---------- CRC-Funktion
	public static synchronized short calcCRC(byte[] Buffer, int From, int Len) {
		// CRC-16 with polynomial 0x1021 and start value 0, taken most significant bit first. i
		// runs from From up to Len, so Len acts as an end index rather than a count. An
		// out-of-range index returns 0.
		short sMask = 0x1021;
		short sCRC = 0;
		int i = From;
		byte[] b = new byte[Len];
		System.arraycopy(Buffer, 0, b, 0, Len);
		try {
			while (i < Len)
				sCRC = updateCRC(sCRC, (short) (0xFF & Buffer[i++]), sMask);
			return sCRC;
		} catch (ArrayIndexOutOfBoundsException e) {
			return 0;
		}
	}

	static short updateCRC(short sCRC, short sCh, short sMask) {
		byte i;
		// Moves the data byte into the high 8 bits, so its top bit lines up with the CRC's bit 15
		// for each of the 8 rounds.
		sCh <<= 8;
		for (i = 0; i < 8; i++) {
			if (((sCRC ^ sCh) & 0x8000) != 0) {
				sCRC = (short) ((sCRC << 1) ^ sMask);
			} else {
				sCRC = (short) (sCRC << 1);
			}
			sCh <<= 1;
		}
		return sCRC;
	}

	/**
	 * Reflected form: it tests bit 0 and shifts right with >>>, handling the least significant bit
	 * first.
	 */
	static short updateCRCr(short sCRC, short sCh, short sMask) {
		byte i;
		for (i = 0; i < 8; i++) {
			if (((sCRC ^ sCh) & 1) != 0) {
				sCRC = (short) ((sCRC >>> 1) ^ sMask);
			} else {
				sCRC = (short) (sCRC >>> 1);
			}
			sCh = (short) (sCh >>> 1);
		}
		return sCRC;
	}

}
