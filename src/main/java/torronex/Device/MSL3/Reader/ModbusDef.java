/*
 * Decodes a four-byte entry: byte 0 is the slave address, byte 1 the type, bytes 2–3 the register
 * in big-endian order, so 0x01 0x2C gives 300.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.BitTool;

/**
 * One logged Modbus value in the head of a load profile answer: slave address, data type, and
 * the register address.
 */
class ModbusDef {
	int address = 0;
	int type = 0;
	int register = 0;
	public boolean isValid = false;

	public ModbusDef(byte[] b) {
		address = BitTool.uInt(b[0]);
		type = BitTool.uInt(b[1]);
		register = (BitTool.uInt(b[2]) << 8) | BitTool.uInt(b[3]);
		// Valid only for a nonzero address and a type that is a single bit from 1 to 64. Any other
		// entry is marked invalid.
		isValid = address > 0 && (type == 1 || type == 2 || type == 4 || type == 8 || type == 16 || type == 32 || type == 64);
	}
}
