/*
 * Reads one data block from a meter at primaryAddress in three stages driven by startReading. A
 * fixed frame switches to transparent mode, a 14-byte read frame follows only if that got a reply,
 * and a fixed frame undoes transparent mode regardless. deviceReceive parses the reply at
 * currentPos 1 into engelMannData2 and otherwise expects 0xE5 as the first byte.
 */
package torronex.Device.MSL.Reader;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.Writer.MSLWriteEndFinder;

public class MSLEngelMannReader2 extends MSLBasicReader {

	static int PARA_COUNT = 32;
	int currentPos = 0;
	MSLDevice device = null;
	int primaryAddress = 0;

	EngelMannData2 engelMannData2 = null;
	MBusData mbusData = null;

	public MSLEngelMannReader2(MSLDevice device, int primaryAddress) {
		super(device, "MSLEngelMannReader2"+device.getName());
		this.primaryAddress = primaryAddress;
		this.device = device;
	}

	public void startReading() {
		boolean ok = false;
		try {
			byte[] readSeq = null;
			received = false;
			readSeq = getSequenceTranz();
			MSLWriteEndFinder endfinder = new MSLWriteEndFinder(this);
			EngelMannEndFinder engelMannEndFinder = new EngelMannEndFinder(this);
			write("Set transparent. Wait...(max " + (endfinder.getMaxTimeOut() / 1000) + "sec )" + "  \r\n");
			device.send(readSeq, endfinder);
			int c = 0;
			// Waits at most 10 × 500 ms for deviceReceive to set received.
			while (!received && c++ < 10) {
				sleep(500);
			}
			write("Set transparent: " + received + "  \r\n");
			// Set only after the transparent reply has been waited for, so that reply goes to the
			// 0xE5 branch and the next one is parsed as data.
			currentPos =1;
			if (received) {
				received = false;
				write("Send readsequence. Wait...(max " + (endfinder.getMaxTimeOut() / 1000) + "sec )" + "  \r\n");
				readSeq = getSequence();
				try {
					Thread.sleep(500);
					device.send(readSeq, engelMannEndFinder);
					c = 0;
					while (!received && c++ < 10) {
						sleep(500);
					}

				} catch (Exception t) {
					t.printStackTrace();
				}
				// ok comes from the data read alone; the undo reply below does not affect the
				// final OK/ERROR line.
				ok = received;
			}
			// Always sent, even after a failed read, so the link leaves transparent mode.
			currentPos = 2;
			received = false;
			write("Send undo transparent. Wait...(max " + (endfinder.getMaxTimeOut() / 1000) + "sec )" + "  \r\n");
			readSeq = getSequenceNotTranz();
			device.send(readSeq, endfinder);
			c = 0;
			while (!received && c++ < 10) {
				sleep(500);
			}



		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
		} finally {
			if (ok) {
				write("OK" + "\r\n");
			} else {
				write("ERROR READ DIRECT" + "\r\n");
			}
		}


	}

	public void write(String text) {
		super.write(text);
		Debug.printerr(" MBusDirect: " + text);

	}

	public byte[] getSequenceTranz() {
		char[] sequence = new char[11];
		int i = 0;
		sequence[i++] = 0x68;
		sequence[i++] = 0x05;
		sequence[i++] = 0x05;
		sequence[i++] = 0x68;
		sequence[i++] = 0x53;
		sequence[i++] = 0x00;
		sequence[i++] = 0x10;
		sequence[i++] = 0x02;
		sequence[i++] = 0x03;
		sequence[i++] = 0x68;
		sequence[i++] = 0x16;
		return BitTool.toBytes(sequence);
	}

