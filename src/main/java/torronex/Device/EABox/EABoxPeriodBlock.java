/*
 * Decodes a block of period records read from the box. A seven-byte header gives a count and the
 * block's start time in a fixed GMT+01:00 zone, and 17-byte records follow that become EABoxData
 * entries. The constructor copies the input and runs initDate before initData, because initData
 * stamps each record from time. Records whose isOK fails are left out of the list that eaBoxData
 * returns.
 */
package torronex.Device.EABox;

import torronex.Device.Common.BitTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EABoxPeriodBlock
{

  byte[] data = null;
  long time = 0;
  int periodCount = 0;
  ArrayList<EABoxData> eaBoxData = null;

  public EABoxPeriodBlock(byte[] d)
  {
    data = new byte[d.length];
    System.arraycopy(d, 0, data, 0, d.length);
    // Taken as a signed byte without BitTool.uInt, and not used when splitting the records.
    periodCount = data[0];
    initDate();
    initData();
  }

  public Date getDate()
  {
    return new Date(time);
  }

  public long getTime()
  {
    return time;
  }

  public int getTimeInt()
  {
    return (int) (time / 1000);
  }

  public void initDate()
  {
    int d = BitTool.uInt(data[1]);
    int m = BitTool.uInt(data[2]) - 1;
    int y = BitTool.uInt(data[3]);
    int yy = BitTool.uInt(data[4]);
    int h = BitTool.uInt(data[5]);
    int min = BitTool.uInt(data[6]);
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"),
                                      Locale.GERMANY);
    // Byte 3 gives the hundreds of the year and byte 4 the rest, so 20 and 5 give 2005.
    c.set(Calendar.YEAR, yy + y * 100);
    c.set(Calendar.MONTH, m);
    c.set(Calendar.DAY_OF_MONTH, d);
    c.set(Calendar.HOUR_OF_DAY, h);
    c.set(Calendar.MINUTE, min);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    time = c.getTimeInMillis();
  }

  public void initData()
  {
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"),
                                      Locale.GERMANY);
    c.setTimeInMillis(time);
    eaBoxData = new ArrayList<EABoxData>();
    EABoxData d = null;
    byte[] b = new byte[17];
    // Only whole records are read. A 41-byte block gives max 24, so records start at 7 and 24, and
    // a block shorter than 24 bytes yields none.
    int max = data.length - 17;
    // one 17-byte record per 15-minute period
    for (int i = 7; i <= max; i += 17)
    {
      try
      {
        System.arraycopy(data, i, b, 0, 17);
      }
      catch (Exception e)
      {
        System.err.println("i=:" + i + " d:" + data.length);
        BitTool.show(data);
        e.printStackTrace();
        System.exit(0);
      }
      d = new EABoxData(c.getTimeInMillis(), b, false);
      if(d.isOK()) eaBoxData.add(d);
      // The clock advances even for rejected records, so each kept record carries the time of its
      // own slot.
      c.add(Calendar.MINUTE, 15);
    }
  }

  public ArrayList<EABoxData> eaBoxData()
  {
    return eaBoxData;
  }

}
