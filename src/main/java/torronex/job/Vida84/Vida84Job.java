/*
 * Reads a load profile from a Vida84 device for a time range and stores its rows in the database.
 * execute registers the job as the device's write, error and change listener, then calls readLP.
 * If no range was given, readLP computes one through initTime, starts the device read and polls
 * until dataChanged reports type 10 or the wait time runs out. save turns the device's rows into a
 * DataPackage. Text from the write and error callbacks builds up in errorLogText, which becomes
 * the JobException message when no profile arrives. reset clears the range and flags so the job
 * can run again.
 */
package torronex.job.Vida84;

import torronex.DataRow;
import torronex.Debug;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;

import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;
import frontoffice.Database.DBException;

import java.io.File;
import java.util.Calendar;

public class Vida84Job extends BasicJob implements WriteListener,ErrorListener,DataChangeListener
{
  DBVida84Device device = null;
  /**
   * Equals about 115.7 days in milliseconds. initTime resumes from the last stored timestamp only
   * when the gap is below this.
   */
  public final static long MAXDIF = 9999999000L;
  long from = 0;
  long till = 0;
  int year  = 0;
  int month = 0;
  String errorLogText = null;
  /**
   * Set only by dataChanged and polled once a second by readLP.
   */
  boolean lpIsReceived = false;
  boolean wasOK = true;

  public Vida84Job(DBVida84Device device)
  {
    super(device);
    this.device = device;
  }

  public Vida84Job(DBVida84Device device,long from,long till)
  {
    super(device);
    this.device = device;
    this.from = from;
    this.till = till;
  }

	public String getJobTypeName()
  {
    return "Vida84Job";
  }

  public void execute() throws Exception
  {
		// to clear the output string once.
		lpIsReceived = false;
    // Must be "" before any callback appends to it, since += on null would put the text "null" in
    // front.
    errorLogText= "";
    device.getVida84Device().setWriteListener(this);
    device.getVida84Device().setErrorListener(this);
    device.getVida84Device().addChangeListener(this);
    try
    {
      errorLogText= "";
      readLP();
    }
    catch (Exception e)
    {
      throw e;
    }
    // Rows are saved only when the profile arrived. Otherwise the collected log text becomes the
    // exception message.
    if(lpIsReceived)
    {
      save();
    }
    else
    {
      throw new JobException(errorLogText);
    }
  }

  public void readLP() throws Exception
  {
    // if job has no time set through the constructor
    if( (from == 0) && (till == 0))
    {
      initTime();
    }
    Debug.p(""+device.getVida84Device().getName()+"> from:"+Toolbox.getTimeString(from)+" till:"+Toolbox.getTimeString(till));
    if(from > 0)
    {
      device.getVida84Device().readLP(from);
    }
    else
    {
      initTime();
      device.getVida84Device().readLP(from);
    }
    int i = 0;
    int waitTime = getWaitTime();
    // At most waitTime one-second sleeps, so a wait time of 300 gives up after about 300 s.
    while(!lpIsReceived && i++ < waitTime)
    {
      Thread.sleep(1000);
    }
    if(  (!lpIsReceived) )
    {
			String n = device.getVida84Device().getName();
			String t = device.getVida84Device().getTelephone();
			throw new JobException("Device: "+n+" Tel.: "+t+" Timeout: "+waitTime);
    }
  }

  /**
   * Allows 100 s when no full range is set, and otherwise 100 s per day-of-year difference, capped
   * at 1000. Day 10 to day 13 gives 300. Day 360 to day 5 wraps to (366-360+5)*100 = 1100, which
   * is capped to 1000. The same day keeps 100.
   */
  public int getWaitTime()
  {
    int ret = 100;
    if(( from > 0) && (till > 0) )
    {
      Calendar cFrom = Calendar.getInstance();
      cFrom.setTimeInMillis(from);
      Calendar cTill = Calendar.getInstance();
      cTill.setTimeInMillis(till);
      int dayFrom = cFrom.get(Calendar.DAY_OF_YEAR);
      int dayTill = cTill.get(Calendar.DAY_OF_YEAR);
      if( dayTill > dayFrom )
      {
        // 100 seconds for each day to read
        ret = (dayTill-dayFrom)*100;
      }
      else
      if( dayTill < dayFrom )
      {
        // 100 seconds for each day to read
        ret = (366-dayFrom + dayTill)*100;
      }
      if( ret > 1000 )
      {
        ret = 1000;
        Debug.p("waittime ret:"+ret);
      }
      if( ret < 100 )
      {
        Debug.p("waittime ret:"+ret);
      }
    }
    return ret;
  }


