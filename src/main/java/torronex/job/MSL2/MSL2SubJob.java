/*
 * Collects a status snapshot from an MSL2 device and saves it as a device state record, correcting
 * the device clock when needed. run starts a version read. Each reader reports back through
 * dataChanged with a type code, which keeps the value and schedules the next read through later,
 * in the order version, identifier, first period, last period, time. After the time read,
 * checkTime may compute a corrected time, and writeDeviceTime pushes it while blocking for about
 * ten seconds at most. store saves the collected fields, and finish detaches the listener and
 * tells the parent job the sub-job is done.
 */
package torronex.job.MSL2;

import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.Reader.MSL2DateReader;
import torronex.Device.MSL2.Reader.MSL2FirstPeriodReader;
import torronex.Device.MSL2.Reader.MSL2IdentifierReader;
import torronex.Device.MSL2.Reader.MSL2LastPeriodReader;
import torronex.Device.MSL2.Reader.MSL2VersionNrReader;
import torronex.Device.MSL2.Writer.MSL2DateWriter;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceState;

import java.util.Calendar;

public class MSL2SubJob extends Thread implements WriteListener, ErrorListener, DataChangeListener
{
  MSL2Job msl2Job=null;
  MSL2Device msl2Device=null;
  Device device=null;
  /**
   * Values gathered by the read chain; a read that never reports leaves its field null or 0, and
   * store saves it that way.
   */
  private String serialNr=null;
  private String versionNr=null;
  private long deviceTime=0;
  private long firstPeriod=0;
  private long lastPeriod=0;
  /**
   * Set by readTime when the time read starts; checkTime only corrects the clock when the answer
   * came within 15,000 ms of this.
   */
  private long timeStart=0;  
  /**
   * Registers as change listener on the job's device, so reader results for that device arrive in
   * dataChanged until finish removes it.
   */
  public MSL2SubJob(MSL2Job msl2Job)
  {
    this.msl2Job=msl2Job;
    device=msl2Job.getDBDevice().getDBDevice();
    msl2Device=msl2Job.getMSL2Device();
    msl2Device.addChangeListener(this);
  
  }
    
  /**
   * Only starts the first read; the thread then ends, and the rest of the chain runs on reader
   * callbacks and on the threads that later starts.
   */
  public void run()
  {
    readVersion();
  }
  
  /**
   * Ends the chain: detaching stops further dataChanged calls from this device, and subJobReady
   * notifies the parent job.
   */
  public void finish()
  {
    msl2Device.removeChangeListener(this);
    msl2Job.subJobReady();    
  }
  
  public void printTime()
  {
      
  }
  
  public void printVersion()
  {
      
  }
  public void printPeriod()
  {
      
  }
  public void printSerial()
  {
      
  }
  
  public void printMeterCount()
  {
      
  }
  
  /**
   * Starts the next read on a new thread after 500 ms, so the reader that reported has ended
   * before the next one starts and stops it (as EBoxStatePanel does).
   */
  void later(final Runnable read)
  {
    new Thread("MSL2SubJob_next")
    {
      public void run()
      {
        // An interrupt only cuts the wait short; the read still runs.
        try{sleep(500);}catch(InterruptedException e){e.printStackTrace();}
        read.run();
      }
    }.start();
  }

  public void readTime()
  {
    // Recorded before the reader starts so checkTime can measure how long the answer took.
    timeStart=System.currentTimeMillis();
    MSL2DateReader reader = new MSL2DateReader(msl2Device);
    BasicReader.startReader(this,this,reader);
  }
  
  public void readVersion()
  {
   MSL2VersionNrReader reader=new MSL2VersionNrReader(msl2Device);
   BasicReader.startReader(this,this,reader);
  }
  
  public void readSerialNr()
  {
   MSL2IdentifierReader reader=new MSL2IdentifierReader(msl2Device);
   BasicReader.startReader(this,this,reader);
  }
  
  public void readFirstPeriod()
  {
   MSL2FirstPeriodReader reader=new MSL2FirstPeriodReader(msl2Device);
   BasicReader.startReader(this,this,reader);
  }
  
