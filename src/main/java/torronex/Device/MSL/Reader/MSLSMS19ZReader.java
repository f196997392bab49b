/*
 * Reads one numbered SMS entry of an MSL device into the SMSData19Z object given to the
 * constructor. The request carries command 0x0E followed by the SMS number. On a valid reply,
 * deviceReceive fills the object's text, hystereses, mode and lock, marks it as not dirty and
 * notifies the device. A failed check or a reply of 5 bytes or less stops the reader.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;
import torronex.Device.MSL.SMSData19Z;

public class MSLSMS19ZReader extends MSLBasicReader
{
	SMSData19Z smsData19Z = null;
	public MSLSMS19ZReader(MSLDevice device,SMSData19Z smsData19Z)
	{
		super(device,"MSLSMS19ZReader_"+device.getName());
		this.smsData19Z = smsData19Z;
	}

	public byte[] getSequence()
	{
		char[] readSequence = new char[4];
		readSequence[0] = 'S';
		readSequence[1] = deviceAddress;
		readSequence[2] = (char)0x0E;
		readSequence[3] = (char)smsData19Z.getSmsNr();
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
					writeError(this,0,"CheckSum failed\r\n");
					stopIt();
				}
				else if(para.isError())
				{
					writeError(this,0,para.getErrorText());
					stopIt();
				}
				else
				{
					// Fields are read at fixed reply offsets: the text through getString(1,30),
					// then the single bytes 39 to 42.
					smsData19Z.setSmsText(para.getString(1,30));
					smsData19Z.setHystereseIn(para.getByteAsChar(39));
					smsData19Z.setHystereseOut(para.getByteAsChar(40));
					smsData19Z.setMode(para.getByteAsChar(41));
					smsData19Z.setLock(para.getByteAsChar(42));
					// Clearing the dirty flag marks the object as matching what was just read from
					// the device.
					smsData19Z.setDirty(false);
					device.dataChanged(this, MSLDevice.CHANGE_SMS19Z);
					received = true;
				}
			}catch(Exception ex)
			{
				writeError(this,0,"init failed\r\n");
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

	public SMSData19Z getSmsData19Z()
	{
		return smsData19Z;
	}
	public void setSmsData19Z(SMSData19Z smsData19Z)
	{
		this.smsData19Z = smsData19Z;
	}
}
