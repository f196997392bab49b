/*
 * Reads eight synchronisation flags with request code 20, decodes byte 7 of the reply into flags,
 * stores them with setSynchronFlags and signals change code 19.
 */
package torronex.Device.GSM.Reader;

import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMPara;
import torronex.Device.GSM.GSMRequest;

public class GSMSynchronReader extends GSMBasicReader
{

	public GSMSynchronReader(GSMDevice device)
	{
		super(device, "GSMSynchronReader_" + device.getName());
	}

	public byte[] getSequence()
	{
		char[] readSequence = new char[3];
		readSequence[0] = 'S';
		readSequence[1] = deviceAddress;
		readSequence[2] = 20;
		GSMRequest para = new GSMRequest(readSequence);
		return para.getData();
	}

	public void deviceReceive(byte[] data)
	{
		// Any reply clears the timeout listener before it is checked; a null reply or one of five
		// bytes or fewer counts as a checksum failure and stops the reader.
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 5)
		{
			try
			{

				GSMPara para = new GSMPara(data,device);
				if (para.checkCRC_FW())
				{
					device.setSynchronFlags(readFlags(para));
					received = true;
					write("OK\r\n");
					device.dataChanged(this, 19);
				}
				else
				{
					writeError(this, 0, "CheckSum failed");
					this.stopIt();
				}
			}
			catch (Exception ex)
			{
				writeError(this, 0, "init failed");
				ex.printStackTrace();
				this.stopIt();
			}
		}
		else
		{
			writeError(this, 0, "CheckSum failed");
			this.stopIt();
		}
	}

	/**
	 * Bit n of byte 7 becomes flags[n], so 0x03 sets flags 0 and 1 and leaves the rest false.
	 */
	public boolean[] readFlags(GSMPara para)
	{
		boolean[] flags = new boolean[8];
		byte b = para.getByte(7);
		for (int n = 0; n < 8; n++)
		{
			if ((b & (1 << n)) > 0)
				flags[n] = true;
			else
				flags[n] = false;
		}
		return flags;
	}
}
