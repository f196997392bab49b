/*
 * Reads periodic readings from an MSL device over a span of time, one request per three-hour
 * block. startReading aligns the start to a GMT hour divisible by three and builds each request
 * with getSequence(long). It sends the request and lets isOK decide whether to repeat the block.
 * deviceReceive parses each reply, hands it to the device and sets the received and checkSumError
 * flags that the loop reads. findEnd tells the port how long a reply frame is, using its length
 * byte.
 */
package torronex.Device.MSL.Reader;

import torronex.DataRow;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

import java.util.Calendar;

public class MSLPeriodReader extends MSLBasicReader
{
	long from = 0;
	long till = 0;
	/**
	 * Set by deviceReceive when a reply is too short or cannot be parsed; reset before every
	 * request.
	 */
	boolean checkSumError = false;
	public MSLPeriodReader(MSLDevice device,long from,long till)
	{
		super(device,"MSLPeriodReader_"+device.getName());
		this.from = from;
		this.till = till;
	}
	public void startReading()
	{
		Calendar c = null;
		DataRow r;
		try{
			c = Toolbox.getGMTCalendar();
			c.setTimeInMillis(from);
			c.set(Calendar.SECOND,0);
			c.set(Calendar.MINUTE,0);
			// Moves back to the previous hour divisible by three, e.g. 14:37 GMT becomes 14:00 and
			// then 12:00.
			c.add(Calendar.HOUR_OF_DAY,-(c.get(Calendar.HOUR_OF_DAY) % 3));
			device.mslData().clear();
			byte[] readSeq = null;
			int count = 0;
			// Runs up to six minutes past till so that a block starting just after till is still
			// requested.
			long myTill = till+360000;
			while(c.getTimeInMillis()<=myTill && active)
			{
				// Reset for each block, so isOK and the finally block only see the outcome of the
				// latest request.
				received = false;
				write("Send readsequence. Wait...(max "+getEndFinder().getMaxTimeOut()/1000+"sec ) "+Toolbox.getTimeString("dd.MM.yyyy HH:mm",c.getTime())+"\r\n");
				checkSumError = false;
				readSeq = getSequence(c.getTimeInMillis());
				// A timeout is only logged; received stays false, so isOK fails and the block is
				// repeated.
				try{
					device.send(readSeq,getEndFinder());
				}catch(TimeOutException e)
				{
					System.err.println("Device:"+device.getName()+" Port:"+device.getPort().getName());
					e.printStackTrace();
				}
				// A failed block is requested again up to three times at the same time; after the
				// third failure the loop moves on to the next block and count starts again at
				// zero.
				if(!isOK() && count < 3)
				{
					count++;
					sleep(200);
					continue;
				}
				count = 0;
				// Steps to the next hour divisible by three, e.g. 12:00 goes to 15:00 and 13:00
				// goes to 15:00.
				if(c.get(Calendar.HOUR_OF_DAY)%3==0)
				{
					c.add(Calendar.HOUR_OF_DAY,3);
				}
				else
				{
					c.add(Calendar.HOUR_OF_DAY,3-c.get(Calendar.HOUR_OF_DAY)%3);
				}
				sleep(200);
			}
		}catch(Exception e)
		{
			write("Error:"+e.getMessage());
		}finally
		{
			// received only reflects the last request, so data gathered earlier is still reported
			// with the time of its last row when the final request failed; 9999 is signalled when
			// nothing was read at all.
			if(!received && device.mslData().size()>0)
			{
				device.dataChanged(this, MSLDevice.CHANGE_LP);
				r = device.mslData().get(device.mslData().size()-1);
				write("OK TILL "+Toolbox.getTimeString(r.getTime())+"\r\n");
			}
			else if(received)
			{
				device.dataChanged(this, MSLDevice.CHANGE_LP);
				write("READY\r\n");
			}
			else
			{
				device.dataChanged(this,9999);
			}
		}
	}
	public boolean isOK()
	{
		boolean ret = true;
		// A failed request costs six seconds of waiting before the caller moves on.
		if(checkSumError || !received)
		{
			try{
				Thread.sleep(3000);
				Thread.sleep(3000);
			}catch(InterruptedException e)
			{
			}
			ret = false;
		}
		return ret;
	}
	// Anfrage erfolgt zeitabhängig über getSequence(long)
	public byte[] getSequence()
	{
		return null;
	}
	public byte[] getSequence(long from)
	{
		char yearC=0,year=0,month=0,day=0,hour=0,minute=0,dst=0;
		Calendar c = null;
		c = Toolbox.getGMTCalendar();

		from = from - from % 900000; //auf Viertelstunde runden
		c.setTimeInMillis(from);
		day =(char) c.get(Calendar.DAY_OF_MONTH);
		month = (char)(c.get(Calendar.MONTH)+1);
		yearC = (char)(c.get(Calendar.YEAR)/100);
		year = (char)(c.get(Calendar.YEAR)-100*yearC);
		hour = (char)c.get(Calendar.HOUR_OF_DAY);
		minute = (char)c.get(Calendar.MINUTE);
		c.add(Calendar.DAY_OF_YEAR,1);
		c.set(Calendar.HOUR_OF_DAY,0);
		c.set(Calendar.MINUTE,0);
		// Counts the quarter hours up to the next midnight: 22:00 leaves 7200 s, giving 8 parts,
		// while 12:00 would give 48 and is capped at 12, which is one three-hour block.
		double delta=(c.getTimeInMillis()-from)/1000;
		char parts = (char) (delta/900.0);
		if(parts>12)
			parts = 12;
		// dst stays 0; the year is sent as the century and the year within the century.
		char[] readSequence = { 'S', device.getDeviceAddressAsChar(),
								(char)0x05, // command für periodische Daten
								day, month, yearC, year,
								hour,
								minute,
								parts,
								dst};
		MSLRequest para = new MSLRequest(readSequence);
		return para.getData();
	}
	/**
	 * A checksum or device error leaves received false, so isOK fails and the block is repeated.
	 * The device data is always initialised with the reader's whole from/till span, not the single
	 * block.
	 */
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
				}
				else if(para.isError())
				{
					writeError(this,0,para.getErrorText());
				}
				else
				{
					received = true;
					device.initPeriodData(from,till,para);
					write("OK\r\n");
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
			writeError(this,0,"CheckSum failed");
			checkSumError = true;
		}
	}
	public int findEnd(byte[] data)
	{
		int length = -1;
		// The byte at index 2 is read as unsigned and 6 is added to get the total frame length,
		// e.g. 0x0A gives 16.
		length = getByteAsChar(data,2)+6;
		return length;
	}
	public short getByteAsChar(byte[] data,int start)
	{
		byte[] b = new byte[1];
		System.arraycopy(data,start,b,0,1);
		return readShort(b);
	}
	/**
	 * A single byte gives its unsigned value 0..255; two bytes are combined big-endian.
	 */
	protected short readShort(byte[] buf)
	{
		short i=0;
		if(buf.length>1)
		{
		  i += (0xFF & buf[0]) << 8;
			i += (0xFF & buf[1]) <<0;
		}
		else
		{
			i = (short)(0xFF & buf[0]);
		}
		return i;
	}
}
