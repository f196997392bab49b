/*
 * Runs in two steps on one reader: it repeats the net address until the logger echoes '<' and the
 * address's first letter, then sends the command and polls the bytes deviceReceive collects until
 * they stop growing. Every failure ends with writeError and dataChanged code 9999 and leaves the
 * stored answer unchanged.
 */
package torronex.Device.U1600;

import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

import java.io.ByteArrayOutputStream;

/**
 * Runs the device's command: selects the logger by its net address (as U1600LPReader does), sends
 * the command and collects the answer until the logger falls silent; the answer goes into
 * the device (getCommandAnswer).
 */
public class U1600CommandReader extends BasicReader
{
	U1600Device device = null;
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public U1600CommandReader(U1600Device device)
	{
		super(device, "U1600CommandReader");
		this.device = device;
	}

	@Override
	public void startReading()
	{
		device.setTimeOut(5000);
		String address = device.getNetAddress();
		// 'A' becomes 'A:', sent as 'A:\r'; the echo check below looks only for '<A'.
		if (address.indexOf(":") < 0)
		{
			address += ":";
		}
		String answer = null;
		int x = 0;
		// x++ < 3 allows four sends in all; a time-out only prints its trace, so the next send
		// follows.
		do
		{
			// Emptied before every send so each echo is judged alone.
			buffer.reset();
			try
			{
				device.send(address + '\r', new U1600EndFinder(this));
			}
			catch (TimeOutException e)
			{
				e.printStackTrace();
			}
			answer = getText();
		}
		while (x++ < 3 && answer.indexOf("<" + address.substring(0, 1).toUpperCase()) < 0);

		if (answer.indexOf("<" + address.substring(0, 1).toUpperCase()) < 0)
		{
			writeError(this, 0, "no answer");
			device.dataChanged(this, 9999);
			return;
		}
		write(answer + "\r\n");
		String command = device.getCommand();
		if (command == null || command.length() == 0)
		{
			writeError(this, 0, "no command");
			device.dataChanged(this, 9999);
			return;
		}
		// Cleared so the echo is not taken into the command answer.
		buffer.reset();
		device.send(command + '\r');
		// collect the answer until nothing arrives for 3 s (at most 10 minutes)
		int lastSize = -1;
		int quiet = 0;
		int i = 0;
		while (active && quiet < 6 && i++ < 1200)
		{
			try
			{
				sleep(500);
			}
			catch (InterruptedException e)
			{
			}
			int size = buffer.size();
			// An empty buffer never counts as quiet, so a silent logger is polled the full 1200
			// times.
			if (size > 0 && size == lastSize)
			{
				quiet++;
			}
			else
			{
				quiet = 0;
			}
			lastSize = size;
		}
		answer = getText();
		Debug.println("U1600 command answer: " + answer.length() + " characters");
		write(answer);
		if (answer.length() == 0)
		{
			writeError(this, 0, "no answer");
			device.dataChanged(this, 9999);
		}
		else
		{
			device.initCommandAnswer(answer);
		}
	}

	String getText()
	{
		return new String(buffer.toByteArray(), Toolbox.getDefaultCharset()).trim();
	}

	@Override
	public void deviceReceive(byte[] data)
	{
		synchronized (buffer)
		{
			buffer.write(data, 0, data.length);
		}
	}
}
