/*
 * Cuts a firmware file into numbered frames of up to 256 data bytes each and builds every frame
 * with its header, data, CRC and end byte. The frames are ready to send in list order.
 */
package torronex.Device.SMS2;

import torronex.Device.Common.CRCCalculator;

import java.util.ArrayList;

/**
 * One block of a firmware file as it goes over the device link: 0x02, command 0x01, block index
 * (2 bytes, high first), block count (2 bytes), data length (2 bytes), the data, the firmware CRC
 * (2 bytes) and 0x03.
 */
public class FileBlock {

	public static final int BLOCK_SIZE = 256;
	public static final byte COMMAND = 0x01;

	int index = 0;
	byte[] data = null;

	FileBlock(int index, int count, byte[] fileData, int from, int length) {
		this.index = index;
		// There are 11 framing bytes: 8 header, 2 CRC and 1 end byte, so a full block is 267
		// bytes.
		data = new byte[length + 11];
		data[0] = 0x02;
		data[1] = COMMAND;
		// Index, count and length each keep only their low 16 bits.
		data[2] = (byte) (index >> 8);
		data[3] = (byte) index;
		data[4] = (byte) (count >> 8);
		data[5] = (byte) count;
		data[6] = (byte) (length >> 8);
		data[7] = (byte) length;
		System.arraycopy(fileData, from, data, 8, length);
		data[data.length - 1] = 0x03;
		// The end byte is set first, and getCRC_FW then gets the whole array with the CRC slot
		// still 0. Its first two result bytes go just before the end byte.
		System.arraycopy(CRCCalculator.getCRC_FW(data), 0, data, data.length - 3, 2);
	}

	/**
	 * The file cut into framed blocks of BLOCK_SIZE bytes (the last one shorter).
	 */
	public static ArrayList<FileBlock> split(byte[] fileData) {
		ArrayList<FileBlock> ret = new ArrayList<FileBlock>();
		// null yields an empty list, just like an empty file.
		if (fileData == null) {
			return ret;
		}
		// Rounds up. For example, 600 bytes give 3 blocks of 256, 256 and 88 bytes.
		int count = (fileData.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
		for (int i = 0; i < count; i++) {
			int from = i * BLOCK_SIZE;
			ret.add(new FileBlock(i, count, fileData, from, Math.min(BLOCK_SIZE, fileData.length - from)));
		}
		return ret;
	}

	public int getIndex() {
		return index;
	}

	public byte[] getData() {
		return data;
	}
}