  public void readLastPeriod()
  {
   MSL2LastPeriodReader reader=new MSL2LastPeriodReader(msl2Device);
   BasicReader.startReader(this,this,reader);
  }
  
  /**
   * The type code names which reader result arrived. Type 43 stores and finishes. Any code not
   * handled writes Error and finishes without storing.
   */
  @Override
  public void dataChanged(Object source, int type)
  {
    // Read chain: version -> serial -> first period -> last period -> time
    if(type == 43) 
    {
     store();
     finish();
    }
    else if(type == 11) // device time read
    {
      deviceTime=msl2Device.getTime();  
      printTime();
      // The clock is checked at most once an hour: only when syncing is enabled and the last sync
      // is more than 3,600,000 ms old; otherwise the snapshot is saved and the chain ends right
      // away.
      if(msl2Device.isSyncTime() && msl2Device.getDBDevice().getLastSync() < System.currentTimeMillis()-(60*60*1000))
      {                                       
          boolean w=false;
          try
          {
              w=checkTime();  
              // The sync stamp is updated even when no correction was written, so the next check
              // waits another hour.
              msl2Device.getDBDevice().setLastSync(System.currentTimeMillis());
              msl2Device.getDBDevice().store();
              // When a correction was written, this branch neither stores nor finishes; the type
              // 43 branch is the other path that does both.
              if(!w)
              {
               store();
               finish();  
              }
          }
          catch(Exception e)
         {
          e.printStackTrace();   
          // w is still false if checkTime itself threw, so the snapshot is saved; if the failure
          // came after a write started, store and finish are skipped here.
          if(!w)
          {
           store();
           finish();
          }
         }
      }
      else
      {
       store();  
       finish();  
      }
    }
    else if(type == 15) // version number read
    {
      // Appending "" turns the version value into its text form for the state record.
      versionNr=msl2Device.getVersionNr()+"";  
      printVersion();
      later(this::readSerialNr);
    }
    else if(type == 22) // identifier read
    {
      serialNr=msl2Device.getIdentifier();  
      printSerial();
      later(this::readFirstPeriod);
    }
    else if(type == 12) // first period read
    {
      firstPeriod=msl2Device.getFirstPeriod();  
      later(this::readLastPeriod);
    }
    else if(type == 13) // last period read
    {
      lastPeriod=msl2Device.getLastPeriod();  
      printPeriod();
      later(this::readTime);
    }
    else   
    {
      write(this,"Error");
      finish();      
    }
  }
  
  
  /**
   * Returns true only if a corrected time was computed and writeDeviceTime ran. A reply that took
   * 15,000 ms or more returns false without touching the device, e.g. dif 16,000.
   */
  public boolean checkTime()
  {
      boolean ret=false;
      long timeReady=System.currentTimeMillis();
      long dif=timeReady-timeStart;
      Debug.println(" checkTime dif:"+dif);
      if(dif<15000)
      {
       Calendar cd = Calendar.getInstance();
       cd.setTimeInMillis(msl2Device.getTime()); 
       long old=msl2Device.getTime();
       Calendar cs = Calendar.getInstance();
       cs.setTimeInMillis(System.currentTimeMillis()); 
       Debug.println(dif+" time: old:"+Toolbox.getTimeString(old) +" akt:"+Toolbox.getTimeString(System.currentTimeMillis()));  
       // Only correct when both clocks show a plausible date
       if(msl2Device.getTime() > 1239189225475l && System.currentTimeMillis() > 1239189225475l && checkTime(cd,cs))
       {   
        // checkTime(cd,cs) has already set the new time on the device object, so getTime here
        // gives the value about to be written.
        Debug.println("set time: old:"+Toolbox.getTimeString(old) +"->"+Toolbox.getTimeString(msl2Device.getTime()));  
        writeDeviceTime();   
        ret=true;
       }
      }
      return ret;
  }
  
