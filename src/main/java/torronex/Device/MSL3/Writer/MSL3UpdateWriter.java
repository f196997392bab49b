/*
 * Sends an update file to an MSL3 device as raw bytes, after a framed header built by
 * getMySequence. That header carries the device address, a fixed text, the file CRC, a two-byte
 * marker, the file length and a Modbus CRC. deviceReceive watches for an 0xE5 acknowledgment; once
 * it sets received, run streams the file in 100-byte blocks, pausing the device's update timeout
 * between blocks. On a non-TCP port the last block is sent with the end finder so the device's
 * final reply is awaited. Over TCP, run instead waits for the port to accept connections and then
 * notifies the update panel.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusBasic;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.MSL3.MSL3Device;
import torronex.EndFinder;
import torronex.Gui.Device.MSL3.MSL3UpdatePanel;
import torronex.TCPPort;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileInputStream;

public class MSL3UpdateWriter extends MSL3BasicWriter {

	File file = null;
	String fileName = null;
	byte[] fileData = null;
	/**
	 * Counts the first 0xE5 acknowledgment; once it is non-zero, deviceReceive reads replies as
	 * status text.
	 */
	int e5Count = 0;
	int MAXWAIT = 25 * 1000;
	MSL3UpdatePanel msl3UpdatePanel = null;

	public MSL3UpdatePanel getMsl3UpdatePanel() {
		return msl3UpdatePanel;
	}

	public void setMsl3UpdatePanel(MSL3UpdatePanel msl3UpdatePanel) {
		this.msl3UpdatePanel = msl3UpdatePanel;
	}

	public MSL3UpdateWriter(MSL3Device device) {
		super(device, "MSL3Writer_" + device.getName());
		fileName = device.getUpdateFile();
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

	public void initFile() {
		try {
			// No padding here, since the file goes out as plain bytes rather than registers.
			int length = (int) file.length();
			this.fileData = new byte[length];
			FileInputStream inputStream = new FileInputStream(file);
			inputStream.read(this.fileData, 0, length);
			inputStream.close();
		} catch (Exception ex) {
			this.fileData = null;
			ex.printStackTrace();
		}
	}

	public void run() {
		try {
			received = false;
			EndFinder endFinder = getEndFinder();
			write("Send sequence. Wait...(max " + (endFinder.getMaxTimeOut() / 1000)
					+ "sec)\r\n");
			device.setReader(this);
			device.send(this.getMySequence(), endFinder);
			// Delay in ms slept after each block that is not waited on through the end finder.
			long blockWait = device.getUpdateTimeOut();
			if (received) {
				int block = 100;
				device.setReader(this);
				byte[] b = null;
				int length = fileData.length;
				int i = 0;
				boolean end = false;
				// Example for 250 bytes: blocks 0-100, 100-200, then 200-250 as the final block.
				while (i < length) {
					if (i + block < length) {
						b = new byte[block];
						write("WRITE " + i + " - " + (i + block) + "\n");
						System.arraycopy(fileData, // Kopierquelle
								i, // Kopierquelle
								b, // Kopierziel
								0, // Kopierziel
								block); // Länge
						if (i + block == length)
							end = true;
						i = i + block;
					} else {
						int l = length - i;
						write("WRITE " + i + " - " + (i + l) + "\n");
						b = new byte[l];
						System.arraycopy(fileData, // Kopierquelle
								i, // Kopierquelle
								b, // Kopierziel
								0, // Kopierziel
								l); // Länge
						i = i + l;
						end = true;
					}
					// On a serial port the final block waits for the device through the end
					// finder. Over TCP every block, including the last, takes the timed path.
					if (end == true && !(device.getPort() instanceof TCPPort)) {
						write("PLEASE WAIT... \n");
						device.send(b, getEndFinder());
					} else {
						device.send(b);
						sleep(blockWait);
					}
				}
				// Same reconnect wait as the Modbus writer: 10 s fixed, then up to 15 canConnect
				// tries 2 s apart, and "READY" is printed either way.
				if (device.getPort() instanceof TCPPort) {
					write("PLEASE WAIT... \n");
					TCPPort tcpPort = (TCPPort) device.getPort();
					int x = 0;
					while (x++ < 10) {
						sleep(1000);
						write(".");
					}
					x = 0;
					while (x++ < 15) {
						if (tcpPort.canConnect())
							break;

						sleep(2000);
						write(".");
					}
					write("\nREADY\n");
					if (msl3UpdatePanel != null)
						msl3UpdatePanel.updateReady();
				}
			}

		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();

		} finally {
			device.getPort().setTimeOutListener(null);
			if (!received)
				device.dataChanged(this, 9999);

		}
	}

	/**
	 * Created once and reused for the header and the final block.
	 */
	public EndFinder getEndFinder() {
		if (endFinder == null) {
			endFinder = new MSL3UpdateEndFinder(this);
		}

		return endFinder;
	}

	public synchronized byte[] getBytes(char v) {
		byte[] b = new byte[2];
		b[1] = (byte) (v & 0xFF);
		b[0] = (byte) (v >> 8 & 0xFF);
		return b;
	}

	public synchronized byte[] getBytes(int i) {
		short v = (short) i;
		byte[] b = new byte[2];
		b[1] = (byte) (v & 0xFF);
		b[0] = (byte) (v >> 8 & 0xFF);
		return b;
	}

	public ModbusRequest getSequence() {
		return null;

	}

	/**
	 * Builds 20 bytes: address, an 11-letter text, the file CRC high byte first, the marker 0,0
	 * for names ending in "hex" (else 0x32,0x54), and the file length in 16 bits. The trailing
	 * 0xcc pair is overwritten with the Modbus CRC of the first 18 bytes.
	 */
	public byte[] getMySequence() {
		char[] crc = getCRCMSL(fileData);
		byte[] b = getBytes((char) fileData.length);
		char[] fl = new char[2];
		fl[0] = (char) BitTool.uInt(b[0]);
		fl[1] = (char) BitTool.uInt(b[1]);
		char[] writeSequence = null;
		// device address, access code, file CRC, file length, Modbus CRC
		if (fileName != null && fileName.toLowerCase().endsWith("hex")) {
			writeSequence = new char[] { 0, 'P', 'L', 'A', 'C', 'E', 'H',
					'O', 'L', 'D', 'E', 'R', crc[0], crc[1], 0, 0, fl[0],
					fl[1], 0xcc, 0xcc };
		} else {
			writeSequence = new char[] { 0, 'P', 'L', 'A', 'C', 'E', 'H',
					'O', 'L', 'D',
					'E', 'R', crc[0], crc[1], 0x32, 0x54, fl[0], fl[1], 0xcc,
					0xcc };
		}

		// The address is set before the Modbus CRC is taken, so the CRC covers it.
		writeSequence[0] = (char) device.getDeviceAddress();
		char[] crcModbus = getCRC(toBytes(writeSequence));
		writeSequence[writeSequence.length - 2] = crcModbus[0];
		writeSequence[writeSequence.length - 1] = crcModbus[1];
		byte[] ret = toBytes(writeSequence);
		return ret;

	}

	/**
	 * Keeps only the low 8 bits of each char, which suffices because every entry is built from a
	 * single byte.
	 */
	public byte[] toBytes(char[] d) {
		byte[] b = new byte[d.length];
		for (int i = 0; i < d.length; i++) {
			b[i] = (byte) (d[i] & 0xFF);
		}
		return b;
	}

	/**
	 * The first reply must begin with 0xE5, or "NO E5 received" is reported. After that, text
	 * containing "SV9" means success, text with a newline or "!" is echoed, and a further 0xE5 or
	 * a second byte '+' also means success. The SV9 test comes first so a final status line that
	 * ends in a newline still counts as success.
	 */
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				if (e5Count == 0 && uInt(data[0]) == 0xE5) {
					received = true;
					write("E5 OK\r\n");
					e5Count++;
				} else if (e5Count >= 1
						&& (new String(data, Toolbox.getDefaultCharset()))
								.indexOf("SV9") >= 0) {
					received = true;
					write("UPDATE OK\r\n"
							+ new String(data, Toolbox.getDefaultCharset())
							+ "\r\n");
				} else if (e5Count >= 1
						&& (new String(data, Toolbox.getDefaultCharset()))
								.indexOf("\n") >= 0) {
					write((new String(data, Toolbox.getDefaultCharset())));
				} else if (e5Count >= 1
						&& (new String(data, Toolbox.getDefaultCharset()))
								.indexOf("!") >= 0) {
					write((new String(data, Toolbox.getDefaultCharset())));
				} else if (e5Count >= 1 && uInt(data[0]) == 0xE5) {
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
			device.getPort().setTimeOutListener(null);
		} else {
			writeError(this, 0, "set relay failed");
			stopIt();
		}
	}

	/**
	 * Needs at least three bytes with '+' as the second byte.
	 */
	public boolean isPlusPlus(byte[] data) {
		boolean ret = false;
		if (data.length > 2 && data[1] == '+')
			ret = true;
		return ret;
	}

	public synchronized static char[] getCRC(byte[] data) {
		int[] crc = null;
		crc = ModbusBasic.calculateCRC(data, 0, data.length - 2);
		byte[] d = new byte[data.length - 2];
		System.arraycopy(data, // Kopierquelle
				0, // Kopierquelle
				d, // Kopierziel
				0, // Kopierziel
				d.length); // Länge
		char[] ret = new char[2];
		ret[0] = (char) crc[0];
		ret[1] = (char) crc[1];
		return ret;
	}

	/**
	 * Returns the CRC-16 of the file as two chars, high byte first, each in the range 0-255.
	 */
	public synchronized static char[] getCRCMSL(byte[] data) {
		short crc = 0;
		char[] ret = new char[2];

		crc = MSL3UpdateWriter.calcCRC(data, 0, data.length);
		byte[] b = MSL3UpdateWriter.getBytes(crc);
		ret[0] = (char) BitTool.uInt(b[0]);
		ret[1] = (char) BitTool.uInt(b[1]);

		return ret;
	}

	public synchronized static byte[] getBytes(short v) {
		byte[] b = new byte[2];
		b[1] = (byte) (v & 0xFF);
		b[0] = (byte) (v >> 8 & 0xFF);
		return b;
	}

	/**
	 * CRC-16 with polynomial 0x1021 and initial value 0, over bytes From up to Len, most
	 * significant bit first.
	 */
	public synchronized static short calcCRC(byte Buffer[], int From, int Len) {
		short sMask = 0x1021; // Aussmass/Divisor: 0x1021
		short sCRC = 0; // Intial: 0x0000
		int i = From;
		byte[] b = new byte[Len];
		System.arraycopy(Buffer, // Kopierquelle
				0, // Kopierquelle
				b, // Kopierziel
				0, // Kopierziel
				Len); // Länge
		try {
			while (i < Len) {
				sCRC = MSL3UpdateWriter.updateCRC(sCRC,
						(short) (Buffer[i++] & 0xFF), sMask);
			} // while
		} catch (ArrayIndexOutOfBoundsException e) {
			return 0;
		}
		return sCRC;
	}

	/**
	 * Feeds one byte from its top bit: the CRC shifts left each step and takes the mask whenever
	 * the top bits of the CRC and the data differ.
	 */
	static short updateCRC(short sCRC, short sCh, short sMask) {
		sCh = (short) (sCh << 8);
		for (byte i = 0; i < 8; i++) {
			if (((sCRC ^ sCh) & 0x8000) != 0)
				sCRC = (short) ((sCRC << 1) ^ sMask);
			else
				sCRC = (short) (sCRC << 1);
			sCh = (short) (sCh << 1);
		}
		return sCRC;
	}

	/**
	 * Bit-reversed form: it tests bit 0 and shifts right.
	 */
	static short updateCRCr(short sCRC, short sCh, short sMask) {
		for (byte i = 0; i < 8; i++) {
			if (((sCRC ^ sCh) & 1) != 0)
				sCRC = (short) ((sCRC >>> 1) ^ sMask);
			else
				sCRC = (short) (sCRC >>> 1);
			sCh = (short) (sCh >>> 1);
		}
		return sCRC;
	}
}
