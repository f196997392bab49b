/*
 * Turns a value into the byte payload of a Frako write frame and frames it. Each typed constructor
 * only converts its value to bytes and hands them to the byte-array constructor. getData then
 * wraps the payload in the six header bytes and the checksum. The address is the device's bus
 * address until setAddress changes it.
 */
package torronex.Device.AD08Frako.Writer;

import torronex.Device.AD08Frako.AD08FrakoDevice;
import torronex.Device.Common.BitTool;
import torronex.Tools.Toolbox;

/**
 * Write request of the AD08 Frako, framed like its answers: [length][address]['W'][software
 * number][offset][count][value bytes][checksum]. Numbers go high byte first (float as IEEE 754
 * single, long as 4 bytes), texts zero-padded to their length.
 */
public class FrakoWriteRequest {
	public static final int WRITE = 'W';

	AD08FrakoDevice device = null;
	int address = 0;
	int swNr = 0;
	int offset = 0;
	byte[] value = null;

	public FrakoWriteRequest(AD08FrakoDevice device, int swNr, int offset, byte[] value) {
		this.device = device;
		this.address = device.getDeviceAddress();
		this.swNr = swNr;
		this.offset = offset;
		this.value = value;
	}

	public FrakoWriteRequest(AD08FrakoDevice device, int swNr, int offset, double value) {
		// The double is narrowed to float before its bits are taken, so four bytes are sent and
		// any precision beyond float is lost.
		this(device, swNr, offset, BitTool.getBytes(Float.floatToIntBits((float) value)));
	}

	public FrakoWriteRequest(AD08FrakoDevice device, int swNr, int offset, byte value) {
		this(device, swNr, offset, new byte[] {value});
	}

	public FrakoWriteRequest(AD08FrakoDevice device, int swNr, int offset, long value) {
		// The long is narrowed to int, which keeps only its low 32 bits. For example, 4294967297
		// goes out as 1.
		this(device, swNr, offset, BitTool.getBytes((int) value));
	}

	public FrakoWriteRequest(AD08FrakoDevice device, int swNr, int offset, short value) {
		this(device, swNr, offset, BitTool.getBytes(value));
	}

	public FrakoWriteRequest(AD08FrakoDevice device, int swNr, int offset, char value) {
		this(device, swNr, offset, BitTool.getBytes(value));
	}

	public FrakoWriteRequest(AD08FrakoDevice device, int swNr, int offset, String text, int length) {
		this(device, swNr, offset, text(text, length));
	}

	/**
	 * Copies the text's bytes, in the default charset, into a zero-filled array of exactly length
	 * bytes. "AB" with length 4 gives A, B, 0, 0. A longer text is cut at length, and a null text
	 * gives all zeros.
	 */
	static byte[] text(String text, int length) {
		byte[] b = new byte[length];
		if (text != null) {
			byte[] t = text.getBytes(Toolbox.getDefaultCharset());
			System.arraycopy(t, 0, b, 0, Math.min(t.length, length));
		}
		return b;
	}

	/** Sends the request to another address (126 = broadcast). */
	public void setAddress(int address) {
		this.address = address;
	}

	public int getSwNr() {
		return swNr;
	}

	public int getOffset() {
		return offset;
	}

	public byte[] getData() {
		// The frame is seven bytes longer than the payload. A 4-byte float gives an 11-byte frame
		// with 9 in the length byte.
		byte[] data = new byte[value.length + 7];
		data[0] = (byte) (value.length + 5);
		data[1] = (byte) address;
		data[2] = (byte) WRITE;
		data[3] = (byte) swNr;
		data[4] = (byte) offset;
		// The count byte is the payload length, so the receiver knows how many value bytes follow.
		data[5] = (byte) value.length;
		System.arraycopy(value, 0, data, 6, value.length);
		// The checksum goes into the last byte, which is still 0 while getCRC reads the frame.
		data[data.length - 1] = FrakoWriteAnswer.getCRC(data);
		return data;
	}
}