	/**
	 * Identical to getSequenceTranz except byte 7 (0x00 instead of 0x02) and byte 9, which holds
	 * the sum of bytes 4 to 8 and so drops from 0x68 to 0x66.
	 */
	public byte[] getSequenceNotTranz() {
		char[] sequence = new char[11];
		int i = 0;
		sequence[i++] = 0x68;
		sequence[i++] = 0x05;
		sequence[i++] = 0x05;
		sequence[i++] = 0x68;
		sequence[i++] = 0x53;
		sequence[i++] = 0x00;
		sequence[i++] = 0x10;
		sequence[i++] = 0x00;
		sequence[i++] = 0x03;
		sequence[i++] = 0x66;
		sequence[i++] = 0x16;
		return BitTool.toBytes(sequence);
	}

	/**
	 * The address byte is primaryAddress. The checksum is computed over bytes 4 to 11.
	 */
	public byte[] getSequence() {
		char[] readSequence = null;
		int i = 0;
		readSequence = new char[14];
		readSequence[i++] = 0x68; // Start
		readSequence[i++] = 0x08; // L
		readSequence[i++] = 0x08; // L
		readSequence[i++] = 0x68; // Start
		readSequence[i++] = 0x53; // C
		// Masking keeps only the low 8 bits of the address, e.g. 0x105 becomes 0x05.
		readSequence[i++] = (char) (primaryAddress & 0xff); // A
		readSequence[i++] = 0x51; // CI-Feld: 53 SND_UD, 51 empfangen
		readSequence[i++] = 0x0f; // DIF
		readSequence[i++] = 0x1c; // VIF

		readSequence[i++] = 0x02; // VIF
		readSequence[i++] = 0x8c; // bis "oder, allerdings mit umgekehrter
									// Bytefolge"
		readSequence[i++] = 0x00;
		// With primaryAddress 0 the sum is 0x53+0x51+0x0F+0x1C+0x02+0x8C = 0x15D, and the stored
		// checksum is 0x5D.
		int sum = 0;
		for (int k = 4; k < i; k++) {
			sum += readSequence[k];
		}
		readSequence[i++] = (char) (sum & 0xff); // Checksumme
		readSequence[i++] = 0x16; // Stop
		byte[] seq = BitTool.toBytes(readSequence);
		return seq;

	}


	/**
	 * Clears the timeout listener first; null or empty data is only logged, so startReading's wait
	 * runs out with received still false.
	 */
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 0) {
			try {
				if(currentPos == 1 ) {
					// Prints the raw reply before it is parsed.
					BitTool.show(data);
					engelMannData2 = new EngelMannData2(data);
					received = true;
				} else {
					if (uInt(data[0]) == 0xe5) {
						received = true;
					} else {
						writeError(this, 0, "NO E5");
					}
				}

			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "no data received");
		}

	}




	/**
	 * Byte 0 is 0x10, the converted sequence starts at index 1, the checksum goes at length-2 and
	 * 0x16 at the end. If BitTool.toBytes gives one byte per char, a 2-char sequence yields 5
	 * bytes: 0x10, the two bytes, their wrapping sum, 0x16.
	 */
	public byte[] getShortRequest(char[] sequence) {
		byte[] r = BitTool.toBytes(sequence);
		byte[] data = new byte[sequence.length + 3];
		data[0] = (byte) 0x10;
		System.arraycopy(r, 0, data, 1, r.length);
		byte[] crc = getCRCShort(data);
		System.arraycopy(crc, 0, data, data.length - 2, 1);
		byte[] e = new byte[1];
		e[0] = (byte) 0x16;
		System.arraycopy(e, 0, data, data.length - 1, 1);
		return data;
	}

	/**
	 * Sums indices 1 to length-3 into one byte with modulo-256 wrap, skipping the leading 0x10 and
	 * the trailing checksum and stop slots.
	 */
	public synchronized byte[] getCRCShort(byte[] data) {
		byte[] b = new byte[1];
		b[0] = (byte) 0x00;
		for (int i = 1; i < data.length - 2; i++) {
			b[0] = (byte) (b[0] + data[i]);
		}
		return b;

	}


	public MBusData getMbusData() {
		return mbusData;
	}

	public EngelMannData2 getEngelMannData2() {
		return engelMannData2;
	}


}
