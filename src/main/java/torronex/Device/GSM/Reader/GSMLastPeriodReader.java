/*
 * Reads the last period with request code 4 and passes a CRC-checked reply to initLastPeriod.
 */
package torronex.Device.GSM.Reader;

import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMPara;
import torronex.Device.GSM.GSMRequest;

public class GSMLastPeriodReader extends GSMBasicReader
{

	public GSMLastPeriodReader(GSMDevice device)
	{
		super(device,  "GSMLastPeriodReader_" + device.getName());
	}

	public byte[] getSequence()
	{
		char[] readSequence = new char[3];
		readSequence[0] = 'S';
		readSequence[1] = deviceAddress;
		readSequence[2] = 4;
		GSMRequest para = new GSMRequest(readSequence);
		return para.getData();
	}
	
	public void deviceReceive(byte [] data)
	{	
		// Clearing the timeout listener first means any reply ends the wait, even one that is then
		// rejected.
		device.getPort().setTimeOutListener(null);
		if (data != null && 
			data.length > 5)
		try
		{				
			GSMPara para = new GSMPara(data,device);
			if (para.checkCRC_FW())
			{				
				// received is set only after initLastPeriod returns, so an exception there leaves
				// it false and stops the reader.
				device.initLastPeriod(para);			
				received= true;
				write("OK\r\n");				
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
