/*
 * Sends a request frame, built by each subclass in getSequence, to a Vida84Device and handles
 * timeouts for that exchange; subclasses handle the reply. The constructor installs a
 * Vida84EndFinder, and startReading passes the frame and a finder to device.send. onPortTimeOut
 * reruns the reader once before giving up, so tryCount carries over between attempts. The
 * writeFile helpers save raw bytes or text to a file for inspection.
 */
package torronex.Device.Vida84.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.Vida84.Vida84Device;
import torronex.Device.Vida84.Vida84Para;
import torronex.EndFinder;
import torronex.Tools.TimeOutListener;

import java.io.File;
import java.io.FileOutputStream;

public abstract class Vida84BasicReader extends BasicReader implements TimeOutListener
{

	protected Vida84Device device = null;

	protected int count = 0;

	protected Vida84Para para = null;

	protected int length = 0;

	protected int tryCount = 0;

	protected char deviceAddress = 0;

	public static final int READ_OK = 0xE5;

	public Vida84BasicReader(Vida84Device device, String name)
	{
		super(device, name);
		this.device = device;
		deviceAddress = device.getDeviceAddressAsChar();
		// getEndFinder can be overridden, so this call reaches the subclass version while the
		// object is still being constructed.
		setEndFinder(getEndFinder());
	}

	public EndFinder getEndFinder()
	{
		// Each call returns a new finder instance.
		return new Vida84EndFinder(this);
	}

	public void startReading()
	{
		try
		{
			write("Send sequence. Wait...(max "
					+ getEndFinder().getMaxTimeOut() / 1000 + "sec)\r\n");
			device.send(getSequence(), getEndFinder());
		}
		catch (Exception e)
		{
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		}
		finally
		{
			// Runs whether send returned or threw; if no reply has set the inherited received flag
			// by then, the device is notified with code 9999.
			if (!received)
				device.dataChanged(this, 9999);
		}
	}

	/**
	 * @see torronex.Tools.TimeOutListener#onPortTimeOut()
	 */
	public void onPortTimeOut()
	{
		writeError(this, 0, "timeout");
		// tryCount starts at 0, so the first timeout makes it 1 and reruns, and the second makes
		// it 2 and stops: two attempts in total.
		tryCount++;
		// max 2 attempts
		if (tryCount < 2)
		{
			try
			{
				// An interrupt only cuts this pause short; the retry still runs.
				sleep(1000);
			}
			catch (InterruptedException e)
			{
			}
			run();
		}
		else
			stopIt();
	}

	public void writeFile(String name, byte[] content)
	{
		try
		{
			FileOutputStream file = new FileOutputStream(name);
			file.write(content);
			file.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void writeFile(String name, String content)
	{
		byte[] c = null;
		try
		{
			// getBytes without an argument encodes with the platform default charset.
			c = content.getBytes();
			FileOutputStream file = new FileOutputStream(name);
			file.write(c);
			file.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void writeFile(File file, String content)
	{
		byte[] c = null;
		try
		{
			c = content.getBytes();
			FileOutputStream fileName = new FileOutputStream(file);
			fileName.write(c);
			fileName.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public abstract byte[] getSequence();
}
