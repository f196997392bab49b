/*
 * Base for GSM readers that send one request to the device and wait for its reply. A subclass
 * builds the request bytes in getSequence and handles the reply in deviceReceive, which sets the
 * inherited received flag. startReading sends the request through the device and checks that flag
 * afterwards.
 */
package torronex.Device.GSM.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMPara;
import torronex.EndFinder;

import java.io.FileOutputStream;

public abstract class GSMBasicReader extends BasicReader
{

	protected GSMDevice device = null;	
	protected int count = 0;
	protected GSMPara para = null;
	protected int length = 0;
	protected int tryCount = 0;
	protected char deviceAddress = 0;
	public static final int READ_OK = 229;
	public GSMBasicReader(GSMDevice device, String name)
	{
		super(device, name);
		this.device = device;
		deviceAddress = (char)device.getDeviceAddress();
		this.setEndFinder(getEndFinder());
	}
	@Override
	public EndFinder getEndFinder()
	{
		// Each call builds a new end finder bound to this reader.
		return new GSMEndFinder(this);
	}
	public abstract byte[] getSequence();
	public void startReading()
	{
		try
		{
			write("Send sequence. Wait...(max " + getEndFinder().getMaxTimeOut() / 1000
					+ "sec)\r\n");
			device.send(getSequence(), getEndFinder());

		}
		catch (Exception e)
		{
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		}
		finally
		{
			// Only a subclass's deviceReceive sets received, so code 9999 tells the device that no
			// valid reply came, including after an exception.
			if (!received)
			{
				device.dataChanged(this, 9999);
			}
			else
				write("OK\r\n");
		}
	}
	
	public void writeFile (String fileName,byte [] d)
	{
		try {
			FileOutputStream file = new FileOutputStream(fileName);
			file.write(d);
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}
}
