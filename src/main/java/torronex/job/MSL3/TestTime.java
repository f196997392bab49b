/*
 * Decides whether a device clock must be set, compared with a reference time, and how. checkTime
 * returns true only when a correction is due, and on that path stores the target time in the
 * static field time. The result depends on how far apart the two times are and on which quarter
 * hour each falls in. main sweeps the device time past a fixed reference and prints each decision.
 */
package torronex.job.MSL3;

import torronex.Debug;
import torronex.Tools.Toolbox;

import java.util.Calendar;

public class TestTime
{
	/**
	 * Holds the last chosen target time in milliseconds; it is written only when checkTime returns
	 * true and is never reset otherwise.
	 */
	static long time = 0;
	/**
	 * Works on a copy of cDeviceP, so the minute rounding below never changes the caller's
	 * calendar.
	 */
	public static  boolean checkTime(Calendar cDeviceP,Calendar cCurrent)
	{
		boolean ret = false;

		Calendar cDevice = Calendar.getInstance();
		cDevice.setTime(cDeviceP.getTime());
		
		int minuteDevice = cDevice.get(Calendar.MINUTE);
		int minuteCurrent = cCurrent.get(Calendar.MINUTE);
		
		long timeDif = cDevice.getTimeInMillis()-cCurrent.getTimeInMillis();
		long timeDifAbs = timeDif;
		if (timeDif <0)
		{
			timeDifAbs=-timeDif;
		}
		// Differences under 5 s need no action. Under 1 minute, the device is set to the current
		// time only when both times lie in the same quarter hour. Under 15 minutes, it is nudged
		// 59 s toward the current time.
		if (timeDifAbs<5000)
		{//<5 Sekunden: nichts zu tun
			ret = false;
		}
		else if (timeDifAbs<(60*1000)) //<1min: Verschiebung der Sekunden nötig
		{
			
			// In the first quarter the current minute must be above 0, e.g. device 10:07:30
			// against current 10:07:00 gives 30 s in the same quarter, so time becomes 10:07:00.
			if ((minuteDevice>=0)&&(minuteDevice<15))
			{
				if ((minuteCurrent>0)&&(minuteCurrent<15))
				{
					ret =true;
				}
			}
			else if ((minuteDevice>=15)&&(minuteDevice<30))
			{

				if ((minuteCurrent>=15)&&(minuteCurrent<30))
				{
					ret =true;
				}
			}
			else if ((minuteDevice>=30)&&(minuteDevice<45))
			{
				if ((minuteCurrent>=30)&&(minuteCurrent<45))
				{
					ret =true;
				}
			}
			else if (minuteDevice>=45)
			{
				if (minuteCurrent>=45)
				{
					ret =true;
				}
			}
			if (ret)
			{
				time = cCurrent.getTimeInMillis();
			}
		}
		else if (timeDifAbs<(60*15*1000)) //<15min: nachregeln
		{
			
			// Strict bounds here exclude minutes 0, 15, 30 and 45. For example, device 10:20:00
			// against current 10:25:00 gives 300 s in one quarter, so time becomes 10:20:59.
			if ((minuteDevice>0)&&(minuteDevice<15))
			{
				if ((minuteCurrent>0)&&(minuteCurrent<15))
				{
					ret =true;
				}
			}
			else if ((minuteDevice>15)&&(minuteDevice<30))
			{

				if ((minuteCurrent>15)&&(minuteCurrent<30))
				{
					ret =true;
				}
			}
			else if ((minuteDevice>30)&&(minuteDevice<45))
			{
				if ((minuteCurrent>30)&&(minuteCurrent<45))
				{
					ret =true;
				}
			}
			else if (minuteDevice>45)
			{
				if (minuteCurrent>45)
				{
					ret =true;
				}
			}
			if (ret)
			{
				if (cDevice.getTimeInMillis()<cCurrent.getTimeInMillis())
				{
					time = cDevice.getTimeInMillis()+(59*1000);
				}
				else
				{
					time = cDevice.getTimeInMillis()-(59*1000);
				}
			}
		}
		else
		{

			// From 15 minutes on, a device that is ahead is set to the first minute of its
			// quarter, and one that is behind to the last, keeping the seconds. For example,
			// 10:37:12 becomes 10:30:12 or 10:44:12; this band always returns true.
			if (timeDif>0)
			{
				if (minuteDevice>=45)
				{
					cDevice.set(Calendar.MINUTE, 45);
				}
				else if (minuteDevice>=30)
				{
					cDevice.set(Calendar.MINUTE, 30);
				}
				else if (minuteDevice>=15)
				{
					cDevice.set(Calendar.MINUTE, 15);
				}
				else
				{
					cDevice.set(Calendar.MINUTE, 0);
				}
				time = cDevice.getTimeInMillis();
			}
			else
			{
				if (minuteDevice>=45)
				{
					cDevice.set(Calendar.MINUTE, 59);
				}
				else if (minuteDevice>=30)
				{
					cDevice.set(Calendar.MINUTE, 44);
				}
				else if (minuteDevice>=15)
				{
					cDevice.set(Calendar.MINUTE, 29);
				}
				else
				{
					cDevice.set(Calendar.MINUTE, 14);					
				}
				time = cDevice.getTimeInMillis();
				Debug.p("SetTime:"+getT(cDevice.getTimeInMillis()));
			}
			ret = true;
		}
		return ret;
	}
	public static String getT(long t)
	{
		return Toolbox.getTimeString("HH:mm:ss", t);
	}
	/**
	 * Fixes the current time at 00:16:00 today, then moves the device ahead by 10 s for 60 steps,
	 * up to 10 minutes. From 5 minutes ahead the 15-minute band applies, e.g. 00:21:00 gives
	 * 00:20:01.
	 */
	public static void main(String[] args)
	{
		Debug.init();
		Calendar cCurrent = Calendar.getInstance();
		cCurrent.set(Calendar.HOUR_OF_DAY, 00);
		cCurrent.set(Calendar.MINUTE, 16);
		cCurrent.set(Calendar.SECOND, 0);
		Calendar cDevice = Calendar.getInstance();
		cDevice.setTime(cCurrent.getTime());
		boolean ret = false; 
		for (int i=0 ;i<60;i++)
		{
			cDevice.add(Calendar.SECOND, 10);
			ret = checkTime(cDevice,cCurrent);
			if (ret)
			{
				Debug.println("CheckTime>"+ret+" "+" Device:"+getT(cDevice.getTimeInMillis())+" Gesetzt:"+getT(time)+" Akt.:"+getT(cCurrent.getTimeInMillis()));
			}
			else
				Debug.println("CheckTime>"+ret+" "+" Device:"+getT(cDevice.getTimeInMillis())+" Akt.:"+getT(cCurrent.getTimeInMillis()));
		}
	}
}
