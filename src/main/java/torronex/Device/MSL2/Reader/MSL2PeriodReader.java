/*
 * Reads period data for the range from..till in steps that fall on GMT hours divisible by 3.
 * startReading walks a GMT calendar from the aligned start up to till plus 6 minutes and sends one
 * request per step. deviceReceive passes each valid reply to device.initPeriodData and sets
 * checkSumError on bad ones. That flag steers the retry loop, which resends after a timeout or a
 * checksum failure. The finally block reports CHANGE_LP when rows exist or the last reply arrived,
 * otherwise 9999.
 */
package torronex.Device.MSL2.Reader;

import torronex.DataRow;
import torronex.Debug;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

import java.util.Calendar;

public class MSL2PeriodReader extends MSL2BasicReader 
{
	long from=0;
	long till=0;
	boolean checkSumError = false;
	
	public MSL2PeriodReader(MSL2Device device, long from, long till)
	{
		super(device, "MSLPeriodReader_"+device.getName());
		this.from = from;
		this.till = till;
	}

	@Override
	public void startReading()
	{
		try
		{
			Calendar c = Toolbox.getGMTCalendar();
			c.setTimeInMillis(from);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			// Rounds down to the previous hour divisible by 3, so 14:37 becomes 14:00 and then
			// 12:00.
			c.add(Calendar.HOUR_OF_DAY, -(c.get(Calendar.HOUR_OF_DAY) % 3));
			device.msl2Data().clear();			
			byte[] readSeq = null;
			int count=0;
			int checkSumCount = 0;
			// Extends the end by 360000 ms, that is 6 minutes.
			long myTill=till + 360000;
			checkSumError=false;
			boolean timeOutError = false;
			while( c.getTimeInMillis() < myTill && this.active && !checkSumError)
			{
				// Reset per step, so after the loop received only describes the last request.
				received = false;
				readSeq = getSequence(c.getTimeInMillis());
				checkSumCount = 0;
				count=0;
				do
				{
					try
					{
						timeOutError = false;
						checkSumError = false;
						write("Send readsequence. Wait...(max "+(getEndFinder().getMaxTimeOut()/1000)+"sec ) "+Toolbox.getTimeString( "dd.MM.yyyy HH:mm", c.getTime())+"\r\n");							
						device.send(readSeq, getEndFinder());
						if(!checkSumError)
						{
							// Moves on to the next hour divisible by 3: 12 becomes 15, and 13
							// becomes 15 by adding 3-1=2.
							if(c.get(Calendar.HOUR_OF_DAY)%3 == 0) c.add(Calendar.HOUR_OF_DAY,3);
							else c.add(Calendar.HOUR_OF_DAY, 3-c.get(Calendar.HOUR_OF_DAY)%3);
						}
						sleep(200);
					} catch(TimeOutException t)
					{ 
						timeOutError = true;
						// The second timeout for the same step leaves the do loop.
						if( ++count>1) break;
					}
				}
				while( (timeOutError&& count < 2) || (this.checkSumError && checkSumCount++ < 3));
				
				// A timeout that outlasts its retry ends the outer loop through active. A step
				// whose checksum still fails after its retries, up to four sends, is skipped to
				// the next 3-hour boundary.
				if(timeOutError) active = false;
				if(checkSumError && checkSumCount > 1)
				{
					c.add(Calendar.HOUR_OF_DAY, 3-c.get(Calendar.HOUR_OF_DAY)%3);
				}
				checkSumError = false;
			}
		} catch(Exception e)
		{
			write("Error:"+e.getMessage());
		} finally
		{
			// When rows were stored but the last request got no reply, the result counts as
			// partial and the time of the last stored row is reported.
			if(!received && device.msl2Data().size()>0)
			{
				device.dataChanged(this, MSL2Device.CHANGE_LP);
				DataRow r = device.msl2Data().get(device.msl2Data().size()-1);
				write("OK TILL " +  Toolbox.getTimeString(r.getTime())+"\r\n");
			}
			else
			if(received)
			{
				device.dataChanged(this, MSL2Device.CHANGE_LP);
				write("OK\r\n");
			}
			else
				device.dataChanged(this, 9999);
		}
	}

