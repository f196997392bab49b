/*
 * Base for writers that send a frame built by getSequence to a Vida84Device, following the same
 * steps as the reader base. The constructor installs a Vida84EndFinder from the reader package,
 * bound to this writer, and startWriting sends the frame through device.send. onPortTimeOut reruns
 * once after a one-second pause and then calls stopIt. tryCount carries the attempt count between
 * runs.
 */
package torronex.Device.Vida84.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.Vida84.Vida84Device;
import torronex.Device.Vida84.Vida84Para;
import torronex.Tools.TimeOutListener;

import java.io.FileOutputStream;

public abstract class Vida84BasicWriter extends BasicWriter implements
		TimeOutListener
{

	protected Vida84Device device = null;

	protected int maxWait = 5000;

	protected int count = 0;

	protected Vida84Para para = null;

	protected int length = 0;

	protected int tryCount = 0;

	protected char deviceAddress = 0;

	public static final int READ_OK = 0xE5;

	public Vida84BasicWriter(Vida84Device device, String name)
	{
		super(device, name);
		this.device = device;
		deviceAddress = device.getDeviceAddressAsChar();
		// The reader package's end finder is reused here, constructed with this writer.
		setEndFinder(new torronex.Device.Vida84.Reader.Vida84EndFinder(this));
	}

	public void startWriting()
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
			// Runs after send either returns or throws; if no reply has set received, the device
			// gets code 9999.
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
		// The first timeout makes tryCount 1 and retries; the second makes it 2 and stops.
		tryCount++;
		// max 2 attempts
		if (tryCount < 2)
		{
			try
			{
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
			// Exceptions are only printed, so a failed dump never breaks off the caller.
			FileOutputStream file = new FileOutputStream(name);
			file.write(content);
			file.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public abstract byte[] getSequence();
}
