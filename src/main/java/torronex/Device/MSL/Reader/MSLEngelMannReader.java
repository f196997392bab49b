/*
 * Reads data from a meter at primaryAddress in four stages driven by startReading. A fixed frame
 * switches the link to transparent mode, then up to three 14-byte read frames follow, each sent
 * only if the previous stage got a reply, and a final fixed frame undoes transparent mode. Replies
 * arrive in deviceReceive, which stores them according to currentPos, so startReading must set
 * currentPos before each send. The parsed results stay in engelMannData, engelMannData2 and
 * engelMannData3, which the getters and monthValues combine afterwards.
 */
package torronex.Device.MSL.Reader;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.Writer.MSLWriteEndFinder;

import java.util.ArrayList;

public class MSLEngelMannReader extends MSLBasicReader {

	static int PARA_COUNT = 32;
	/**
	 * Stage selector read by deviceReceive: 1 to 3 mark the three read requests. Any other value,
	 * such as 0 during the transparent request or 4 during the undo request, only accepts a reply
	 * whose first byte is 0xE5.
	 */
	int currentPos = 0;
	MSLDevice device = null;
	int primaryAddress = 0;

	EngelMannData engelMannData = null;
	EngelMannData2 engelMannData2 = null;
	EngelMannData2 engelMannData3 = null;
	MBusData mbusData = null;

	public MSLEngelMannReader(MSLDevice device, int primaryAddress) {
		super(device, "MSLEngelMannReader"+device.getName());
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
			// Polls the received flag, which deviceReceive sets, at most 10 times with 500 ms
			// sleeps, so each stage waits about 5 seconds before giving up.
			while (!received && c++ < 10) {
				sleep(500);
			}
			write("Set transparent: " + received + "  \r\n");
			// Set only after the wait, so the transparent reply is handled by the 0xE5 branch and
			// the next reply is parsed as EngelMannData.
			currentPos =1;
			// Each read stage runs only if the previous one set received, so a missing reply skips
			// all later reads but still falls through to the undo request.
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
				// ok tracks the last read stage attempted; the undo reply below never changes it,
				// so the final OK/ERROR line reflects the data reads only.
				ok = received;
			}
			currentPos = 2;
			if (received) {
				received = false;
				write("Send readsequence. Wait...(max " + (endfinder.getMaxTimeOut() / 1000) + "sec )" + "  \r\n");
				readSeq = getSequence2();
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
				ok = received;
			}
			currentPos = 3;
			if (received) {
				received = false;
				write("Send readsequence. Wait...(max " + (endfinder.getMaxTimeOut() / 1000) + "sec )" + "  \r\n");
				readSeq = getSequence3();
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
				ok = received;
			}
			currentPos = 4;
			// Runs whether or not the reads succeeded, so the link leaves transparent mode.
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

	/**
	 * Fixed 11-byte frame ending in 0x16; byte 9 is the low byte of the sum of bytes 4 to 8
	 * (0x53+0x00+0x10+0x02+0x03 = 0x68).
	 */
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
	 * Same frame as getSequenceTranz except byte 7 is 0x00, which lowers the byte-9 sum by 2 to
	 * 0x66.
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
	 * Adds the bytes from index 4 up to length minus 3 into one byte, so overflow wraps modulo
	 * 256; the checksum and stop slots at the end are excluded. For a 14-byte frame that is
	 * indices 4 to 11.
	 */
	public synchronized byte[] getCRC(byte[] data) {
		byte[] b = new byte[1];
		b[0] = (byte) 0x00;
		for (int i = 4; i < data.length - 2; i++) {
			b[0] = (byte) (b[0] + data[i]);
		}
		return b;

	}

