/*
 * Reads the device time by sending request code 1 to the device address, and passes a CRC-checked
 * reply to the device's initTime.
 */
package torronex.Device.GSM.Reader;

import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMPara;
import torronex.Device.GSM.GSMRequest;

public class GSMDateReader extends GSMBasicReader 
{

	public GSMDateReader(GSMDevice device)
	{
		super(device, "GSMReader_" + device.getName());
	}
	public byte[] getSequence()
	{	
		char[] readSequence = new char[3];	
		readSequence[0] = 'S';
		readSequence[1] = deviceAddress;
		readSequence[2] = 1;
		GSMRequest para = new GSMRequest(readSequence);
		return para.getData();
	}
	
	public void deviceReceive(byte [] data)
	{	
		// A null reply or one of five bytes or fewer is reported as a checksum failure and stops
		// the reader, the same as a bad CRC.
		if (data != null && 
			data.length > 5)
		try
		{				
			GSMPara para = new GSMPara(data,device);
			if (para.checkCRC_FW())
			{				
				device.initTime(para);			
				received= true;
				write("OK");				
			}
			else
			{
				writeError(this,0, "CheckSum failed");
				this.stopIt();
			}
		}
		catch (Exception ex)
		{
			writeError(this,0, "init failed");
			ex.printStackTrace();
			this.stopIt();
		}
		else
		{
			writeError(this, 0, "CheckSum failed");
			this.stopIt();
		}
	}
}
