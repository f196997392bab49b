/*
 * Reads the list of SMS entries from an MSL device and passes it to initSMSDataMSL. getSequence
 * asks with command '0' and leaves the address byte at 0. deviceReceive splits a valid reply into
 * entries using readSMSData and find. A checksum or device error stops the reader, while a short
 * reply or a parse failure only sets checkSumError.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;
import torronex.Device.MSL.SMSDataMSL;

import java.util.ArrayList;

public class MSLSMSReader extends MSLBasicReader
{
	boolean checkSumError = false;

	static int SMS_COUNT = 16;
	int currentPos = 0;
	/**
	 * The reader's own reference to the device, set in the constructor.
	 */
	MSLDevice device = null;

	public MSLSMSReader(MSLDevice device)
	{
		super(device,"MSLSMSReader_"+device.getName());
		this.device = device;
	}

	public byte[] getSequence()
	{
		char[] readSequence = new char[3];
		readSequence[0] = 'S';
		readSequence[2] = '0';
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
					received = true;
					device.initSMSDataMSL(readSMSData(para));
				}
			}catch(Exception ex)
			{
				writeError(this,0,"init failed");
				ex.printStackTrace();
				checkSumError = true;
			}
		}
		else
		{
			writeError(this,0,"no data received");
			checkSumError = true;
		}
	}
	/**
	 * Entries start at byte 7 and end at a ';'. Each copy runs from start to 4 bytes past the ';' (at most to the end of the data),
	 * and the next entry begins 5 bytes after it.
	 */
	private ArrayList<SMSDataMSL> readSMSData(MSLPara para)
	{
		ArrayList<SMSDataMSL> list = new ArrayList<SMSDataMSL>();
    SMSDataMSL s = null;
    // Entries are only read when the reply's data length is greater than 4.
    int length = para.getDataLength()-4;
    if(length>0)
		{
			byte[] data = para.getData();
			byte[] d = new byte[15];
			int x=0,l=0,i=0,start=0;
			start = 7;
			// Einträge sind durch ';' getrennt
			while((x=find(start,data))>0)
      {
        // Example: start 7 with ';' at 20 copies bytes 7 to 24 (18 bytes) and continues at 25.
        // When find returns the last index, the copy is cut to the rest of the data and the next
        // search returns -1, which ends the loop.
        l = Math.min(x-start+5, data.length-start);
        d = new byte[l];
        System.arraycopy(data,start,d,0,l);
        s = new SMSDataMSL(i++,d);
        list.add(s);
        start = x+5;
      }
			return list;
    }
		return list;
  }
	/**
	 * Returns the first ';' from start, scanning up to but not including the last two bytes. If
	 * there is none, it returns the last index while start is before data.length-2, and otherwise
	 * -1.
	 */
	public int find(int start,byte[] data)
  {
    int ret = -1;
		for(int i=start;i<data.length-2;i++)
    {
      if(data[i]==0x3B)
      {
        ret = i;
        break;
      }
    }
		if(ret==-1 && start<data.length-2)
    	ret = data.length-1;
    return ret;
  }
}
