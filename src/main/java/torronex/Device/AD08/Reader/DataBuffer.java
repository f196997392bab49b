/*
 * Holds a growing byte array used as a first-in, first-out queue. The constructor copies the
 * initial bytes, add appends new bytes at the end, and read removes bytes from the front. The main
 * method is a demonstration. It loads 16 bytes and reads three blocks of 5, leaving 1 byte. After
 * 6 more bytes are added, it reads one more block and leaves 2.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.Common.BitTool;

public class DataBuffer {
	byte[] buffer = null;

	DataBuffer(byte[] d) {
		buffer = new byte[d.length];
		System.arraycopy(d, 0, buffer, 0, d.length);
	}

	public void add(byte[] d) {
		// The new array holds the old contents followed by d, so byte order is kept across
		// appends.
		byte[] b = new byte[buffer.length + d.length];
		System.arraycopy(buffer, 0, b, 0, buffer.length);
		System.arraycopy(d, 0, b, buffer.length, d.length);
		buffer = new byte[b.length];
		System.arraycopy(b, 0, buffer, 0, b.length);
	}

	/**
	 * Read data from buffer;
	 * 
	 * @param data
	 * @param length
	 * @return <0 ==> to less data to read
	 */
	public int read(byte[] data, int length) {
		int ret = -1;
		// Reads all or nothing: with fewer than length bytes held it returns -1 and leaves both
		// the buffer and data untouched, and data must have room for length bytes.
		if (buffer.length >= length) {
			ret = length;
			System.arraycopy(buffer, 0, data, 0, length);
			byte[] b = new byte[buffer.length - length];
			System.arraycopy(buffer, length, b, 0, b.length);
			buffer = new byte[b.length];
			System.arraycopy(b, 0, buffer, 0, b.length);
		}
		return ret;
	}

	public static void main(String[] args) {
		byte[] b1 = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		byte[] b2 = { 10, 11, 12, 13, 14, 15 };
		byte[] b3 = { 16, 17, 18, 19, 20, 21 };

		DataBuffer d = new DataBuffer(b1);
		d.add(b2);
		byte[] data = new byte[5];
		int read = -1;
		torronex.Debug.init();
		// The loop ends on the first -1, once fewer than 5 bytes remain.
		while ((read = d.read(data, 5)) > 0) {
			torronex.Debug.println("Read:" + read + " " + data);
			BitTool.show(data);
		}
		d.add(b3);
		while ((read = d.read(data, 5)) > 0) {
			torronex.Debug.println("Read:" + read + " " + data);
			BitTool.show(data);
		}
	}
}
