/*
 * Holds one timestamped measurement and can decode it from a packed 6-byte record. The byte
 * constructor extracts the value, clock fields and flags with bit masks and builds an absolute
 * time with calcTime. It marks the record invalid when that time lies more than a year back or
 * more than ten hours ahead. main decodes a sample record to produce debug output.
 */
package torronex.Device.ZEM;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Tools.Toolbox;

import java.util.Calendar;

public class ZEMData
{
	long time = 0;
	double value = 0;
	/**
	 * Set only by the three-argument constructor; the byte decoder keeps the measurement type in
	 * messtyp instead.
	 */
	int type = 0;
	boolean valid=true;

	int messtyp=0;
	boolean ht =false;
	boolean powerfail = false;
	boolean interneRegelung=false;
	
	public ZEMData(long time)
	{
		super();
		this.time = time;
	}

	public ZEMData(long time, double value, int type)
	{
		super();
		this.time = time;
		this.value = value;
		this.type = type;
	}

	/** 
	 * Decodes a 6 byte record: value (16 bit, low/high), seconds (6 bit),
	 * minutes (6 bit), hours (5 bit), day (5 bit), half-day flag,
	 * measurement type (3 bit), power-fail flag, internal-control flag,
	 * month (4 bit).
	 * 
	 * @param buffer
	 */
	public ZEMData(byte[] buffer)
	{
		// A buffer that is null or not exactly 6 bytes long gives an invalid record whose time
		// stays 0.
		if(buffer !=null &&buffer.length == 6)
		{
			value = BitTool.readCharLowHigh(buffer, 0);
			Debug.p("Value: "+value);
			// Bytes are masked with 0xff before shifting so that negative bytes do not
			// sign-extend. In main's sample, the bytes at offsets 2 to 5 are 108, 12, 77 and 88.
			// They decode to sec 44, min 1|48 = 49, h 0|16 = 16, d 38&31 = 6, ht true, messtyp 0,
			// powerfail false, interneRegelung true and month 5.
			int sec = buffer[2]&63;
			Debug.p("Sec:"+sec+" "+BitTool.toBinaryString(buffer[5])+" "+BitTool.toBinaryString((char)sec));
			int min = ((buffer[2]&0xff)>>6)|((buffer[3]&15)<<2);
			Debug.p("Min:"+min+"  "+(buffer[2]>>6)+"  "+((buffer[3]&15)<<2));
			int h = ((buffer[3]&0xff)>>4)|((buffer[4]&1)<<4);
			Debug.p("h:"+h+"  "+(buffer[3]>>4)+"  "+((buffer[4]&1)<<4));
			int d = (buffer[4]>>1)&31;
			Debug.p("d:"+d+"  "+(buffer[4]>>1));
			ht = (buffer[4]&64)>0;
			Debug.p("ht:"+ht);
			messtyp = ((buffer[4]&0xff)>>7)|((buffer[5]&3)<<1);
			Debug.p("messtyp:"+messtyp);
			powerfail = (buffer[5]&4)>0;
			Debug.p("powerfail:"+powerfail);
			interneRegelung = (buffer[5]&8)>0;
			Debug.p("interneRegelung:"+interneRegelung);
			int monat = ((buffer[5]&0xff)>>4);
			Debug.p("monat:"+monat);

			time=calcTime(monat,d,h,min,sec);
			long refTime = System.currentTimeMillis();
			// 365L forces long arithmetic, because 365 days is 31,536,000,000 ms, beyond the int
			// range; the ten-hour bound of 36,000,000 ms fits in an int.
			if(time < refTime - 365L*24*60*60*1000 || time > refTime+10*60*60*1000)
			{
				valid=false;
				System.err.println("ZEMData Time:"+time);
			}
			Debug.p("time:"+Toolbox.getTimeString(time));
		}
		else
			valid=false;
	}
	
	/**
	 * The record carries no year, so the current year is used, or the previous year when the
	 * record's month is later than the current month: a month-12 record read in month 5 lands in
	 * the previous year. The milliseconds are kept from the current clock.
	 */
	private long calcTime(int month, int day, int hour, int min, int sec)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int m = cal.get(Calendar.MONTH)+1;
		if(month>m)
			cal.add(Calendar.YEAR, -1);
		cal.set(Calendar.MONTH, month-1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		cal.set(Calendar.SECOND, sec);
		return cal.getTimeInMillis();
	}

	public long getTime()
	{
		return time;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public double getValue()
	{
		return value;
	}

	public void setValue(double value)
	{
		this.value = value;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}
	
	public static void main(String[] args)
	{
		Debug.init();
		try
		{
			// Offsets 2 to 5 decode to month 5, day 6, 16:49:44.
			byte[] b= {35,0,108,12,77,88};
			new ZEMData(b);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean isValid()
	{
		return valid;
	}
}
