/*
 * Reads one SMS data slot chosen by smsNr and stores it in the matching holder object on the
 * device. getSequence requests that slot with the 'P' command. deviceReceive calls setSMSData on a
 * reply longer than 5 bytes with a valid CRC. setSMSData picks the holder by number range and
 * signals CHANGE_SMS. On failure only an error is written and checkSumError is set.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;
import torronex.Device.MSL2.SMSDataAnalog;
import torronex.Device.MSL2.SMSDataInput;
import torronex.Device.MSL2.SMSDataNet;
import torronex.Device.MSL2.SMSDataState;
import torronex.Device.MSL2.SMSDataWartung;

public class MSL2SMSReader extends MSL2BasicReader
{ 
	boolean checkSumError = false;
	int currentPos = 0;
	MSL2Device device = null;
	int smsNr = 0;
	
	public MSL2SMSReader(MSL2Device device, int smsNr)
	{
		super(device, "MSLSMSReader_"+device.getName());
		this.smsNr = smsNr;
		this.device = device;
	}
	
	@Override
	public void onPortTimeOut()
	{
		device.getPort().setTimeOutListener(null);
		writeError(this, 0, "timeout");
		tryCount++;
		// The incremented tryCount must stay below 2 for a restart, which runs the reader again
		// after 8 seconds.
		if( tryCount < 2)
		{
			try { this.sleep(8000L); } catch(InterruptedException e){}
			this.run();
		}
		else this.stopIt();
	}

	@Override
	public byte[] getSequence()
	{
		char[] readSequence={'S', 0, 'P', (char)smsNr};
		MSL2Request para = new MSL2Request(readSequence);
		return para.getData();
	}
	
	@Override
	public void deviceReceive(byte[] data)
	{
		device.getPort().setTimeOutListener(null);
		if(data !=null && data.length>5)
		{
			try
			{
				MSL2Para para = new MSL2Para(data, device);
				if( para.checkCRC_FW())
				{	
						received=true;
						setSMSData(para);
				}
				else
				{
					this.writeError(this, 0, "CheckSum failed");
					this.checkSumError = true;
				}
			} catch(Exception ex)
			{
				this.writeError(this, 0, "init failed");
				ex.printStackTrace();
				this.checkSumError = true;
			}
		}
		else
		{
			this.writeError(this, 0, "no data received");
			checkSumError = true;
		}
	}
	
	private void setSMSData(MSL2Para para)
	{
		// Numbers below 4, negatives included, go to input data, 4 to 11 to analog, 12 to net, 13
		// to Wartung and 14 to state.
		if( smsNr < 4)
		{
			SMSDataInput s =device.getSMSDataInput(smsNr);
			s.setPara(para);
		}
		else
			if( smsNr > 3 && smsNr < 12)
			{
				SMSDataAnalog s =device.getSMSDataAnalog(smsNr);
				s.setPara(para);
			}
			else if( smsNr == 12)
			{
				SMSDataNet s =device.getSMSDataNet(smsNr);
				s.setPara(para);
			}
			else if( smsNr == 13)
			{
				SMSDataWartung s =device.getSMSDataWartung(smsNr);
				s.setPara(para);
			}
			else if( smsNr == 14)
			{
				SMSDataState s =device.getSMSDataState(smsNr);
				s.setPara(para);
			}
		// CHANGE_SMS is signalled even when smsNr above 14 matched no holder.
		device.dataChanged(device, MSL2Device.CHANGE_SMS);
	}
}
