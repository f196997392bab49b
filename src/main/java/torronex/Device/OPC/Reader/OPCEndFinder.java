/*
 * Finds the end of a JSON reply by counting braces outside string literals. The reader ends its
 * wait as soon as the first object closes, and OPCAnswer uses the same count to check validity.
 */
package torronex.Device.OPC.Reader;

import torronex.EndFinder;

/**
 * End of an answer of the OPC gateway: the closing brace of the JSON object (braces inside
 * strings do not count).
 */
public class OPCEndFinder extends EndFinder {

	boolean isModbusTCP = false;

	public OPCEndFinder(OPCBasicReader reader, boolean isModbusTCP, long startTimeOut, long dataTimeOut, long maxTimeOut) {
		super(reader);
		this.isModbusTCP = isModbusTCP;
		this.startTimeOut = startTimeOut;
		this.dataTimeOut = dataTimeOut;
		this.maxTimeOut = maxTimeOut;
	}

	@Override
	public boolean isEnd(byte[] data) {
		return data != null && objectEnd(data) > 0;
	}

	/**
	 * The length up to and with the brace that closes the first JSON object; 0 while it is not
	 * closed.
	 */
	static int objectEnd(byte[] data) {
		int depth = 0;
		boolean inString = false;
		boolean escape = false;
		for (int i = 0; i < data.length; i++) {
			// Each byte is taken on its own; bytes of multi-byte UTF-8 characters never equal a
			// quote, brace or backslash, so they do not disturb the count.
			char c = (char) data[i];
			if (inString) {
				// An escape skips exactly the next character, so \" inside a string does not end
				// it.
				if (escape) escape = false;
				else if (c == '\\') escape = true;
				else if (c == '"') inString = false;
			}
			else if (c == '"') inString = true;
			else if (c == '{') depth++;
			else if (c == '}' && depth > 0 && --depth == 0) return i + 1;
		}
		return 0;
	}
}
