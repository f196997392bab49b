/*
 * Loads an update file from disk and writes it into an MSL3 device with Modbus
 * write-multiple-registers requests. The constructor reads the file into fileData, padded to an
 * even length. run first sends a header frame at register 0x2000 holding the file CRC, a constant
 * and the file length. If deviceReceive accepts the reply, run writes the data in 200-byte chunks.
 * deviceReceive sets received and lastError, and run polls lastError to pace each chunk and retry
 * it. Over TCP, run finally waits for the port to accept connections again and then notifies the
 * update panel.
 */
package torronex.Device.MSL3.Writer;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusBasic;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;
import torronex.EndFinder;
import torronex.Gui.Device.MSL3.MSL3UpdatePanel;
import torronex.TCPPort;
import torronex.TimeOutException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class MSL3UpdateMBWriter extends MSL3BasicWriter {

	File file = null;
	String fileName = null;
	byte[] fileData = null;
	int MAXWAIT = 25 * 1000;
	MSL3UpdatePanel msl3UpdatePanel = null;

	public MSL3UpdatePanel getMsl3UpdatePanel() {
		return msl3UpdatePanel;
	}

	public void setMsl3UpdatePanel(MSL3UpdatePanel msl3UpdatePanel) {
		this.msl3UpdatePanel = msl3UpdatePanel;
	}

	public MSL3UpdateMBWriter(MSL3Device device) {
		super(device, "MSL3UpdateMBWriter_" + device.getName());
		fileName = device.getUpdateFile();
		file = new File(fileName);
		if (!file.exists()) {
			write(file.getAbsolutePath() + " not exists");
		} else if (!file.canRead()) {
			write(file.getAbsolutePath() + " unable to read");
		} else {
			initFile();
		}
	}

	public void initFile() {
		try {
			// An odd length gets one extra zero byte so the data splits into whole 16-bit
			// registers; for example, 1001 bytes become a 1002-byte array whose last byte stays 0,
			// because readFully fills only the first length bytes.
			int length = (int) file.length();
			if (length % 2 == 1)
				this.fileData = new byte[length + 1];
			else
				this.fileData = new byte[length];
			FileInputStream inputStream = new FileInputStream(file);
			try {
				new DataInputStream(inputStream).readFully(this.fileData, 0, length);
			} finally {
				inputStream.close();
			}
		} catch (Exception ex) {
			// With fileData null, run reports "no update data" and sends nothing.
			this.fileData = null;
			write(file.getAbsolutePath() + " unable to read");
			ex.printStackTrace();
		}
	}

	public void run() {
		try {

			// Reset so that only an accepted reply to this header frame, flagged in deviceReceive,
			// starts the chunk transfer.
			received = false;
			if (fileData == null) {
				write("Error: no update data\r\n");
				return;
			}
			EndFinder endFinder = getEndFinder();
			write("Send sequence. Wait...(max "
					+ (endFinder.getMaxTimeOut() / 1000) + "sec)\r\n");
			device.setReader(this);
			device.send(getInitSequence(), endFinder);
			if (received) {
				int block = 200;
				device.setReader(this);
				byte[] b = null;
				int length = fileData.length;
				int i = 0;
				int e = 0;
				String writeText = null;
				boolean last = false;
				int r = 0;
				int loop = 0;
				// Example for 450 bytes: chunks 0-200, 200-400, then 400-450 as the last chunk of
				// 50 bytes (25 registers). The register address passed below is the byte offset e,
				// not e/2.
				while (i < length) {
					e = i;
					if (i + block < length) {
						b = new byte[block];
						writeText = "WRITE " + i + " - " + (i + block) + "\n";
						System.arraycopy(fileData, i, b, 0, block);
						i = i + block;
					} else {
						int l = length - i;
						writeText = "WRITE " + i + " - " + (i + l) + "\n";
						b = new byte[l];
						System.arraycopy(fileData, i, b, 0, l);
						i = i + l;
						last = true;
					}
					ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(
							device, e,
							b.length / 2);

					para.setValue(0, b);

					if (last) {
						Debug.p("Address: " + e + " RegisterCount: "
								+ (b.length / 2));
						BitTool.showHex(para.getData());
					}
					loop = 0;
					// Each attempt sets lastError to -1 (or to 66 on a send timeout), then waits
					// up to 100 x 50 ms for deviceReceive to change it. Only 0 ends the retries,
					// and at most four attempts are made.
					do {
						loop++;
						lastError = -1;
						write(writeText);
						try {
							device.send(para.getData(), getEndFinder());
						} catch (TimeOutException timeOutException) {
							lastError = 66;
							Debug.p("TimeOutException");
						}
						r = 0;
						while (lastError == -1 && r++ < 100) {
							sleep(50);
						}
						sleep(100);
						if (lastError != 0)
							sleep(1000);
					} while (lastError != 0 && loop < 4);
					// After four failed attempts the remaining chunks are dropped, but the TCP
					// reconnect wait below still runs.
					if (loop > 3 && lastError != 0)
						break;

				}
				sleep(2000);
				// Waits a fixed 10 s, then tries canConnect up to 15 times, 2 s apart. "READY" is
				// printed whether or not a connection succeeded.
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
			// If the header frame was never acknowledged, the device is told with code 9999.
			device.getPort().setTimeOutListener(null);
			if (!received)
				device.dataChanged(this, 9999);

		}
	}

	/**
	 * Created on first use and reused for the header and every chunk, using the device's Modbus
	 * TCP flag and timeouts.
	 */
	public EndFinder getEndFinder() {
		if (this.endFinder == null) {
			this.endFinder = new MSL3WriteEndFinder(this,
					this.device.isModbusTCP(), this.device.getStartTimeOut(),
					this.device.getDataTimeOut(), this.device.getMaxTimeOut());
		}
		return this.endFinder;
	}

	/**
	 * Big-endian: 0x1234 gives {0x12, 0x34}.
	 */
	public synchronized byte[] getBytes(char v) {
		byte[] b = new byte[2];
		b[1] = (byte) (v & 0xFF);
		b[0] = (byte) (v >> 8 & 0xFF);
		return b;
	}

	/**
	 * Only the low 16 bits survive; for example, 70000 (0x11170) gives {0x11, 0x70}.
	 */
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
	 * The three registers from 0x2000 are the CRC of the whole padded fileData, the constant
	 * 0x3254 and the data length in 16 bits. The char cast wraps lengths above 65535.
	 */
	public byte[] getInitSequence() {
		char[] fl = null;
		byte[] crc = getCRCMSL(fileData);
		byte[] b = getBytes((char) fileData.length);
		fl = new char[2];
		fl[0] = (char) BitTool.uInt(b[0]);
		fl[1] = (char) BitTool.uInt(b[1]);

		// UPDATE_ADR
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(
				device, 0x2000, 3);
		para.setValue(0, crc);
		para.setValue(1, 0x3254);
		para.setValue(2, b);
		return para.getData();
	}

	public byte[] toBytes(char[] d) {
		byte[] b = new byte[d.length];
		for (int i = 0; i < d.length; i++) {
			b[i] = (byte) (d[i] & 0xFF);
		}
		return b;
	}

	/**
	 * Maps the reply to lastError: the device's error code for an exception reply, 0 for a reply
	 * with a valid CRC (which also sets received), 99 for a bad CRC, 999 if parsing throws, and
	 * 9999 for empty data. Any value other than -1 ends run's wait.
	 */
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(
						device, data);
				if (para.isError()) {
					lastError = para.getErrorCode();
					Debug.println("lastError: " + lastError);
					writeErrorModbus(this, para.getErrorCode());

				} else {
					if (para.checkCRC()) {
						dataOK = true;
						write("OK\r\n");
						received = true;
						lastError = 0;
					} else {
						Debug.p("Answer: " + (new String(data)));
						BitTool.showHex(data);
						writeError(this, 99,
								"CheckSum failed\r\n");
						lastError = 99;
					}
				}
			} catch (Exception ex) {
				writeError(this, 999,
						"write failed\r\n");
				ex.printStackTrace();
				stopIt();
				lastError = 999;
			}
			device.getPort().setTimeOutListener(null);
		} else {
			writeError(this, 0, "write failed\r\n");
			lastError = 9999;
			stopIt();
		}
	}

	/**
	 * Runs the Modbus CRC over all but the last two bytes, where that CRC belongs, and returns its
	 * two values as chars.
	 */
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

	public synchronized static byte[] getCRCMSL(byte[] data) {
		short crc = 0;

		crc = MSL3UpdateMBWriter.calcCRC(data, 0, data.length);
		byte[] b = MSL3UpdateMBWriter.getBytes(crc);
		return b;
	}

	public synchronized static byte[] getBytes(short v) {
		byte[] b = new byte[2];
		b[1] = (byte) (v & 0xFF);
		b[0] = (byte) (v >> 8 & 0xFF);
		return b;
	}

	/**
	 * CRC-16 with polynomial 0x1021 and initial value 0, fed with the bytes from From up to Len,
	 * most significant bit first.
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
				sCRC = MSL3UpdateMBWriter.updateCRC(sCRC,
						(short) (Buffer[i++] & 0xFF), sMask);
			} // while
		} catch (ArrayIndexOutOfBoundsException e) {
			return 0;
		}
		return sCRC;
	}

	/**
	 * The byte is moved into the top 8 bits. Example: with CRC 0 and byte 0x01, the set bit
	 * reaches bit 15 only on the eighth step, giving 0 << 1 ^ 0x1021 = 0x1021.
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
	 * Bit-reversed form: it compares bit 0 and shifts right instead of testing bit 15.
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