  /**
   * Blocks the calling thread while the writer runs. It polls isReady up to 20 times with 500 ms
   * sleeps, about 10 s in all, then calls stopIt whether or not the write finished.
   */
  public void writeDeviceTime()
  {
    MSL2DateWriter mslDateWriter=new MSL2DateWriter(msl2Device);
    BasicReader.startReader(this,this,mslDateWriter);
    int count=0;
    while(count++<20&& !mslDateWriter.isReady()) 
    {
        try
        {
            Thread.currentThread().sleep(500);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    mslDateWriter.stopIt();  
  }
  
  /**
   * Derives the correction from timeDif, the device time minus the current time, and sets the new
   * time on msl2Device only when it returns true. Under 5 s nothing changes. Each correction keeps
   * the device in the hour and quarter hour it already shows.
   */
  public boolean checkTime(Calendar cDevice, Calendar cCurrent)
  {
    boolean ret=false;
    int minuteDevice=cDevice.get(Calendar.MINUTE);
    int minuteCurrent=cCurrent.get(Calendar.MINUTE);
    long timeDif=cDevice.getTimeInMillis()-cCurrent.getTimeInMillis();
    long timeDifAbs=timeDif;
    if(timeDif<0)timeDifAbs=-timeDif;
    Debug.println("timeDif="+timeDif);
    if(timeDifAbs<5000)
    {
      Debug.println("timeDifAbs < 5000L");   
       ret=false;   
    }
    else if(timeDifAbs<60000)
    {
       //Zwischen 5 Sekunden und einer Minute
       Debug.println("timeDifAbs < 60000L");  
       // Under a minute, the device is set exactly to the current time if its minute is away from
       // a quarter-hour edge (2–13, 17–28, 32–43, 47–58). On an edge minute this happens only if
       // the current minute lies in the same quarter. Example: device 10:14:40 and current
       // 10:15:10 give minute 14 against 15, so ret stays false.
       if(minuteDevice>1 &&  minuteDevice<14)
       { 
         ret=true;
       }
       else if(minuteDevice>16 &&  minuteDevice<29)
       { 
         ret=true;
       }
       else if(minuteDevice>31 &&  minuteDevice<44)
       { 
         ret=true;
       }
       else if(minuteDevice>46 &&  minuteDevice<59)
       { 
         ret=true;
       }
      else if(minuteDevice>=0 &&  minuteDevice<15)
       { 
       if(minuteCurrent>0 &&  minuteCurrent<15)
         ret=true;
       }
       else if(minuteDevice>=15 &&  minuteDevice<30)
       { 
        if(minuteCurrent>=15 &&  minuteCurrent<30)
           ret=true;
       }
       else if(minuteDevice>=30 &&  minuteDevice<45)
       { 
           if(minuteCurrent>=30 &&  minuteCurrent<45)
             ret=true;
           
       }
       else if(minuteDevice>=45  )
       { 
           if(minuteCurrent>=45)
             ret=true;
           
       } 
      if(ret)
      {
       msl2Device.setTime(cCurrent.getTimeInMillis());
      } 
    }
    else if(timeDifAbs<900000)
    {
       //Zwischen einer Minute und 15 Minuten
       Debug.println("timeDifAbs < 900000L minuteDevice:"+minuteDevice);     
       // Between one and fifteen minutes, the device moves one minute toward the current time. At
       // the edge minute of its quarter only the seconds change, to 59 going forward or to 1 going
       // back. Example: device 10:20:30 and current 10:25:30 put the device behind at minute 20,
       // so it becomes 10:21:30.
       if(minuteDevice>=0 &&  minuteDevice<15)
       { 
         // msl2Device.getTime() still equals cDevice's time here, so this asks whether the device
         // is behind.
         if(msl2Device.getTime() < cCurrent.getTimeInMillis())
         {
           if(minuteDevice<14)
            cDevice.add(Calendar.MINUTE,1);
           else
             cDevice.set(Calendar.SECOND,59);
         }
         else
         {
           if(minuteDevice>1)
             cDevice.add(Calendar.MINUTE,-1);
           else
             cDevice.set(Calendar.SECOND,1); 
         }
       }
       else if(minuteDevice>=15 &&  minuteDevice<30)
       { 
         if(msl2Device.getTime() < cCurrent.getTimeInMillis())
         {
           if(minuteDevice<29)
             cDevice.add(Calendar.MINUTE,1);
           else
             cDevice.set(Calendar.SECOND,59);
         }
         else
         {
           if(minuteDevice>16)
             cDevice.add(Calendar.MINUTE,-1);
           else
             cDevice.set(Calendar.SECOND,1); 
         }
       }
       else if(minuteDevice>=30 &&  minuteDevice<45)
       { 
          if(msl2Device.getTime() < cCurrent.getTimeInMillis())
          {
           if(minuteDevice<44)
             cDevice.add(Calendar.MINUTE,1);
           else
             cDevice.set(Calendar.SECOND,59);
          }
          else
          {
           if(minuteDevice>31)
             cDevice.add(Calendar.MINUTE,-1);
           else
             cDevice.set(Calendar.SECOND,1); 
          }
          
       }
       else if(minuteDevice>=45)
       { 
         if(msl2Device.getTime() < cCurrent.getTimeInMillis())
         {
           if(minuteDevice<59)
             cDevice.add(Calendar.MINUTE,1);
           else
             cDevice.set(Calendar.SECOND,59);
         }
         else
         {
           if(minuteDevice>46)
             cDevice.add(Calendar.MINUTE,-1);
           else
             cDevice.set(Calendar.SECOND,1); 
         }
       }
       msl2Device.setTime(cDevice.getTimeInMillis()); 
       ret=true;
    }
    else
    { 
       Debug.println("timeDif >0L");        
       // Fifteen minutes or more: the minute jumps to the start of the device's quarter when the
       // device is ahead, or to its last minute when behind, keeping hour and seconds. Example:
       // device 10:50:20 and current 10:20:00 give timeDif > 0 and minute 50, so the result is
       // 10:45:20.
       if(timeDif>0)
       {   
           if(minuteDevice>=45)
            cDevice.set(Calendar.MINUTE,45);
           else if(minuteDevice>=30)
              cDevice.set(Calendar.MINUTE,30);
            else if(minuteDevice>=15)
              cDevice.set(Calendar.MINUTE,15);
            else
              cDevice.set(Calendar.MINUTE,0);   
          
            msl2Device.setTime(cDevice.getTimeInMillis());
       }
       else
       {
           if(minuteDevice>=45)
            cDevice.set(Calendar.MINUTE,59);
           else if(minuteDevice>=30)
              cDevice.set(Calendar.MINUTE,44);
            else if(minuteDevice>=15)
              cDevice.set(Calendar.MINUTE,29);
            else
              cDevice.set(Calendar.MINUTE,14);   
          
            msl2Device.setTime(cDevice.getTimeInMillis());         
       }
       Debug.println("CheckTime:"+ret+" "+ " Device:"+Toolbox.getTimeString(cDevice.getTimeInMillis())  +" Akt.:" +Toolbox.getTimeString(cCurrent.getTimeInMillis()));
       ret=true;
    }
    return ret;
  }
  
  
  /**
   * Saves whatever the chain collected; message and WEA sums are always 0. Exceptions are printed
   * and swallowed, so callers still reach finish.
   */
  public void store()
  {
   try
   {
    DeviceState deviceState=device.createDeviceState();
    deviceState.setName(msl2Device.getName());
    deviceState.setDescription(msl2Device.getTelephone());
    deviceState.setDeviceTime(deviceTime);
    deviceState.setSerialNr(serialNr);
    deviceState.setVersionNr(versionNr);
    deviceState.setFirstPeriod(firstPeriod);
    deviceState.setLastPeriod(lastPeriod);
    deviceState.setSumMessage(0);
    deviceState.setSumWEA(0);
    deviceState.store();
    device.deviceStates(0,System.currentTimeMillis());
   }
   catch(Exception e)
   {
    e.printStackTrace();   
   }
  }

    /**
     * Text and error reports from the readers are passed on to the parent job unchanged.
     */
    @Override
    public void write(Object source, String text) {
        msl2Job.write(source, text);
    }

    @Override
    public void writeError(Object source, int info, String text) {
         msl2Job.writeError(source, info, text);
    }
  
}
