/*
 * Reads the synchron flags of an MSL device. The request uses command 0x14; deviceReceive checks
 * the reply, stores the decoded flags with setSynchronFlags and signals CHANGE_FLAG_SYNCHRON. A
 * bad checksum, a device error, a parse failure or a reply of 5 bytes or less stops the reader.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;

public class MSLSynchronReader extends MSLBasicReader
{
	public MSLSynchronReader(MSLDevice device)
	{
		super(device,"MSLSynchronReader_"+device.getName());
	}
	public byte[] getSequence()
	{
		char[] readSequence = new char[3];
		readSequence[0] = 'S';
		readSequence[1] = deviceAddress;
		readSequence[2] = (char)0x14;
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
		    	device.setSynchronFlags(readFlags(para));
					received = true;
					device.dataChanged(this, MSLDevice.CHANGE_FLAG_SYNCHRON);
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
	/**
	 * Bit i of the reply byte at index 7 becomes flags[i]; a byte of 0x81 sets flags 0 and 7, the
	 * sign bit included.
	 */
	public boolean[] readFlags(MSLPara para)
	{
		boolean[] flags = new boolean[8];
		byte b = para.getByte(7);
		for(int i=0;i<8;i++)
		{
			if((b & (1<<i))>0)
				flags[i] = true;
			else
				flags[i] = false;
		}
		return flags;
	}
}
