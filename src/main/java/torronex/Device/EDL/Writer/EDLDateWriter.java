/*
 * Sets the clock of an EDL device from device.getTime(). getSequence reads that time in a GMT
 * calendar and splits it into single-byte fields: day, month, century, year, hour, minute, second
 * and a weekday byte. deviceReceive reports change code 11 when the first reply byte is WRITE_OK.
 */
package torronex.Device.EDL.Writer;

import torronex.Device.EDL.EDLDevice;
import torronex.Device.EDL.EDLRequest;
import torronex.Tools.Toolbox;

import java.util.Calendar;

public class EDLDateWriter extends EDLBasicWriter
{
  /**
   * EDLDateWriter constructor
   * 
   * @param device
   */
  public EDLDateWriter(EDLDevice device)
  {
    super(device, "EDLDateWriter_" + device.getName());
  }

  @Override
  public byte[] getSequence()
  {
    char yearC = 0;
    char year = 0;
    char month = 0;
    char day = 0;
    char hour = 0;
    char minute = 0;
    char second = 0;
    char dst = 0;
    Calendar c = null;

    c = Toolbox.getGMTCalendar();

    c.setTimeInMillis(device.getTime());

    // The weekday takes the top three bits of the byte, so Monday (Calendar value 2) gives 2 << 5
    // = 64 and Friday gives 6 << 5 = 192.
    dst = (char) (getWeekDay(c) << 5); // Wochentag
    day = (char) c.get(Calendar.DATE); // Tag
    month = (char) (c.get(Calendar.MONTH) + 1); // Monat
    // The year goes out as two bytes: 1987 gives century 19 and year 1987 - 1900 = 87.
    yearC = (char) (c.get(Calendar.YEAR) / 100); // Jahrhundert
    year = (char) (c.get(Calendar.YEAR) - yearC * 100); // Jahr
    hour = (char) c.get(Calendar.HOUR_OF_DAY); // Stunde
    minute = (char) c.get(Calendar.MINUTE); // Minute
    second = (char) c.get(Calendar.SECOND); // Sekunde

    char writeSequence[] =
    { 'S', deviceAddress, 2, day, month, yearC, year, hour, minute,
        second, dst };
    EDLRequest para = new EDLRequest(writeSequence);
    return para.getData();

  }

  /**
   * Wochentag aus Calendar.DAY_OF_WEEK, Samstag wird auf 0 abgebildet
   * 
   * @param c
   * @return Tag der Woche 0=Samstag, 1=Sonntag, 2=Montag etc.
   */
  public int getWeekDay(Calendar c)
  {
    // Calendar numbers Sunday 1 through Saturday 7, so only Saturday is changed, to 0. The result
    // therefore stays within 0 to 6 and fits the three bits used by the shift above.
    int day = c.get(Calendar.DAY_OF_WEEK);
    if (day == 7)
    {
      day = 0;
    }
    return day;
  }

  @Override
  public void deviceReceive(byte[] data)
  {
    if (data != null && data.length > 0)
    {
      try
      {
        if (uInt(data[0]) == EDLBasicWriter.WRITE_OK)
        {
          received = true;
          device.dataChanged(this, 11);
          write("OK\r\n");
        }
        else
        {
          writeError(this, 0, "set time failed");
        }
      }
      catch (Exception ex)
      {
        writeError(this, 0, "set time failed");
        ex.printStackTrace();
      }
    }
    else
    {
      writeError(this, 0, "set time failed");
    }
    stopIt();
  }
}
