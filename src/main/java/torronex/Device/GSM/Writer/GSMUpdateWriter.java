/*
 * Transfers a file to the device. The constructor reads the whole file into memory. run first
 * sends a fixed header frame carrying the file's CRC and length. Only if deviceReceive accepts the
 * reply does run stream the file in chunks of at most 100 bytes, waiting 50 ms before each chunk.
 * A reply is accepted if its first byte is WRITE_OK or its second byte is '+'. When received stays
 * false, change code 9999 is reported.
 */
package torronex.Device.GSM.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.CRCCalculator;
import torronex.Device.GSM.GSMDevice;
import torronex.Tools.Toolbox;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class GSMUpdateWriter extends GSMBasicWriter {

	File file = null;
	String fileName = null;
	byte[] fileData = null;

	public GSMUpdateWriter(GSMDevice d, String fileName) {
		super(d, "GSMUpdateWriter_" + d.getName());
		this.fileName = fileName;
		file = new File(fileName);
		initFile();
	}

	public void initFile() {

		try {
			// A missing file or a failed open or read leaves no data, and nothing is sent.
			int length = (int) file.length();
			fileData = new byte[length];
			FileInputStream f = new FileInputStream(file);
			// readFully throws if the file turns out shorter than length, and the catch then
			// clears fileData.
			new DataInputStream(f).readFully(fileData, 0, length);
			f.close();
		} catch (Exception ex) {
			fileData = null;
			ex.printStackTrace();
		}
	}

	@Override
	public void run() {

		try {
			// Returning here skips the send, but the finally block still reports 9999 because
			// received is false.
			if (fileData == null) {
				write("Error: update file could not be read\r\n");
				return;
			}
			write("Send sequence. Wait...(max "
					+ (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
			device.send(getSequence(), getEndFinder());
			if (received) {
				byte[] b = null;
				int length = fileData.length;
				for (int i = 0; i < length; i += 100) {

					// Example: a 250-byte file goes out as 0-100, 100-200, then 200-250 with l =
					// 50. For a 200-byte file, the second chunk takes the else branch because i +
					// 100 equals the length, and it still sends 100 bytes.
					if (i + 100 < length) {
						b = new byte[100];
						write("WRITE " + i + " - " + (i + 100) + "\n");
						System.arraycopy(fileData, i, b, 0, 100);
					} else {
						int l = length - i;
						write("WRITE " + i + " - " + (i + l) + "\n");
						b = new byte[l];
						System.arraycopy(fileData, i, b, 0, l);
					}
					sleep(50);
					// This overload takes no end finder, unlike the header send.
					device.send(b);
				}
				write("PLEASE WAIT... \n");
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

	@Override
	public byte[] getSequence() {
		// The CRC covers the whole file.
		char[] crc = getCRC(fileData);
		// The length is cast to char, so only its low 16 bits are sent. For example, 70000 bytes
		// would be sent as 4464.
		byte[] b = BitTool.getBytes((char) fileData.length);
		char[] fl = new char[] { (char) BitTool.uInt(b[0]),
				(char) BitTool.uInt(b[1]) };
		// The CRC bytes sit at indexes 17 and 18 and the length bytes at 21 and 22. Index 23
		// starts at 0 and receives the checksum.
		char[] writeSequence = new char[] { 0x68, 0x13, 0x13, 0x68, 0x53,
				0x00, 0xFE, 0x6B, 0x71, 0x30, 0x6D, 0x32, 0x66, 0x67, 0x37,
				0x35, 0x34, crc[0], crc[1], 0x32, 0x54, fl[0], fl[1], 0x00,
				0x16 };
		// byte 23 is the checksum over bytes 4..22
		for (int i = 4; i < 23; i++)
			writeSequence[23] += writeSequence[i];
		// The checksum is summed in a char, and toBytes keeps only its low byte, so the result is
		// the sum modulo 256.
		return toBytes(writeSequence);
	}

	public byte[] toBytes(char[] d) {
		byte[] b = new byte[d.length];
		for (int i = 0; i < d.length; i++) {
			// Only the low 8 bits of each char are kept.
			b[i] = (byte) (d[i] & 0xFF);
		}
		return b;
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				if (uInt(data[0]) == WRITE_OK) {
					received = true;
					write("E5 OK\r\n");
				} else {
					if (isPlusPlus(data)) {
						write(new String(data, Toolbox.getDefaultCharset()) + "\r\n");
						received = true;
						write("UPDATE OK\r\n");
					} else {
						writeError(this, 0, "NO E5 received");
					}
				}
			} catch (Exception ex) {
				writeError(this, 0, "set relay failed");
				ex.printStackTrace();
			}
			device.getPort().setTimeOutListener(null);
		} else
			writeError(this, 0, "set relay failed");
		stopIt();
	}

	/**
	 * 0x2B is '+'. The reply needs at least three bytes to count.
	 */
	public boolean isPlusPlus(byte[] data) {
		boolean ret = false;
		if (data.length > 2 && data[1] == 0x2B)
			ret = true;
		return ret;
	}

	/**
	 * Static and synchronized, so all callers share one lock on the class.
	 */
	public static synchronized char[] getCRC(byte[] data) {

		short crc = 0;
		char[] ret = new char[2];
		crc = CRCCalculator.calcCRC(data, 0, data.length, (short) 4129, 0);
		// The two CRC chars follow the byte order that BitTool.getBytes returns for the short.
		byte[] b = BitTool.getBytes(crc);
		ret[0] = (char) BitTool.uInt(b[0]);
		ret[1] = (char) BitTool.uInt(b[1]);
		return ret;
	}

}
