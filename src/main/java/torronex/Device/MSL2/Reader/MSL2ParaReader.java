/*
 * Reads the device's parameter entries one position at a time, positions 0 to PARA_COUNT-1.
 * startReading clears the device's parameter list and sends getSequence(currentPos) for each
 * position, advancing only when send returns without a TimeOutException. deviceReceive turns each
 * valid reply into a ParaData tagged with currentPos, or writes the device's error text.
 * currentPos is shared by the loop, getParaData and onPortTimeOut, which resets it to 0 before
 * rerunning the reader.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;
import torronex.Device.MSL2.ParaData;
import torronex.TimeOutException;

public class MSL2ParaReader extends MSL2BasicReader
{ 
	boolean checkSumError = false;
	/**
	 * Number of parameter positions requested per run.
	 */
	static int PARA_COUNT = 32;
	int currentPos = 0;
	MSL2Device device = null;
	
	public MSL2ParaReader(MSL2Device device)
	{
		super(device, "MSLParaReader_"+device.getName());
		this.device = device;
	}
	
	@Override
	public void startReading()
	{
		try
		{
			byte[] readSeq = null;
			int count=0;
			long maxWait =12000;
			
			device.paraData().clear();
			while( currentPos < MSL2ParaReader.PARA_COUNT && this.active)
			{
				received = false;
				write("Send readsequence. Wait...(max "+maxWait/1000+"sec )  "+"\r\n");
				checkSumError = false;
				readSeq = getSequence(currentPos);
				try
				{
					device.send(readSeq, getEndFinder());
					// Resetting count after each success makes only consecutive timeouts count;
					// the fourth timeout in a row (count 4 > 3) ends the loop.
					count = 0;
					currentPos++;
				} catch(TimeOutException t)
				{
					if(++count > 3) break;
				}
			}
		} catch(Exception e)
		{
			write("Error:"+e.getMessage()+"\r\n");
		} finally
		{
			// received only reflects the last reply, so 9999 is reported to the device when that
			// one did not arrive.
			if(received) write("OK\r\n");
			else device.dataChanged(this, 9999);
		}
	}
	
	@Override
	public void onPortTimeOut()
	{
		device.getPort().setTimeOutListener(null);
		writeError(this, 0, "timeout");
		tryCount++;
		// The incremented tryCount must stay below 2 for a restart; the restart waits 8 seconds
		// and begins again at position 0.
		if( tryCount < 2)
		{
			try { this.sleep(8000L); } catch(InterruptedException e){}
			currentPos = 0;
			this.run();
		}
		else this.stopIt();
	}
	
	@Override
	public boolean waitFor(long max)
	{
		boolean ret = true;
		long i=0;
		// Polls in 200 ms steps, so max 1000 allows five sleeps. A checksum error adds a 6-second
		// pause and returns false.
		while( !this.checkSumError && !received && i < max && this.active)
		{
			try { Thread.sleep(200); i+=200;} catch(InterruptedException e){}
		}
		if(this.checkSumError)
		{
			try {
				Thread.sleep(3000);
				Thread.sleep(3000); 
			}catch(InterruptedException e){}
			ret = false;
		}
		else if(i >= max)
		{
			this.writeError(this, 0, "timeout");
			ret=false;
		}
		return ret;
	}

	@Override
	public byte[] getSequence() { return null; }
	
	public byte[] getSequence(int pos)
	{
		// Each address carries four sub-indices: pos 13 gives address 3 and sub-index 1.
		char address = (char)(pos/4);
		char[] readSequence={'S', address, '\r', (char)(pos%4)};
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
					int type = para.getByteAsChar(6);					
					received=true;
					write("OK\r\n");
					// Type 255 marks an error reply whose code is the byte at offset 7.
					if(type != 255)
					{
						device.addParaData(getParaData(para));
						device.dataChanged(this, MSL2Device.CHANGE_ADD_PARA);
					}
					else
					{ 
						int error = para.getByteAsChar(7);
						switch(error)
						{
							case 4:
								write("Kein Wert vorhanden");
								break;
							case 3:
								write("Zeitstempel nicht plausibel");
								break;							
							default:
								write("Fehlernr.:"+error);
								break;
						}
					}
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
	
	private ParaData getParaData(MSL2Para para)
	{
		ParaData s = null;
		// The text starts at offset 8. When the data length is 4 or less, the entry is created
		// without text.
		int length = para.getDataLength()-4;
		if( length > 0)
		{
			
			String text = para.getStringAbs(8, length);
			s = new ParaData(currentPos,  text);
		}
		else
		{
			s = new ParaData(currentPos);
		}
		return s ;
	}
}
