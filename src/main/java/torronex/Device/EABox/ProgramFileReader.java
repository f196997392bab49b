/*
 * Reads a semicolon-separated timer program file into TimerData objects. readFile skips header
 * lines and lines without a separator, and passes each other line to getTimerData. getTimerData
 * splits the line into eleven fields and converts the text fields through getYear, getMonth,
 * getMonthDay, getWeekDay and getOnOff. Those helpers accept prefixes or plain numbers and return
 * -1 when parsing fails. Exceptions are printed and swallowed rather than passed on.
 */
package torronex.Device.EABox;

import torronex.Debug;
import torronex.Tools.MyTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class ProgramFileReader
{

  public ProgramFileReader()
  {
  }

  /**
   * readFile
   *
   * @param file File
   * @return ArrayList<TimerData>
   */
  public static ArrayList<TimerData> readFile(File file)
  {
    ArrayList<TimerData> list = new ArrayList<TimerData>();
    String line = null;
    TimerData t = null;
    try
    {
      BufferedReader f = new BufferedReader(new FileReader(file));
      while ( (line = f.readLine()) != null)
      {
        line = line.trim();
        // indexOf must be greater than 0, so a line that starts with a semicolon is dropped, as
        // well as one that has none.
        if (line.indexOf(";") > 0)
        { // wenn kein ";" drin gleich weg
          // These checks are case-insensitive, and any line that contains monat or wochentag
          // anywhere is skipped as a header.
          if (line.toLowerCase().indexOf("monat") < 0)
          { // Kopfzeile ?
            if (line.toLowerCase().indexOf("wochentag") < 0)
            { // Kopfzeile ?
              t = getTimerData(line);
              if (t != null)
              {
                list.add(t);
              }
            }
          }
        }
      }
      // If reading fails partway, the records collected so far are still returned.
      f.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * 0 Objektnr 1 kanal 2 jahr 3 monat 4 monatstag 5 wochentag 6 startstunde 7
   * startminute 8 endstunde 9 endminute 10 onoff
   */
  public static TimerData getTimerData(String line)
  {
    TimerData ret = null;
    int programNr = 0, channel = 0, year = 0, month = 0, monthDay = 0,
        weekday = 0, startHour = 0, startMin = 0, endHour = 0, endMin = 0,
        onOff = 0;
    try
    {
      MyTokenizer m = new MyTokenizer(line, ";");
      programNr = m.getInt(0);
      channel = m.getInt(1);
      year = getYear(m.get(2));
      month = getMonth(m.get(3));
      monthDay = getMonthDay(m.get(4));
      weekday = getWeekDay(m.get(5));
      startHour = m.getInt(6);
      startMin = m.getInt(7);
      endHour = m.getInt(8);
      endMin = m.getInt(9);
      onOff = getOnOff(m.get(10));
      // Only program number, year and month are checked. A failed year or month makes the result
      // null, while a failed day or weekday stays -1 in the returned TimerData.
      if (programNr >= 0 && year >= 0 && month >= 0)
      {
        ret = new TimerData();
        ret.setProgramNr(programNr);
        ret.setChannel(channel);
        ret.setYear(year);
        ret.setMonth(month);
        ret.setMonthDay(monthDay);
        ret.setWeekday(weekday);
        ret.setStartHour(startHour);
        ret.setStartMin(startMin);
        ret.setEndHour(endHour);
        ret.setEndMin(endMin);
        ret.setOnOff(onOff);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return ret;
  }

  public static int getYear(String text)
  {
    int ret = -1;
    try
    {
      text = text.toLowerCase().trim();
      // Any text starting with j gives 255. Otherwise the field must be a plain number, and an
      // empty or non-numeric field gives -1.
      if (text.startsWith("j"))
      {
        ret = 255;
      }
      else
      { // Jahr angegeben;
        ret = Integer.parseInt(text);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return ret;
  }

  public static int getMonth(String text)
  {
    int ret = -1;
    try
    {
      text = text.toLowerCase().trim();
      // Prefixes map to months 1 to 12: ja gives 1, jun 6 and jul 7, and both mae and the umlaut
      // form give 3. Text that matches no prefix, such as 7, goes to parseInt, so a bare ma or ju
      // gives -1 and the text is logged.
      if (text.startsWith("je"))
      {
        ret = 255;
      }
      else if (text.startsWith("ja"))
      {
        ret = 1;
      }
      else if (text.startsWith("f"))
      {
        ret = 2;
      }
      else if (text.startsWith("mae")||text.startsWith("m\u00e4"))
      {
        ret = 3;
      }
      else if (text.startsWith("ap"))
      {
        ret = 4;
      }
      else if (text.startsWith("mai"))
      {
        ret = 5;
      }
      else if (text.startsWith("jun"))
      {
        ret = 6;
      }
      else if (text.startsWith("jul"))
      {
        ret = 7;
      }
      else if (text.startsWith("au"))
      {
        ret = 8;
      }
      else if (text.startsWith("se"))
      {
        ret = 9;
      }
      else if (text.startsWith("ok"))
      {
        ret = 10;
      }
      else if (text.startsWith("no"))
      {
        ret = 11;
      }
      else if (text.startsWith("de"))
      {
        ret = 12;
      }
      else
      {
        ret = Integer.parseInt(text);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Debug.pe("text:"+text);
    }
    return ret;
  }

  public static int getMonthDay(String text)
  {
    int ret = -1;
    try
    {
      text = text.toLowerCase().trim();
      if (text.startsWith("j"))
      {
        ret = 255;
      }
      else
      { // Monatstag angegeben;
        int p = text.indexOf(",");
        if (p > 0)
        {
          // Only the first of several comma-separated days is kept, so 3,15 gives 3.
          text = text.substring(0, p); // eventuell mehrere Tage angegeben.
        }
        ret = Integer.parseInt(text);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return ret;
  }

  public static int getWeekDay(String text)
  {
    int ret = -1;
    try
    {
      text = text.toLowerCase().trim();
      // The prefixes map sa to 0, so to 1, and mo through fr to 2 through 6. j gives 255, and any
      // other text must be a number.
      if (text.startsWith("j"))
      {
        ret = 255;
      }
      else if (text.startsWith("mo"))
      {
        ret = 2;
      }
      else if (text.startsWith("di"))
      {
        ret = 3;
      }
      else if (text.startsWith("mi"))
      {
        ret = 4;
      }
      else if (text.startsWith("do"))
      {
        ret = 5;
      }
      else if (text.startsWith("fr"))
      {
        ret = 6;
      }
      else if (text.startsWith("sa"))
      {
        ret = 0;
      }
      else if (text.startsWith("so"))
      {
        ret = 1;
      }
      else
      {
        ret = Integer.parseInt(text);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return ret;
  }

  public static int getOnOff(String text)
  {
    int ret = -1;
    try
    {
      text = text.toLowerCase().trim();
      // Only an on or an prefix gives 1, and every other text, even an empty one, gives 0. -1
      // remains only when text is null.
      if (text.startsWith("on") || text.startsWith("an"))
      {
        ret = 1;
      }
      else
      {
        ret = 0;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * main
   *
   * @param args String[]
   */
  public static void main(String[] args)
  {
    // Test entry point: reads a fixed file path, logs the eleven fields of each record in column
    // order, and exits the JVM.
    File file = null;
    Debug.init();
    try
    {
      file = new File("c:\\temp\\xxx.csv");
      ArrayList<TimerData> list = readFile(file);
      for (TimerData d : list)
      {
        Debug.p(d.getProgramNr() + " " + d.getChannel() + " " + d.getYear() +
              " " + d.getMonth() + " " + d.getMonthDay() + " " + d.getWeekday() +
              " " + d.getStartHour() + " " + d.getStartMin() + " " + d.getEndHour() +
              " " + d.getEndMin() + " " + d.getOnOff());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    System.exit(0);

  }

}
