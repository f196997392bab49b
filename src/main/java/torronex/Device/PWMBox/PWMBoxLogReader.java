/*
 * Reads one log line from a PWM box. startReading clears the buffer and sends the request with a
 * line-end finder, while deviceReceive collects the incoming bytes. Once device.send returns, the
 * trimmed line goes to the log and to the device.
 */
package torronex.Device.PWMBox;

import torronex.Device.Common.BasicReader;
import torronex.EndFinder;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

import java.io.ByteArrayOutputStream;

/**
 * Asks the PWM box for its log line ("LOG" + CR) and takes the answer up to CR LF: the values,
 * separated by ';'. The line goes into the device, which fires code 3.
 */
public class PWMBoxLogReader extends BasicReader
{
	PWMBoxDevice device = null;
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public PWMBoxLogReader(PWMBoxDevice device)
	{
		super(device, "PWMBoxLogReader_" + device.getName());
		this.device = device;
		setEndFinder(new LineEndFinder(this));
	}

	@Override
	public void startReading()
	{
		try
		{
			// Reset so that bytes from an earlier read do not prefix this answer.
			buffer.reset();
			device.send("LOG\r", getEndFinder());
			String line = new String(buffer.toByteArray(), Toolbox.getDefaultCharset()).trim();
			// An empty or blank answer counts as not received.
			if (line.length() > 0)
			{
				received = true;
				write(line + "\r\n");
				device.initLogData(line);
			}
		}
		catch (TimeOutException e)
		{
			writeError(this, 0, "timeout");
		}
		finally
		{
			// When no line was taken, including after a timeout, the device gets code 9999 instead
			// of CHANGE_LOG.
			if (!received)
			{
				device.dataChanged(this, 9999);
			}
		}
	}

	@Override
	public void deviceReceive(byte[] data)
	{
		// Chunks are appended in arrival order, so an answer split over several deliveries is
		// joined.
		synchronized (buffer)
		{
			buffer.write(data, 0, data.length);
		}
	}

	/** the answer ends with its line end */
	static class LineEndFinder extends EndFinder
	{
		LineEndFinder(Object owner)
		{
			super(owner);
		}

		public boolean isEnd(byte[] data)
		{
			// Only the last byte counts. For example, "1;2\r\n" ends the answer but "1;2\r" does
			// not.
			return data != null && data.length > 0 && data[data.length - 1] == '\n';
		}
	}
}
