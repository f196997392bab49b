/*
 * Reads the SMS parameters of an MSL device with command 0x0E and no further argument. It stores
 * them on the device as an SMSPara built from the reply. The second constructor sends the request
 * to a given device address instead of the inherited one. A bad checksum, a device error, a parse
 * failure or a reply of 5 bytes or less stops the reader.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;
import torronex.Device.MSL.SMSPara;

public class MSLSMSParaReader extends MSLBasicReader
{
	public MSLSMSParaReader(MSLDevice device)
	{
		super(device,"MSLSMSParaReader_"+device.getName());
	}
	public MSLSMSParaReader(MSLDevice device,char deviceAddress)
	{
		super(device,"MSLSMSParaReader_"+device.getName());
		this.deviceAddress = deviceAddress;
	}

	public byte[] getSequence()
	{
		char[] readSequence = new char[3];
		readSequence[0] = 'S';
		readSequence[1] = deviceAddress;
		readSequence[2] = (char)0x0E;
		MSLRequest para = new MSLRequest(readSequence);
		return para.getData();
	}
	
	public void deviceReceive(byte[] data)
	{
		device.getPort().setTimeOutListener(null);
		if(data != null && data.length > 5)
		{
 			try
 			{
				MSLPara para = new MSLPara(data,device);

				if(!para.checkCRC_FW())
				{
					writeError(this,0,"CheckSum failed");
					stopIt();
				}
				else if(para.isError())
				{
					writeError(this,0,para.getErrorText());
					stopIt();
				}
				else
				{
			    // Bytes 7 and 8 of the reply, read as unsigned values, give the SMS day count and
			    // the SMS send count.
			    int smsDayCount = para.getByteAsChar(7);
			    int smsSendCount = para.getByteAsChar(8);
			    device.setSmsPara(new SMSPara(smsDayCount,smsSendCount));
					received = true;
					device.dataChanged(this, MSLDevice.CHANGE_SMSPARA);
				}
			}catch(Exception ex)
			{
				writeError(this,0,"init failed");
				ex.printStackTrace();
				stopIt();
			}
		}
		else
		{
			writeError(this,0,"CheckSum failed");
			stopIt();
		}
	}
}
