/*
 * Waits 5000 for the first byte, 1000 between bytes and 10000 overall; U1600CommandReader sends
 * the net address with it.
 */
package torronex.Device.U1600;

import torronex.EndFinder;
import torronex.Tools.Toolbox;

/**
 * End of a short U1600 answer (the answer to the net address, e.g. "&lt;A&gt;"): a line end or
 * the closing '&gt;' after the '&lt;'.
 */
public class U1600EndFinder extends EndFinder
{
	public U1600EndFinder(Object owner)
	{
		super(owner);
		startTimeOut = 5000;
		dataTimeOut = 1000;
		maxTimeOut = 10000;
	}

	public boolean isEnd(byte[] data)
	{
		if (data == null || data.length == 0)
		{
			return false;
		}
		String text = new String(data, Toolbox.getDefaultCharset());
		int pos = text.indexOf('<');
		if (pos >= 0 && text.indexOf('>', pos) > pos)
		{
			return true;
		}
		// A lone newline or blank line does not end the reply, since trim leaves nothing; '<A'
		// without '>' keeps waiting too.
		return text.endsWith("\n") && text.trim().length() > 0;
	}
}