	@Override
	public void onPortTimeOut()
	{
		device.getPort().setTimeOutListener(null);
		writeError(this, 0, "timeout");
		tryCount++;
		// Uses a limit of 1 on the incremented tryCount; otherwise the reader is stopped.
		if( tryCount < 1)
		{
			try { this.sleep(8000L); } catch(InterruptedException e){}
			this.run();
		}
		else this.stopIt();
	}
	
	public boolean waitFor1(long max)
	{
		boolean ret = true;
		long i=0;
		// Same polling as MSL2ParaReader.waitFor: 200 ms steps, a 6-second pause and false on a
		// checksum error, and false with a timeout error once max is reached.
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
	
	public byte[] getSequence(long from)
	{
		char yearC=0,year=0,month=0,day=0,hour=0,minute=0,dst=0;
		Calendar c = Toolbox.getGMTCalendar();
		
		// Aligns the start down to a 15-minute boundary (900000 ms).
		from -=(from%900000);
		c.setTimeInMillis(from);
		
		day=(char)c.get(Calendar.DAY_OF_MONTH);
		month=(char)(c.get(Calendar.MONTH)+1);
		// Splits the year into century and remainder: 2024 gives yearC 20 and year 24.
		yearC=(char)(c.get(Calendar.YEAR)/100);
		year=(char)(c.get(Calendar.YEAR)-(100*yearC));
		hour=(char)c.get(Calendar.HOUR_OF_DAY);
		minute=(char)c.get(Calendar.MINUTE);
		
		// number of 15-minute parts until the next midnight, at most 12
		c.add(Calendar.DAY_OF_YEAR, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		// The division by 1000 is done on long values, so seconds are whole before conversion to
		// double.
		double delta =(c.getTimeInMillis()-from)/1000; 
		// For example, 22:15 is 6300 s before midnight, which gives 7 parts; 18:00 gives 24, which
		// is capped to 12.
		char parts =(char)(delta/(60.0*15));
		
		if(parts > 12) parts = 12;
		// dst is always sent as 0 here.
		char[] readSequence={'S', device.getDeviceAddressAsChar(), 5, day, month,
			yearC, year, hour, minute, parts, dst};
		MSL2Request para = new MSL2Request(readSequence);
		return para.getData();
	}
	
	@Override
	public void deviceReceive(byte[] data)
	{
		device.getPort().setTimeOutListener(null);
		if(data==null)
			Debug.println("Data null");
		if(data !=null && data.length>5)
		{
			try
			{
				MSL2Para para = new MSL2Para(data, device);
				if( para.checkCRC_FW())
				{	
					int type = para.getByteAsChar(6);
					received=true;
					if(type != 255)
					{
						// Every reply is passed with the reader's whole from/till range, not the
						// current step.
						device.initPeriodData(from,till,para);
						checkSumError = false;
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
					checkSumError = true;
				}
			} catch(Exception ex)
			{
				this.writeError(this, 0, "init failed");
				ex.printStackTrace();
				checkSumError = true;
			}
		}
		else
		{
			this.writeError(this, 0, "CheckSum failed");
			checkSumError = true;
		}
	}

	public int findEnd(byte[] data)
	{
		int length=-1;
		length =getByteAsChar(data, 2) +6;	// length byte at index 2 plus 6 frame bytes
		return length;
	}

	public short getByteAsChar(byte[] data, int start)
	{
		byte[] b = new byte[1];
		System.arraycopy(data, start, b, 0, 1);
		return readShort(b);
	}

	protected short readShort(byte[] buf)
	{
		short i=0;
		// Two bytes are combined high byte first; a single byte gives an unsigned value from 0 to
		// 255.
		if(buf.length > 1)
		{
			i += (0xFF & buf[0]) << 8;
			i += (0xFF & buf[1]) << 0;
		}
		else i = (short)(0xFF & buf[0]);
		return i;
	}
}
