/*
 * Ends a Frako answer once as many bytes have arrived as its first byte announces.
 */
package torronex.Device.AD08Frako.Reader;

import torronex.Device.Common.BasicReader;
import torronex.EndFinder;

/**
 * End of an AD08 Frako answer: [length][error][payload][checksum], where the length byte counts
 * the error byte and the payload, so the frame is complete at length + 2 bytes.
 */
public class AD08FrakoEndFinder extends EndFinder {

	public AD08FrakoEndFinder(BasicReader reader) {
		super(reader);
	}

	@Override
	public boolean isEnd(byte[] data) {
		// For example, a first byte of 5 means the frame is complete at 7 bytes. The mask 0xFF
		// reads a length above 127 as positive rather than negative.
		return data != null && data.length > 0 && data.length >= (data[0] & 0xFF) + 2;
	}
}
