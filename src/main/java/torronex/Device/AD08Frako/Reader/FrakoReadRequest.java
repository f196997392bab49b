/*
 * Builds the seven-byte read frame for one software number, offset and byte count. It is addressed
 * to the device's bus address unless setAddress changes that.
 */
package torronex.Device.AD08Frako.Reader;

import torronex.Device.AD08Frako.AD08FrakoDevice;
import torronex.Device.AD08Frako.Writer.FrakoWriteAnswer;

/**
 * Read request of the AD08 Frako, framed like its answers: [length][address]['R'][software
 * number][offset][count][checksum]. The length byte counts the bytes between itself and the
 * checksum; the checksum makes all bytes sum to 0 mod 256 (FrakoWriteAnswer.getCRC).
 */
public class FrakoReadRequest {
	public static final int READ = 'R';

	AD08FrakoDevice device = null;
	int address = 0;
	int swNr = 0;
	int offset = 0;
	int length = 0;

	public FrakoReadRequest(AD08FrakoDevice device, int swNr, int offset, int length) {
		this.device = device;
		this.address = device.getDeviceAddress();
		this.swNr = swNr;
		this.offset = offset;
		this.length = length;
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
		byte[] data = new byte[7];
		// The length byte is fixed at 5: address, 'R', software number, offset and count.
		data[0] = 5;
		data[1] = (byte) address;
		data[2] = (byte) READ;
		// Each cast keeps only the low 8 bits, so an offset of 300 would be sent as 44.
		data[3] = (byte) swNr;
		data[4] = (byte) offset;
		data[5] = (byte) length;
		// data[6] is still 0 when getCRC reads the frame.
		data[6] = FrakoWriteAnswer.getCRC(data);
		return data;
	}
}
