/*
 * Sorts replies by their first four bytes: text starting 'HTTP' is measured by its header,
 * anything else by VidaPara.isComplete; waits are 20000, 5000 and 180000.
 */
package torronex.Device.Vida84.Reader;

import torronex.Device.Vida.VidaPara;
import torronex.EndFinder;
import torronex.Tools.Toolbox;

/**
 * End of a Vida84 answer. An HTTP answer ends when its Content-Length is read, otherwise when
 * the device closes the connection (or by the data time-out); a binary frame ends by its length
 * byte.
 */
public class Vida84EndFinder extends EndFinder
{
	public Vida84EndFinder(Object owner)
	{
		super(owner);
		startTimeOut = 20000;
		dataTimeOut = 5000;
		maxTimeOut = 180000;
	}

	public boolean isEnd(byte[] data)
	{
		if (data == null || data.length < 4)
		{
			return false;
		}
		if (data[0] == 'H' && data[1] == 'T' && data[2] == 'T' && data[3] == 'P')
		{
			String text = new String(data, Toolbox.getDefaultCharset());
			int head = text.indexOf("\r\n\r\n");
			if (head < 0)
			{
				return false;
			}
			// Lower-cased so the field name matches in any case.
			String header = text.substring(0, head).toLowerCase();
			int pos = header.indexOf("content-length:");
			if (pos < 0)
			{
				return false;
			}
			int end = header.indexOf('\r', pos);
			try
			{
				// pos + 15 skips 'content-length:'; example: header end at 100 and length 20 make
				// the reply whole at 124 bytes.
				int length = Integer.parseInt(header.substring(pos + 15, end < 0 ? header.length() : end).trim());
				return data.length >= head + 4 + length;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
		return VidaPara.isComplete(data);
	}
}
