/*
 * Reads the first period with request code 3 and passes a CRC-checked reply to initFirstPeriod; a
 * short, bad or failing reply is logged and stops the reader.
 */
package torronex.Device.GSM.Reader;

import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMPara;
import torronex.Device.GSM.GSMRequest;

public class GSMFirstPeriodReader extends GSMBasicReader
{
	public GSMFirstPeriodReader(GSMDevice device)
	{
		super(device, "GSMFirstPeriodReader_" + device.getName());
	}
	public byte[] getSequence()
	{	
		char[] readSequence = new char[3];	
		readSequence[0] = 'S';
		readSequence[1] = deviceAddress;
		readSequence[2] = 3;
		GSMRequest para = new GSMRequest(readSequence);
		return para.getData();
	}
	
	public void deviceReceive(byte [] data)
	{	
		if (data != null && 
			data.length > 5)
		try
		{				
			GSMPara para = new GSMPara(data,device);
			if (para.checkCRC_FW())
			{				
				// received is set only after initFirstPeriod returns, so an exception there leaves
				// it false.
				device.initFirstPeriod(para);			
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
