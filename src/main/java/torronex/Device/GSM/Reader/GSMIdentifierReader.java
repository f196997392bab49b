/*
 * Reads the device identifier and serial number with request '!', stores both on the device and
 * then signals change code 22.
 */
package torronex.Device.GSM.Reader;

import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMPara;
import torronex.Device.GSM.GSMRequest;

public class GSMIdentifierReader extends GSMBasicReader
{

	public GSMIdentifierReader(GSMDevice device)
	{
		super(device, "GSMIdentifierReader_" + device.getName());

	}

	public byte[] getSequence()
	{
		char[] readSequence = new char[3];
		readSequence[0] = 'S';
		readSequence[1] = deviceAddress;
		readSequence[2] = '!';
		
	
		GSMRequest para = new GSMRequest(readSequence);
		return para.getData();
	}

	public void deviceReceive(byte[] data)
	{
		// The timeout listener is cleared as soon as any reply arrives, before the reply is
		// checked.
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 5)
		{
			try
			{

				GSMPara para = new GSMPara(data,device);
				if (para.checkCRC_FW())
				{
					// The id is 31 characters from absolute offset 7 and the serial number is 8
					// characters from offset 39, so byte 38 is not read.
					String id = para.getStringAbs(7, 31);
					String nr = para.getStringAbs(39, 8);
					
					device.setIdentifier(id);
					device.setSerialNr(nr);
					device.dataChanged(this, 22);
					received = true;
					device.getPort().setTimeOutListener(null);
					write("OK");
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
}