  public void save() throws Exception
  {
    // Through the override below, "SAVE" is also appended to errorLogText.
    write(this,"SAVE");
    if(device.getVida84Device().vida84Data() == null)
    {
      return;
    }
    if(device.getVida84Device().vida84Data().size() > 0)
    {
			DataPackage dataPackage = DataPackage.create(device.getDBDevice());
			dataPackage.setPeriod(device.getDBDevice().getPeriod());
			DataPackageRow row = null;
			for(DataRow r:device.getVida84Device().vidaData(from,till))
			{
				// One database row per DataRow timestamp, with its values added as doubles in
				// column order.
				row = dataPackage.createRow(r.getTime());
				for(int i=0;i<r.size() ;i++ )
				{
					row.add(r.getDouble(i));
				}
			}
			// Rows stored already (the range starts an hour before the last one) raise UNIQUE after the
			// new rows are stored; they are dropped.
			try { device.getDBDevice().getDBFactory().storeDataPackage(dataPackage); }
			catch (DBException ex) { if (ex.getID() != DBException.UNIQUE) throw ex; }
    }

  }

  public void dataChanged(Object source,int type)
  {
    // 10: all load profile data received
    if(type == 10)
    {
      lpIsReceived = true;
    }
  }

	public File getFile()
	{
		return device.getVida84Device().getRawDataFile();
	}
	/**
	* computes the from/till range to read.
	*/
  public void initTime() throws Exception
  {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(System.currentTimeMillis());

    // Period 1 starts at midnight yesterday, period 2 at midnight two weeks ago and period 3 at
    // midnight on the first of last month. Any other period leaves from unchanged.
    if(job.getPeriod() == 1)
    {
      // one day before
      c.set(Calendar.SECOND,0);
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.HOUR_OF_DAY,0);
      c.add(Calendar.DAY_OF_YEAR,-1);
      from = c.getTimeInMillis();
    }
    else
    if(job.getPeriod() == 2)
    {
      // two weeks before
      c.set(Calendar.SECOND,0);
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.HOUR_OF_DAY,0);
      c.add(Calendar.WEEK_OF_YEAR,-2);
      from = c.getTimeInMillis();
    }
    else
    if(job.getPeriod() == 3)
    {
      // one Month before
      c.set(Calendar.SECOND,0);
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.HOUR_OF_DAY,0);
      // The day is set to the 1st before going back a month, so the start is always the first of
      // the previous month.
      c.set(Calendar.DAY_OF_MONTH,1);
      c.add(Calendar.MONTH,-1);
      from = c.getTimeInMillis();
    }
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.SECOND,0);
		// till becomes minute 45 of the current hour: at 14:20 it is 14:45, which is still ahead
		// of now. Milliseconds are not cleared.
		c.set(Calendar.MINUTE,45);
		till = c.getTimeInMillis();

    // from database get lastTimeStamp
    long deviceLastTime = device.getDBDevice().getLastTimeStamp();
    // DBDevice not initialised
    if(deviceLastTime < 1000000)
    {
      // c still holds the till time here, so from becomes midnight two days before today.
      c.set(Calendar.SECOND,0);
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.HOUR_OF_DAY,0);
      c.add(Calendar.DAY_OF_YEAR,-2);
      from = c.getTimeInMillis();
    }
    else
    if(from-deviceLastTime < MAXDIF)
    {
      // Starts one hour before the hour of the last stored row, so a last row at 10:15 gives a
      // from of 09:00.
      c.setTimeInMillis(deviceLastTime);
      c.set(Calendar.SECOND,0);
      c.set(Calendar.MINUTE,0);
      c.add(Calendar.HOUR_OF_DAY,-1);
      from = c.getTimeInMillis();
    }
  }
  // callback
  public void write(Object source,String text)
  {
    super.write(source,text);
    // Text is appended without any separator.
    errorLogText += text;
  }
  // callback
  public void writeError(Object source,int type,String text)
  {
    super.writeError(source,type,text);
    errorLogText += text;
  }

  public void reset()
  {
    // A cleared range makes the next readLP compute a new one through initTime.
    from = 0;
    till = 0;
    year = 0;
    month = 0;
    errorLogText = null;
    lpIsReceived = false;
		wasOK = true;

  }

  public void removeListener()
  {
    // Only the change listener added in execute is unregistered.
    device.getVida84Device().removeChangeListener(this);
  }

 public long getMaxTime()
  {
    // 30 minutes, which is 1,800,000 ms.
    return 30*60*1000;
  }
 
}
