/*
 * Decodes a two-byte slot in its constructor: byte 0 is the type, byte 1 the position, and the
 * record length and validity follow from the type.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.BitTool;

/**
 * One slot of the digital/analog table at the head of a load profile answer: type 'E' (meter
 * count, 4 bytes a record) or 'A' (analog value, 2 bytes a record) and the input position.
 */
class DAChannel {
	int index = 0;
	int type = 0;
	int pos = 0;
	int length = 0;
	public boolean isValid = false;

	public DAChannel(int index, byte[] b) {
		this.index = index;
		type = BitTool.uInt(b[0]);
		pos = BitTool.uInt(b[1]);
		// Any other type leaves length 0 and isValid false, so callers can skip the slot; b must
		// hold at least two bytes.
		if (type == 'E') {
			length = 4;
			isValid = true;
		} else if (type == 'A') {
			length = 2;
			isValid = true;
		}
	}
}
