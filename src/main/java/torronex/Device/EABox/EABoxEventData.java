/*
 * Decodes one stored event record of the box: bytes 0 to 4 give a minute-exact timestamp in a
 * fixed GMT+01:00 zone, and byte 5 holds the on/off states of eight relays. The byte constructor
 * copies its input and calls init, which runs initDate before it fills relais. isOK checks the
 * decoded year. equals compares timestamps only, so two records from the same minute are equal
 * even when their relay states differ.
 */
package torronex.Device.EABox;

import torronex.Device.Common.BitTool;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class EABoxEventData
{
  long time = 0;
  boolean[] relais = new boolean[8];
  byte data[] = null;
  static long basicTime = 0;

  public EABoxEventData()
  {
  }

  public EABoxEventData(byte[] d)
  {
    data = new byte[d.length];
    System.arraycopy(d, 0, data, 0, d.length);
    init();
  }

  public void init()
  {
    initDate();
    for (int i = 0; i < relais.length; i++)
    {
      relais[i] = false;
    }
    byte b = data[5];
    // Bit i of byte 5 maps to relais[i], so 0x05 turns on relays 0 and 2. Bit 7 works too, because
    // a negative byte masked with 128 still gives 128.
    for (int i = 0; i < 8; i++)
    {
      if ( (b & (1 << i)) > 0)
      {
        relais[i] = true;
      }
      else
      {
        relais[i] = false;
      }
    }
  }

  public void initDate()
  {
    int y = BitTool.uInt(data[0]);
    int m = BitTool.uInt(data[1]) - 1;
    int day = BitTool.uInt(data[2]);
    int h = BitTool.uInt(data[3]);
    int min = BitTool.uInt(data[4]);
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"),
                                      Locale.GERMANY);
    // The year byte counts from 2000 and the month byte is 1-based. The lenient Calendar turns a
    // month byte of 0 into December of the year before.
    c.set(Calendar.YEAR, 2000 + y);
    c.set(Calendar.MONTH, m);
    c.set(Calendar.DAY_OF_MONTH, day);
    c.set(Calendar.HOUR_OF_DAY, h);
    c.set(Calendar.MINUTE, min);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    time = c.getTimeInMillis();
  }

  /**
   * getTime
   *
   * @return long
   */
  public long getTime()
  {
    return time;
  }

  public int getTimeInt()
  {
    return (int) (time / 1000);
  }

  public boolean getRelais(int i)
  {
    return relais[i];
  }

  public boolean isOK()
  {
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"),
                                      Locale.GERMANY);
    c.setTimeInMillis(getTime());
    int y = c.get(Calendar.YEAR);
    // Both bounds are exclusive, so a year byte of 0, which gives 2000, fails.
    if (y > 2000 && y < 2100)
    {
      return true;
    }
    return false;
  }

  public boolean equals(Object object)
  {
    if (! (object instanceof EABoxEventData))
    {
      return false;
    }
    EABoxEventData other = (EABoxEventData) object;
    if (other.getTime() == getTime())
    {
      return true;
    }
    return false;
  }

}
