/*
 * Wraps the raw bytes of a Cynox answer together with its device. checkCRC_FW checks the frame and
 * then the parse. getMBusData builds the record data from the same lazily created parser.
 */
package torronex.Device.MBusCynox;

import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusParser;

/**
 * RSP_UD answer of a Cynox M-Bus device: the frame is checked (start, length, checksum, stop)
 * and its records are parsed.
 */
public class MBusPara {

	byte[] data = null;
	MBusCynoxDevice device = null;
	MBusParser parser = null;

	public MBusPara(byte[] data, MBusCynoxDevice device) {
		this.data = data;
		this.device = device;
	}

	/**
	 * True if the long frame 68 L L 68 ... CS 16 is complete and its checksum matches.
	 */
	public boolean checkCRC_FW() {
		if (data == null || data.length < 9) return false;
		int start = -1;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0x68) {
				start = i;
				break;
			}
		}
		if (start < 0 || start + 3 >= data.length) return false;
		int l = data[start + 1] & 0xFF;
		if ((data[start + 2] & 0xFF) != l || data[start + 3] != 0x68) return false;
		// The stop byte sits at start+L+5, so L=3 puts it 8 bytes after the first 68.
		if (start + l + 6 > data.length || data[start + l + 5] != 0x16) return false;
		byte cs = 0;
		for (int i = start + 4; i < start + 4 + l; i++) {
			// The checksum is the byte sum of the L bytes after the second 68, wrapping at 256.
			cs += data[i];
		}
		if (cs != data[start + 4 + l]) return false;
		getParser();
		return parser.isValid();
	}

	public MBusParser getParser() {
		// The parser is created once and reused, so it keeps the device address in force at the
		// first call.
		if (parser == null) {
			parser = new MBusParser(device.getDeviceAddress(), data);
		}
		return parser;
	}

	public MBusData getMBusData() {
		MBusParser p = getParser();
		return new MBusData(p.getMBusHeader(), p.values(), p.getData());
	}

	public byte[] getData() {
		return data;
	}
}