	/**
	 * With primaryAddress 0 the sum of bytes 4 to 11 is 0x53+0x51+0x0F+0x90+0x01+0x8C = 0x1D0, so
	 * index 12 becomes 0xD0.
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
		readSequence[i++] = (char) primaryAddress; // A
		readSequence[i++] = 0x51; // CI-Feld: 53 SND_UD, 51 empfangen
		readSequence[i++] = 0x0f; // DIF
		readSequence[i++] = 0x90; // VIF

		readSequence[i++] = 0x01; // VIF
		readSequence[i++] = 0x8c; // bis "oder, allerdings mit umgekehrter
									// Bytefolge"
		readSequence[i++] = 0x00;
		readSequence[i++] = 0xce; // CRC-Byte der Checksumme, wird unten gesetzt
		readSequence[i++] = 0x16; // Stop
		byte[] seq = BitTool.toBytes(readSequence);
		byte[] crc = getCRC(seq);
		// Copies the single checksum byte into index length-2, the slot just before the stop byte.
		System.arraycopy(crc, 0, seq, seq.length - 2, 1);
		return seq;

	}

	/**
	 * Differs from getSequence only at indices 8 to 10; with primaryAddress 0 the checksum becomes
	 * (0x53+0x51+0x0F+0x1C+0x02+0x8C) & 0xFF = 0x5D.
	 */
	public byte[] getSequence2() {
		char[] readSequence = null;
		int i = 0;
		readSequence = new char[14];
		readSequence[i++] = 0x68; // Start
		readSequence[i++] = 0x08; // L
		readSequence[i++] = 0x08; // L
		readSequence[i++] = 0x68; // Start
		readSequence[i++] = 0x53; // C
		readSequence[i++] = (char) primaryAddress; // A
		readSequence[i++] = 0x51; // CI-Feld: 53 SND_UD, 51 empfangen
		readSequence[i++] = 0x0f; // DIF
		readSequence[i++] = 0x1c; // VIF

		readSequence[i++] = 0x02; // VIF
		readSequence[i++] = 0x8c; // bis "oder, allerdings mit umgekehrter
									// Bytefolge"
		readSequence[i++] = 0x00;
		readSequence[i++] = 0x5b; // CRC-Byte der Checksumme, wird unten gesetzt
		readSequence[i++] = 0x16; // Stop
		byte[] seq = BitTool.toBytes(readSequence);
		byte[] crc = getCRC(seq);
		System.arraycopy(crc, 0, seq, seq.length - 2, 1);
		return seq;

	}

	/**
	 * Differs from getSequence at indices 8 to 10 and also prints the finished frame via
	 * BitTool.show; with primaryAddress 0 the checksum becomes 0x1B2 & 0xFF = 0xB2.
	 */
	public byte[] getSequence3() {
		char[] readSequence = null;
		int i = 0;
		readSequence = new char[14];
		readSequence[i++] = 0x68; // Start
		readSequence[i++] = 0x08; // L
		readSequence[i++] = 0x08; // L
		readSequence[i++] = 0x68; // Start
		readSequence[i++] = 0x53; // C
		readSequence[i++] = (char) primaryAddress; // A
		readSequence[i++] = 0x51; // CI-Feld: 53 SND_UD, 51 empfangen
		readSequence[i++] = 0x0f; // DIF
		readSequence[i++] = 0xa8; // VIF

		readSequence[i++] = 0x02; // VIF
		readSequence[i++] = 0x55; // bis "oder, allerdings mit umgekehrter
									// Bytefolge"
		readSequence[i++] = 0x00;
		readSequence[i++] = 0x50; // CRC-Byte der Checksumme, wird unten gesetzt
		readSequence[i++] = 0x16; // Stop
		byte[] seq = BitTool.toBytes(readSequence);
		byte[] crc = getCRC(seq);
		System.arraycopy(crc, 0, seq, seq.length - 2, 1);
		BitTool.show(seq);
		return seq;

	}

	/**
	 * Clears the port's timeout listener before inspecting the reply. Null or empty data is only
	 * logged, leaving received false so startReading's wait runs out.
	 */
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 0) {
			try {
				if(currentPos == 1 ) {
					engelMannData = new EngelMannData(data);
					received = true;
				} else if (currentPos ==2) {
					engelMannData2 = new EngelMannData2(data);
					received = true;
				} else if (currentPos ==3) {
					engelMannData3 = new EngelMannData2(data);
					// Listeners are told about month values only when the third stage gets its
					// reply.
					device.dataChanged(this, MSLDevice.CHANGE_MONTHVALUES);
					received = true;
				}else if (uInt(data[0]) == 0xe5) {
					received = true;
				} else {
					writeError(this, 0, "NO E5");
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
	 * Same wrapping byte sum as getCRC but starting at index 1.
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

	public EngelMannData getEngelMannData() {
		return engelMannData;
	}

	public EngelMannData2 getEngelMannData2() {
		return engelMannData2;
	}

	public EngelMannData2 getEngelMannData3() {
		return engelMannData3;
	}


	/**
	 * Requires a successful first read stage; otherwise engelMannData is null and the call throws
	 * NullPointerException.
	 */
	public long getStichTag() {
		return engelMannData.getStichtTag();
	}

	public double getStichtagsWert() {
		return engelMannData.getStichtagsWert();
	}

	/**
	 * Starts from the list returned by engelMannData.monthValues(), so it also needs the first
	 * stage. Second and third stage results are appended only when present, and the merged list is
	 * ordered with EngelMannData.sortByTime.
	 */
	public ArrayList<MonthValue> monthValues() {
		ArrayList<MonthValue> l = engelMannData.monthValues();
		if (engelMannData2 != null) {
			l.addAll(engelMannData2.monthValues());
		}
		if (engelMannData3 != null) {
			l.addAll(engelMannData3.monthValues());
		}
		EngelMannData.sortByTime(l);
		return l;
	}


}
