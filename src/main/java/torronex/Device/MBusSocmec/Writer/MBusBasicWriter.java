/*
 * Base class for writers that talk to the device in M-Bus frames. It builds short and long frames
 * with a one-byte additive checksum, sends the subclass's getSequence() with an
 * MBusWriteEndFinder, and retries once on a port timeout. Subclasses supply getSequence() and
 * deviceReceive. The constructor already calls getEndFinder(), so an override of it must not
 * depend on subclass fields, which are set only after this constructor returns.
 */
package torronex.Device.MBusSocmec.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.Common.BitTool;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.MBusSocmec.MBusSocomecDevice;
import torronex.EndFinder;

import java.io.FileOutputStream;

public abstract class MBusBasicWriter extends BasicWriter {

	protected MBusSocomecDevice device = null;
	protected int count = 0;
	protected MBusData para = null;
	protected int length = 0;
	protected int tryCount = 0;

	protected char deviceAddress = 0;

	public static final int WRITE_OK = 0xe5;

	public MBusBasicWriter(MBusSocomecDevice device, String name) {
		super(device, name);
		this.device = device;
		this.deviceAddress = device.getDeviceAddressAsChar();
		setEndFinder(getEndFinder());
	}

	@Override
	public void startWriting() {
		try {
			write("Send sequence. Wait...(max " + getEndFinder().getMaxTimeOut() / 1000 + "sec)\r\n");
			device.send(getSequence(), getEndFinder());
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			// If received has not been set by the time send returns or throws, that case is
			// reported with code 9999.
			if (!received) {
				device.dataChanged(this, 9999);
			}
		}
	}

	public void onPortTimeOut() {
		writeError(this, 0, "timeout");
		tryCount++;
		// tryCount counts timeouts: the first one reruns run() for one more attempt, and the
		// second one calls stopIt().
		if (tryCount < 2) {
			run(); //-------------- write again -----------------
		} else {
			stopIt();
		}
	}

	public void writeFile(String fileName, byte[] data) {
		try {
			FileOutputStream file = new FileOutputStream(fileName);
			file.write(data);
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract byte[] getSequence();

	public EndFinder getEndFinder() {
		return new MBusWriteEndFinder(this);
	}

	//--------------- short frame: 0x10, payload, checksum, 0x16 ---------------
	public byte[] getShortRequest(char[] sequence) {

		byte[] raw = BitTool.toBytes(sequence);
		// The layout is [0x10, payload..., checksum, 0x16]. Two payload bytes give a 5-byte frame
		// whose checksum covers indexes 1 and 2.
		byte[] data = new byte[sequence.length + 3];
		data[0] = (byte) 0x10;
		System.arraycopy(raw, 0, data, 1, raw.length); //insert
		byte[] crc = getCRCShort(data);
		System.arraycopy(crc, 0, data, data.length - 2, 1); //insert
		byte[] endByte = new byte[1];
		endByte[0] = (byte) 0x16;
		System.arraycopy(endByte, 0, data, data.length - 1, 1); //insert
		return data;
	}

	//--------------- long frame: 0x68, L, L, 0x68, payload, checksum, 0x16 ---------------
	public byte[] getLongRequest(char[] sequence) {
		byte[] raw = BitTool.toBytes(sequence);
		// The frame has six bytes around the payload: four header bytes, the checksum and the end
		// byte. Both L bytes hold the payload length.
		byte[] data = new byte[sequence.length + 6];
		byte[] header = new byte[4];
		header[0] = 0x68;
		header[1] = convertToByte((short) sequence.length);
		header[2] = header[1];
		header[3] = 0x68;
		System.arraycopy(header, 0, data, 0, header.length); //insert
		System.arraycopy(raw, 0, data, 4, raw.length); //insert
		// The first payload byte always leaves here as 0x73, whatever the caller passed.
		// MBusBaudWriter already puts 0x73 in that position.
		data[4] = 0x73;
		byte[] crc = getCRC(data);
		System.arraycopy(crc, 0, data, data.length - 2, 1); //insert
		byte[] endByte = new byte[1];
		endByte[0] = (byte) 0x16;
		System.arraycopy(endByte, 0, data, data.length - 1, 1); //insert
		return data;
	}

	public byte[] getLongRequest(int cField, int aField, int ciField, char[] sequence) {
		byte[] seq = BitTool.toBytes(sequence);
		// The layout is 68 L L 68 C A CI, payload, checksum, 16, where L counts C, A, CI and the
		// payload. Example: one payload byte gives L = 4 and a 10-byte frame with the checksum at
		// index 8.
		byte[] data = new byte[sequence.length + 9];
		byte[] header = new byte[7];
		header[0] = 0x68;
		header[1] = BitTool.convertToByte(sequence.length + 3);
		header[2] = header[1];
		header[3] = 0x68;
		header[4] = BitTool.convertToByte(cField);
		header[5] = BitTool.convertToByte(aField);
		header[6] = BitTool.convertToByte(ciField);
		System.arraycopy(header, 0, data, 0, header.length); //insert
		System.arraycopy(seq, 0, data, 7, seq.length); //insert
		byte[] crc = getCRC(data);
		System.arraycopy(crc, 0, data, data.length - 2, 1); //insert
		byte[] endByte = new byte[1];
		endByte[0] = (byte) 0x16;
		System.arraycopy(endByte, 0, data, data.length - 1, 1); //insert
		return data;
	}

	public synchronized byte[] getCRCShort(byte[] data) {
		byte[] result = new byte[1];
		result[0] = 0;
		for (int i = 1; i < data.length - 2; i++) { //without start, before checksum
			result[0] += data[i];
		}
		return result;
	}

	/**
	 * Sums from index 4, the C field in the long layout, up to just before the checksum, wrapping
	 * mod 256 through byte arithmetic. Example: 73 FE 51 sums to 450 = 0x1C2, giving 0xC2.
	 */
	public synchronized byte[] getCRC(byte[] data) {
		byte[] result = new byte[1];
		result[0] = 0;
		for (int i = 4; i < data.length - 2; i++) { //without header, before checksum
			result[0] += data[i];
		}
		return result;
	}

	/**
	 * Keeps only the low 8 bits: 300 (0x12C) becomes 0x2C.
	 */
	public static synchronized byte convertToByte(short value) {
		byte result = 0;
		result = (byte) (value & 0xff);
		return result;
	}

	/**
	 * Low byte first: 0x1234 gives {0x34, 0x12}.
	 */
	public static synchronized byte[] getBytes(short value) {
		byte[] result = new byte[2];
		result[0] = (byte) (value & 0xff);
		result[1] = (byte) ((value >> 8) & 0xff);
		return result;
	}

}
