/*
 * Models one calendar year as twelve MyCalendarMonth objects and computes German public and church
 * holiday dates for it. Movable feasts add a fixed day offset to the Easter Sunday computed in
 * getOsterSonntag. The others are set from fixed month and day values, with Calendar months
 * counted from 0. holidays() builds the named holiday list once and caches it, and checkIsHoliday
 * matches a date against that list by day of year.
 */
package torronex.MyCalendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyCalendarYear  implements Serializable
{
  static final long serialVersionUID = 5935476903576938380L;
  /**
   * Calendar year used for every date the getters build.
   */
  int year = 0;

  ArrayList<MyCalendarMonth> monthList = new ArrayList<MyCalendarMonth>();

  /**
   * Holiday cache; stays null until holidays() first runs.
   */
  ArrayList<MyHoliDay> list = null;

  public MyCalendarYear(int year)
  {
    this.year = year;
    init();
  }
  
  public int getYear()
  {
    return this.year;
  }
  
  private void init()
  {
    // Months are numbered 0 to 11, and each gets this year as its parent.
    for (int i=0;i<12;i++)
    {
      this.monthList.add(new MyCalendarMonth(this,i));
    }
  }

  public ArrayList<MyCalendarMonth> months()
  {
    return this.monthList;
  }

  public String toString()
  {
    return this.year + "";
  }

  /**
   * Liefert den Ostersonntag.
   */
  public Date getOsterSonntag()
  {
    int a = 0;
    int b = 0;
    int c = 0;
	  int d = 0;
	  int e = 0;
    int f = 0;
	
    // a is the year mod 19 and b the century number; for example, 2012 gives a = 17 and b = 20.
    a = year % 19;
    b = year / 100;
    // With integer division, 2012 gives c = 173 / 25 − 2 = 4 and d = 20 − 5 − 2 = 13.
    c = (8 * b + 13) / 25 - 2;
    d = b - year / 400 - 2;
    // For 2012, e = (17 × 19 + 24 % 30) % 30 = 347 % 30 = 17; e always lands between 0 and 29.
    e = (a * 19 + (15 - c + d) % 30) % 30;
	
    // Caps e: 29 always becomes 28, and 28 becomes 27 when a is above 10, so e + f + 22 never
    // exceeds 56, which is 25 April.
    if (e == 28)
    {
      if (a > 10)
        e = 27;
    }
    else if (e == 29)
    {
      e = 28;
    }
    // f lies between 0 and 6; for 2012, f = (13 + 102 + 0 + 12 + 6) % 7 = 133 % 7 = 0.
    f = (d + 6 * e + 2 * (year % 4) + 4 * (year % 7) + 6) % 7;
    
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR, this.year);
    // Month 2 is March; a day above 31 rolls into April because the default Calendar is lenient,
    // so 2012 gives 17 + 0 + 22 = 39 March, which is 8 April.
    ca.set(Calendar.MONTH, 2);
    ca.set(Calendar.DATE, (e + f + 22));
    ca.set(Calendar.HOUR_OF_DAY, 0);
    ca.set(Calendar.MINUTE, 0);
    ca.set(Calendar.SECOND, 0);
    
    return ca.getTime();
  }

  public Date getNeuJahr()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR, this.year);
    ca.set(Calendar.MONTH, 0);
    ca.set(Calendar.DATE, 1);
    ca.set(Calendar.HOUR_OF_DAY, 0);
    ca.set(Calendar.MINUTE, 0);
    ca.set(Calendar.SECOND, 0);
    return ca.getTime();
  }
  
  public Date getErscheinungsfest()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR, this.year);
    ca.set(Calendar.MONTH, 0);
    ca.set(Calendar.DATE, 6);
    ca.set(Calendar.HOUR_OF_DAY, 0);
    ca.set(Calendar.MINUTE, 0);
    ca.set(Calendar.SECOND, 0);
    return ca.getTime();
  }

  public Date getKarfreitag()
  {
    Calendar ca = Calendar.getInstance();
    ca.setTime(this.getOsterSonntag());
    // Two days before Easter Sunday; DAY_OF_YEAR arithmetic carries across month ends.
    ca.add(Calendar.DAY_OF_YEAR, -2);
    return ca.getTime();
  }

  public Date getOsterMontag()
  {
    Calendar ca = Calendar.getInstance();
    ca.setTime(this.getOsterSonntag());
    ca.add(Calendar.DAY_OF_YEAR, 1);
    return ca.getTime();
  }

  public Date getMaifeiertag()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR, this.year);
    ca.set(Calendar.MONTH, 4);
    ca.set(Calendar.DATE, 1);
    ca.set(Calendar.HOUR_OF_DAY, 0);
    ca.set(Calendar.MINUTE, 0);
    ca.set(Calendar.SECOND, 0);
    return ca.getTime();
  }

  public Date getChristiHimmelfahrt()
  {
    Calendar ca = Calendar.getInstance();
    ca.setTime(this.getOsterSonntag());
    // 39 days after Easter Sunday; for 2012, 8 April gives 17 May.
    ca.add(Calendar.DAY_OF_YEAR, 39);
    return ca.getTime();
  }

  public Date getPfingstmontag()
  {
    Calendar ca = Calendar.getInstance();
    ca.setTime(this.getOsterSonntag());
    // 50 days after Easter, one day after Pfingstsonntag's 49; for 2012 this gives 28 May.
    ca.add(Calendar.DAY_OF_YEAR, 50);
    return ca.getTime();
  }

  public Date getPfingstSonntag()
  {
    Calendar ca = Calendar.getInstance();
    ca.setTime(this.getOsterSonntag());
    ca.add(Calendar.DAY_OF_YEAR, 49);
    return ca.getTime();
  }

  public Date getFronleichnam()
  {
    Calendar ca = Calendar.getInstance();
    ca.setTime(this.getOsterSonntag());
    // 60 days after Easter; for 2012 this gives 7 June.
    ca.add(Calendar.DAY_OF_YEAR, 60);
    return ca.getTime();
  }

  public Date getMariaeHimmelfahrt()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR, this.year);
    // Month 7 is August, since Calendar months start at 0.
    ca.set(Calendar.MONTH, 7);
    ca.set(Calendar.DATE, 15);
    ca.set(Calendar.HOUR_OF_DAY, 0);
    ca.set(Calendar.MINUTE, 0);
    ca.set(Calendar.SECOND, 0);
    return ca.getTime();
  }

  public Date getTagDerDeutschenEinheit()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR, this.year);
    // Month 9 is October.
    ca.set(Calendar.MONTH, 9);
    ca.set(Calendar.DATE, 3);
    ca.set(Calendar.HOUR_OF_DAY, 0);
    ca.set(Calendar.MINUTE, 0);
    ca.set(Calendar.SECOND, 0);
    return ca.getTime();
  }

  public Date getReformationstag()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR, this.year);
    ca.set(Calendar.MONTH, 9);
    ca.set(Calendar.DATE, 31);
    ca.set(Calendar.HOUR_OF_DAY, 0);
    ca.set(Calendar.MINUTE, 0);
    ca.set(Calendar.SECOND, 0);
    return ca.getTime();
  }

  public Date getAllerheiligen()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR, this.year);
    ca.set(Calendar.MONTH, 10);
    ca.set(Calendar.DATE, 1);
    ca.set(Calendar.HOUR_OF_DAY, 0);
    ca.set(Calendar.MINUTE, 0);
    ca.set(Calendar.SECOND, 0);
    return ca.getTime();
  }

  public Date getBussBettag()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR, this.year);
    ca.set(Calendar.MONTH, 11);
    ca.set(Calendar.DATE, 24);
    ca.set(Calendar.HOUR_OF_DAY, 0);
    ca.set(Calendar.MINUTE, 0);
    ca.set(Calendar.SECOND, 0);
    // DAY_OF_WEEK 1 is Calendar.SUNDAY. This steps back from 24 December to the Sunday on or
    // before it, then 21 days earlier to the first Advent Sunday, then 11 days earlier to the
    // Wednesday. For 2012: Monday 24 Dec → 23 Dec → 2 Dec → 21 Nov.
    while (ca.get(Calendar.DAY_OF_WEEK) != 1)
    {
      ca.add(Calendar.DAY_OF_YEAR, -1);
    }
    ca.add(Calendar.WEEK_OF_YEAR, -3);
    ca.add(Calendar.DAY_OF_YEAR, -11);
    return ca.getTime();
  }

  public Date getErsterWeihnachtsTag()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR, this.year);
    ca.set(Calendar.MONTH, 11);
    ca.set(Calendar.DATE, 25);
    ca.set(Calendar.HOUR_OF_DAY, 0);
    ca.set(Calendar.MINUTE, 0);
    ca.set(Calendar.SECOND, 0);
    return ca.getTime();
  }

  public Date getZweiterWeihnachtsTag()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR, this.year);
    ca.set(Calendar.MONTH, 11);
    ca.set(Calendar.DATE, 26);
    ca.set(Calendar.HOUR_OF_DAY, 0);
    ca.set(Calendar.MINUTE, 0);
    ca.set(Calendar.SECOND, 0);
    return ca.getTime();
  }

  public ArrayList<MyHoliDay> holidays()
  {
    // Built on the first call and cached; later calls return the same list object, so changes a
    // caller makes to it persist.
    if (this.list == null)
    {
      list = new ArrayList<MyHoliDay>();
      list.add(new MyHoliDay("Neujahr",this.getNeuJahr(),true));
      list.add(new MyHoliDay("Ostersonntag",this.getOsterSonntag(),true));
      list.add(new MyHoliDay("Ostermontag",this.getOsterMontag(),true));
      list.add(new MyHoliDay("Allerheiligen",this.getAllerheiligen(),false));
      list.add(new MyHoliDay("Bu\u00df und Bettag",this.getBussBettag(),false));
      list.add(new MyHoliDay("ChristiHimmelfahrt",this.getChristiHimmelfahrt(),true));
      list.add(new MyHoliDay("Erscheinungsfest",this.getErscheinungsfest(),false));
      list.add(new MyHoliDay("Erster Weihnachtstag",this.getErsterWeihnachtsTag(),true));
      list.add(new MyHoliDay("Zweiter Weihnachtstag",this.getZweiterWeihnachtsTag(),true));
      list.add(new MyHoliDay("Karfreitag",this.getKarfreitag(),true));
      list.add(new MyHoliDay("Maifeiertag",this.getMaifeiertag(),true));
      list.add(new MyHoliDay("Mari\u00e4 Himmelfahrt",this.getMariaeHimmelfahrt(),false));
      list.add(new MyHoliDay("Pfingstsonntag",this.getPfingstSonntag(),true));
      list.add(new MyHoliDay("Pfingstmontag",this.getPfingstmontag(),true));
      list.add(new MyHoliDay("Tag der deutschen Einheit",this.getTagDerDeutschenEinheit(),true));
      list.add(new MyHoliDay("Reformationstag",this.getReformationstag(),false));
    }
    return list;
  }

  public MyHoliDay checkIsHoliday(Date time)
  {
    MyHoliDay ret = null;
    Calendar c = Calendar.getInstance();
    c.setTime(time);
    // Only the day number of time within its own year is compared with each holiday's
    // getDayInYear; the year of time is not checked.
    int day = c.get(Calendar.DAY_OF_YEAR);
    for(MyHoliDay m:this.holidays())
    {
      // When two holidays share a day, the first in list order wins; null is returned when none
      // matches.
      if (m.getDayInYear() == day)
      {
        ret = m;
        break;
      }
    }
    return ret;
  }
  
  public static void main(String[] args)
  {
    try
    {
      // Prints every day of every month of 2012, then ends the JVM.
      MyCalendarYear y = new MyCalendarYear(2012);
      for (MyCalendarMonth m:y.months())
      {
        System.out.println("Monat: " + m.toString());
        for(MyCalendarDay d:m.days())
        {
          System.out.println(" Tag: " + d.getName() + " " + d.getDay());
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    System.exit(0);
  }

}
