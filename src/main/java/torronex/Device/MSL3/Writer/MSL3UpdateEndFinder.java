/*
 * Checks the bytes received so far on each call, and the first rule that matches ends the read.
 * Otherwise 1 s of silence or 60 s overall closes it, after a start wait of up to 20 s.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.EndFinder;
import torronex.Tools.Toolbox;

/**
 * End of a reply during a firmware update (MSL 3, AD08, AD44, EABox2): 0xE5, a text with "SV9",
 * a line end or "!", or "+" as the second byte.
 */
public class MSL3UpdateEndFinder extends EndFinder {

	public MSL3UpdateEndFinder(BasicWriter writer) {
		super(writer);
		this.startTimeOut = 20000L;
		this.dataTimeOut = 1000L;
		this.maxTimeOut = 60000L;
	}

	@Override
	public boolean isEnd(byte[] data) {
		if (data == null || data.length == 0) return false;
		if ((data[0] & 0xFF) == 0xE5) return true;
		if (data.length > 1 && data[1] == '+') return true;
		// The whole buffer is decoded on every call, so a marker anywhere counts, not only at the
		// end.
		String s = new String(data, Toolbox.getDefaultCharset());
		return s.indexOf("SV9") >= 0 || s.indexOf("\n") >= 0 || s.indexOf("!") >= 0;
	}
}
