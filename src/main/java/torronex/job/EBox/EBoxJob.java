/*
 * Reads a load profile from an EBox device and writes it to the database. execute registers the
 * job as write, error and change listener, then calls readLP, which starts the read and polls
 * until dataChanged reports type 10. Next, runSubJob starts a sub job and waits for it, and save
 * stores the rows, the daily values, the M-Bus values and the raw M-Bus records. The fields from
 * and till carry the time window through all of these calls: initTime fills them when both are
 * zero, and reset clears them again. errorLogText gathers every written text and becomes the
 * message of a failed run.
 */
package torronex.job.EBox;

import torronex.DataRow;
import torronex.Debug;
import torronex.Device.Common.MBus.CMBusDefinition;
import torronex.Device.Common.MBus.CMBusType;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusRow;
import torronex.Device.MSL.EBoxDevice;
import torronex.TCPPort;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.MBusDevice;
import frontoffice.Database.DBException;
import frontoffice.Database.Measure.Medium;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class EBoxJob extends BasicJob implements WriteListener,ErrorListener, DataChangeListener
{

  DBEBoxDevice device=null;

  /**
   * 1000 × 9,999,999 ms is 9,999,999 seconds, about 115.7 days; initTime uses it as the limit for
   * moving from back to the last stored value.
   */
  public final static long MAXDIF=1000L*9999999;

  /**
   * Both are epoch milliseconds; when both are zero, readLP lets initTime compute the window.
   */
  long from=0;
  long till=0;
  int year=0;
  int month=0;

  /**
   * When true, readLP skips the definition-driven read and the whole-profile read for windows of
   * three days or more, and asks for the exact range instead.
   */
  boolean readGaps=false;

  String errorLogText=null;
  boolean lpIsReceived=false;
  boolean wasOK=true;
  EBoxDevice eBoxDevice=null;

  /**
   * Slot arrays filled by setChannel7 from quarter-hour values between 00:15 and 05:00, and
   * cleared by resetChannel7.
   */
  double fuellstand[]=new double[10];
  double wmz[]=new double[10];

  ArrayList<Channel> channelList=null;

  public EBoxJob(DBEBoxDevice device)
  {
   super(device);
   this.device=device;
   eBoxDevice=device.getEBoxDevice();
  }


  /**
   * A nonzero window given here keeps readLP from calling initTime.
   */
  public EBoxJob(DBEBoxDevice device, long from,long till)
  {
   super(device);
   this.device=device;
   this.from=from;
   this.till=till;
   eBoxDevice=device.getEBoxDevice();
  }



  public String getJobTypeName(){return "EBoxJob";}

  /**
   * Runs a read, then a save. Exceptions from readLP or runSubJob are passed on unchanged. If no
   * profile arrived, the collected text is thrown as a JobException.
   */
  public void execute() throws Exception
  {
   lpIsReceived=false;
   errorLogText="";
   // The listeners are set before reading so that callbacks from the read reach write, writeError
   // and dataChanged.
   device.getEBoxDevice().setWriteListener(this);
   device.getEBoxDevice().setErrorListener(this);
   device.getEBoxDevice().addChangeListener(this);

   try
   {
   errorLogText="";
   readLP();
   runSubJob();
   }
   catch(Exception e)
   {
    throw e;
   }
   notifyReadReady();
   if(lpIsReceived)
   {
    save();
   }
   else
   {
    throw new JobException(device.getEBoxDevice().getName()+": "+errorLogText);
   }
  }

  public EBoxDevice getEBoxDevice(){return eBoxDevice;}

  /**
   * Chooses how to read. If M-Bus definitions exist and readGaps is false, the whole profile is
   * read without a range. If neither bound is positive, a TCP port gets a 40-day window from
   * tcpTime and other ports read everything. A non-TCP port with readGaps false and a window of at
   * least 259,200,000 ms (three days) also reads everything. Any other case reads from..till.
   */
  public void readLP()throws Exception
  {
   if(from==0 && till==0) initTime();
   Debug.p(device.getEBoxDevice().getName()+"> from:"+Toolbox.getTimeString(from)+" till:"+Toolbox.getTimeString(till));
   if(readGaps==false && eBoxDevice.mBusDefinitions().size()>0)
   {
    eBoxDevice.readLP(this,this);
   }
   else if(from<=0 && till<=0)
   {
   if(device.getEBoxDevice().getPort() instanceof TCPPort)
   {

    //tcp-Port
    tcpTime();
    device.getEBoxDevice().readLP(this,this,from,till);
   }
   else device.getEBoxDevice().readLP(this,this);
   }
   else if(readGaps==false && !(device.getEBoxDevice().getPort() instanceof torronex.TCPPort ) && (till-from)>=3*24*60*60*1000)device.getEBoxDevice().readLP(this,this);
   else device.getEBoxDevice().readLP(this,this,from,till);

   int i=0;

   //wait for reading lp
   int waitTime=getWaitTime();
   Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
   while(lpIsReceived==false && i++<waitTime)Thread.sleep(1000);
   Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

   if(lpIsReceived==false) throw new JobException(device.getEBoxDevice().getName()+" Timeout: "+waitTime);
  }

  /**
   * The result is a number of seconds. It is 100 unless both bounds are set; then it is 100 per
   * day-of-year difference, capped at 300. For example, day 10 to day 12 gives 200, and day 365 to
   * day 2 gives 100 × (366 − 365 + 2) = 300. Bounds on the same day keep 100.
   */
  public int getWaitTime()
  {
   int ret=100;
  if(from>0 && till>0)
   {
    Calendar cFrom=Calendar.getInstance();
    cFrom.setTimeInMillis(from);
    Calendar cTill=Calendar.getInstance();
    cTill.setTimeInMillis(till);
    cFrom.after(cFrom);
    int dayFrom=cFrom.get(Calendar.DAY_OF_YEAR);
    int dayTill=cTill.get(Calendar.DAY_OF_YEAR);
    if(dayTill>dayFrom) ret=100*(dayTill-dayFrom);
    else if(dayTill<dayFrom) ret=100*(366-dayFrom+dayTill);
    if(ret>300)ret=300;
   }
   return ret;
  }

  /**
   * Sets till to now with the seconds zeroed, and from to exactly 40 days earlier.
   */
  public void tcpTime()
  {
     Calendar c=Calendar.getInstance();
     c.set(Calendar.SECOND,0);

      till=c.getTimeInMillis();
      //40 tage zurück
      c.add(Calendar.DAY_OF_YEAR, -40);
      from = c.getTimeInMillis();
  }

  /**
   * A fixed GMT+01:00 offset has no daylight-saving shift, so the hour and minute tests in save
   * always see the same wall-clock slots.
   */
  public Calendar getCalendar()
  {
   Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"),Locale.GERMANY);
   return calendar;
  }
  /**
   * Sending "SAVE" through write also appends it to errorLogText. Existing data sets with period
   * 172800 in the window are loaded into map by timestamp, so that saveChannel7 adds to them
   * instead of creating new ones.
   */
  public void save()throws Exception
  {
   write(this,"SAVE");
   int hour=0;
   int minute=0;
   //DB-Daten holen
   DataRow r=null;
   DataPackageRow row=null;

   Calendar calendar=getCalendar();
   if(device.getEBoxDevice().mslData()!=null)
   {
   HashMap <Long,DataSet>map=new HashMap<Long,DataSet>();
   for (DataSet dataSet : device.getDBDevice().dataSetsWithPeriod(172800,from,till))
   {
     map.put(dataSet.getTimeStamp(),dataSet);
   }

   resetChannel7();

   DataPackage dataPackage=DataPackage.create(device.getDBDevice());
   Iterator<DataRow> it= device.getEBoxDevice().mslData(from,till).iterator();
   while(it.hasNext())
   {
    r=it.next();

    // Each profile row becomes one package row holding all of its values; value index 1 is also
    // fed to the daily slot logic.
    row=dataPackage.createRow(r.getTime());
    //######channel7 erkennen und speichern#######
    calendar.setTimeInMillis(r.getTime());

    hour=calendar.get(Calendar.HOUR_OF_DAY);
    minute=calendar.get(Calendar.MINUTE);
    setChannel7(hour,minute,r.getDouble(1));
    // At 05:00 the last slot has just been filled, so a day with any nonzero slot is saved. At
    // midnight the slots are cleared, so values never carry across days.
    if(hour==5 && minute==0 && checkChannel7()==true)
     {
          try{
           saveChannel7(map,r.getTime());
          }
          catch(Exception exe){exe.printStackTrace();}
    }
    if(hour==0 && minute==0)resetChannel7();
    //#############################################

    for(int i=0;i<r.size();i++)row.add(r.getDouble(i));
  }
  // Rows stored already raise UNIQUE after the new rows are stored; they are dropped.
  try{device.getDBDevice().getDBFactory().storeDataPackage(dataPackage);}
  catch(DBException ex){if(ex.getID()!=DBException.UNIQUE)throw ex;}

   // checkMBusChannel must run first, because storeMBusData reads each channel's factor and
   // expects the channel to exist.
   if(eBoxDevice.mBusDefinitions().size()>0)
   {
    checkMBusChannel();      //haben wir alle Kanäle
    storeMBusData();
   }
 }
   // This sits outside the mslData check, so raw M-Bus records are stored even when no profile
   // data is present.
   if(device.getEBoxDevice().mBusData().size()>0)
    storeMBusRawData();

  }

  /**
   * For each definition whose index lies inside the received data list, the type is loaded with
   * that data. Each active row then becomes channel data in a period-0 data set keyed by its
   * reading time. The corrected value is the raw value times the channel factor, so 12.5 with
   * factor 0.1 gives 1.25.
   */
  public void storeMBusData()throws Exception
  {
   MBusData mBusData=null;
   CMBusType mBusType=null;
   DataRow r=null;
   DataSet dataSet=null;
   ChannelData channelData=null;
   double factor=0;



   // Pauses 80 seconds before any value is built or stored.
   Thread.sleep(80000);

   // The map is shared by all definitions, so values with the same timestamp end up in one data
   // set.
   HashMap <Long,DataSet>map=new HashMap<Long,DataSet>();

   Iterator<CMBusDefinition> ite=eBoxDevice.mBusDefinitions().iterator();
   while(ite.hasNext())
   {
     CMBusDefinition mBusDefinition=ite.next();
      if(mBusDefinition.getIndex()>=eBoxDevice.mBusData().size())continue;
      mBusData=eBoxDevice.mBusData().get(mBusDefinition.getIndex());
      mBusType=mBusDefinition.getMBusType();
      mBusType.setMBusData(mBusData);
      Iterator<MBusRow> it=mBusDefinition.mBusRows().iterator();
      while(it.hasNext())
      {
       MBusRow mBusRow=it.next();
       if(mBusRow.isActive()==true)
       {
        r=mBusType.getValue(mBusRow.getMBusValueType());
        if(r!=null)
        {
         dataSet=map.get(r.getTime());
         if(dataSet==null)
         {
          dataSet=device.getDBDevice().createDataSet();
          dataSet.setTimeStamp(r.getTime());
          dataSet.setPeriod(0);
          map.put(r.getTime(),dataSet);
         }
         channelData=dataSet.createChannelData(mBusRow.getChannelNr());
         channelData.setValue(r.getValue());
         factor=device.getDBDevice().getChannel(mBusRow.getChannelNr()).getFactor();
         channelData.setCorrectedValue(r.getValue()*factor);
       }
      }
      }
      // Runs once per definition over the whole map, so sets from earlier definitions are stored
      // again; only unique-constraint errors are ignored.
      for (DataSet d : map.values())
      {
       try{
       d.store();
       }catch(DBException e){if(e.getID()!=DBException.UNIQUE)throw e;}
      }
    }
  }

 public void show(String s,DataSet d)
 {
     Debug.println(s+"-"+Toolbox.getTimeString(d.getTimeStamp())+" "+d.getPeriod());
 }

  public void storeMBusRawData() throws Exception
  {
      for (MBusData mBusData : eBoxDevice.mBusData())
      {
       storeMBusRawData(mBusData);
      }
  }




   public void storeMBusRawData(MBusData mBusData) throws Exception
   {
    ArrayList<DataRow> list=mBusData.mBusDataList();
    MBusDevice mBusDevice=null;
    CMBusType mBusType=CMBusType.find(mBusData);
    mBusDevice=device.getDBDevice().getMBusByCounterNr(mBusData.getRechenwerksNr(),mBusData.getMBusHeader().getSerialNr(),""+mBusData.getMBusHeader().getAddress());
    if(mBusDevice==null)
    {
     mBusDevice=device.getDBDevice().createMBusDevice(mBusData.getRechenwerksNr());
     mBusDevice.setName(mBusType.getName());
     mBusDevice.setDescription(mBusType.getDescription());
     mBusDevice.setSerialNr(""+mBusData.getMBusHeader().getSerialNr());
     mBusDevice.setCounterNr(mBusData.getRechenwerksNr());
     mBusDevice.setManufactor(""+mBusData.getMBusHeader().getManufacturer());
     mBusDevice.setAddress(""+mBusData.getMBusHeader().getAddress());
     mBusDevice.setCreationTime(System.currentTimeMillis());
     mBusDevice.store();
    }

    if(list!=null)
    {
     long tCurrent=System.currentTimeMillis();
     int i=0;
     DataRow r=null;
     frontoffice.Database.Communication.MBusData data=null;
     ArrayList <frontoffice.Database.Communication.MBusData>mBusList=new ArrayList<frontoffice.Database.Communication.MBusData>();
     Iterator<DataRow> it=list.iterator();
     while(it.hasNext())
     {
      i++;
      r=it.next();
      data=mBusDevice.createMBusData();
      data.setTimeStamp(tCurrent);
      data.setPosition(i);
      data.setFactor(r.getFactor());
      data.setName(""+h(r.getDIF())+"."+h(r.getDIFE())+"."+h(r.getVIF())+"."+h(r.getVIFE()));
      data.setDescription(r.getText());
      data.setDataTime(r.getTime());
      data.setValue(r.getValue());
      data.setDIF(r.getDIF());
      data.setDIFE(r.getDIFE());
      data.setVIF(r.getVIF());
      data.setVIFE(r.getVIFE());
      data.setUnit(r.getUnit());
      data.setMBusType(mBusType.getMBusRowType(r));
      mBusList.add(data);
     }

     // Records are built first and stored afterwards. A record is skipped when VIF, VIFE and DIFE
     // are all zero, and a UNIQUE error only skips that record.
     Iterator<frontoffice.Database.Communication.MBusData> itFO=mBusList.iterator();
     while(itFO.hasNext())
     {
     frontoffice.Database.Communication.MBusData mBusdata=itFO.next();
     try
     {
      if(mBusdata.getVIF()==0 && mBusdata.getVIFE()==0 && mBusdata.getDIFE()==0); //Dummy Data
      else mBusdata.store();
     }
     catch(DBException ex)
     {
      if(ex.getID()==DBException.UNIQUE)
      {
      }
      else throw ex;
     }
    }
   }
 }

  /**
   * Non-negative values are printed as uppercase hex. A negative value has its absolute value plus
   * 127 printed instead, so −1 gives 128, "80", and −5 gives 132, "84".
   */
  public String h(int value)
  {
   if(value>=0) return Integer.toHexString(value).toUpperCase();
   else
   {
    int x=Math.abs(value);
    x+=127;
    return Integer.toHexString(x).toUpperCase();
   }
  }

   /**
    * Creates each missing channel for an active M-Bus row with period 0, factor 1 and a medium
    * matched from the unit. A failure is printed and the loop moves on to the next row.
    */
   public void checkMBusChannel()
  {
   Channel channel=null;
   Iterator<CMBusDefinition> mIt=eBoxDevice.mBusDefinitions().iterator();
   while(mIt.hasNext())
   {
    CMBusDefinition mBusDefinition=mIt.next();
    Iterator<MBusRow> it=mBusDefinition.mBusRows().iterator();
    while(it.hasNext())
    {
     MBusRow mBusRow=it.next();
     if(mBusRow.isActive()==true)
     {
     channel=device.getDBDevice().getChannel(mBusRow.getChannelNr());
      if(channel==null)
      {
       try
       {
        channel=device.getDBDevice().createChannel();
        channel.setChannelNr(mBusRow.getChannelNr());
        channel.setPeriod(0);
        channel.setName(mBusRow.getName());
        channel.setType(mBusRow.getChannelType());
        String unit=mBusRow.getUnit();
        //Medium set
        channel.setMedium(getMedium(unit));
        channel.setFactor(1);
        channel.store();
       }
       catch(Exception e){e.printStackTrace();}
      }
     }
    }
   }
  }

  /**
   * Returns the first medium whose unit or power unit equals the given unit, ignoring case. If
   * none matches, it falls back to Medium.get with ID 1.
   */
  public Medium getMedium(String unit) throws Exception
  {
   Medium medium=null;
   boolean found=false;
    //look at medium
    for (Medium m : device.getDBDevice().getDBFactory().mediums())
    {
     if(unit.equalsIgnoreCase(m.getUnit()) || unit.equalsIgnoreCase(m.getPowerUnit()))
     {
      found=true;
      medium=m;
      break;
     }
    }
    if(found==false) medium = Medium.get(device.getDBDevice().getDBFactory(), 1);
  return medium;
  }

  /**
   * Only type 10 marks the profile as received; this is the flag that readLP polls, and all other
   * types are ignored.
   */
  public void dataChanged(Object source,int type)
  {
   if(type==10)
   {
    lpIsReceived=true;
   }

  }

  public File getFile(){return device.getEBoxDevice().getRawDataFile();}



  /**
   * Period 1 starts from midnight yesterday, period 2 from midnight two weeks back, and period 3
   * from the first of the previous month. till is always today at 23:45. If the stored data is
   * older than 1,000,000 ms since the epoch, from becomes the first of the previous month.
   * Otherwise, when the last value lies less than MAXDIF before from, from moves to one hour
   * before that value's hour, so a last value at 10:37 gives 09:00.
   */
  public void initTime()throws Exception
  {
   Calendar c=Calendar.getInstance();

   c.setTimeInMillis(System.currentTimeMillis());
   if(job.getPeriod()==1)
   {

      c.set(Calendar.SECOND,0);
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.HOUR_OF_DAY,0);

      c.add(Calendar.DAY_OF_YEAR,-1);
      from=c.getTimeInMillis();
   }
   //2W==2
   else if(job.getPeriod()==2)
   {
      c.set(Calendar.SECOND,0);
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.HOUR_OF_DAY,0);

      c.add(Calendar.WEEK_OF_YEAR,-2);
      from=c.getTimeInMillis();
   }
   else if(job.getPeriod()==3)
   {
      //monatsanfang
      c.set(Calendar.SECOND,0);
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.HOUR_OF_DAY,0);

      c.set(Calendar.DAY_OF_MONTH,1);
      c.add(Calendar.MONTH, -1);
      from=c.getTimeInMillis();
   }



   // The calendar is reset to now, so till always falls on today regardless of the branch taken
   // above.
   c.setTimeInMillis(System.currentTimeMillis());
   c.set(Calendar.SECOND,0);
   c.set(Calendar.MINUTE,45);
   c.set(Calendar.HOUR_OF_DAY,23);
   till=c.getTimeInMillis();

   long deviceLastTime=device.getDBDevice().getLastTimeStampFromLastData();
   if(deviceLastTime<1000000)
   {
      //monatsanfang
      c.set(Calendar.SECOND,0);
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.HOUR_OF_DAY,0);

      c.set(Calendar.DAY_OF_MONTH,1);
      c.add(Calendar.MONTH, -1);
      from=c.getTimeInMillis();
  }
   else if(from-deviceLastTime<MAXDIF)
   {
    c.setTimeInMillis(deviceLastTime);
    c.set(Calendar.SECOND,0);
    c.set(Calendar.MINUTE,0);
    c.add(Calendar.HOUR_OF_DAY,-1);
    from=c.getTimeInMillis();
   }
  }

  /**
   * Texts are appended without a separator. execute sets errorLogText to "" before reading,
   * whereas reset leaves it null.
   */
  public  void write(Object source,String text)
  {
   super.write(source,text);
   errorLogText+=text;
  }

  public  void writeError(Object source,int type,String text)
  {
   super.writeError(source,type,text);
   errorLogText+=text;
  }

  /**
   * Clears the window and the flags, so the next readLP recomputes the window through initTime;
   * listeners and slot arrays are left as they are.
   */
  public void reset()
  {
   from=0;
   till=0;
   year=0;
   month=0;
   errorLogText=null;
   lpIsReceived=false;
   wasOK=true;
  }

  /**
   * 1800 × 1000 ms is 30 minutes.
   */
  public long getMaxTime(){return 1800*1000;}

  public boolean isReadGaps() {
  	return readGaps;
  }
  public void setReadGaps(boolean readGaps) {
  	this.readGaps = readGaps;
  }

  /**
   * Removes only the change listener; the write and error listeners stay set on the device.
   */
  public void removeListener()
  {
   device.getEBoxDevice().removeChangeListener(this);
  }

  boolean subReady=false;
  public void subJobReady()
  {
   subReady=true;
  }

  /**
   * Starts EBoxSubJob with this job and checks subReady every 500 ms, up to 100 times, about 50
   * seconds. It returns whether or not the sub job has finished.
   */
  public void runSubJob()
  {
   EBoxSubJob job=new EBoxSubJob(this);
   job.start();
   int count=0;
   while(subReady==false && count <100)
   {
    count++;
    try{Thread.currentThread().sleep(500);}catch(InterruptedException e){e.printStackTrace();}
   }
  }
  /**
   * Stamps the day's values at 00:15:00.000 of the row's day in GMT+01:00. fuellstand slots 0–7 go
   * to channels 10–17 and wmz slots 0–9 go to channels 20–29, only when the value is above zero.
   * New data sets get period 172800 and are put into map so that later slots reuse them.
   */
  public void saveChannel7(HashMap <Long,DataSet>map,long time)throws Exception
  {

      Calendar calendar=getCalendar();
      calendar.setTimeInMillis(time);
      calendar.set(Calendar.HOUR_OF_DAY,0);
      calendar.set(Calendar.MINUTE,15);
      calendar.set(Calendar.SECOND,0);
      calendar.set(Calendar.MILLISECOND,0);

      long datasetTime=calendar.getTimeInMillis();
      //write db

      DataSet dataSet=null;
      ChannelData channelData=null;
      Channel channel=null;
      for(int i=0;i<10;i++)
      {
       if(fuellstand[i]>0 && i<8)
       {
         dataSet=map.get(datasetTime);
         if(dataSet==null)
         {
          dataSet=device.getDBDevice().createDataSet();
          dataSet.setTimeStamp(datasetTime);
          dataSet.setPeriod(172800);
          map.put(datasetTime,dataSet);
         }

         channelData=dataSet.getChannelData(10+i);
         if(channelData==null) channelData=dataSet.createChannelData(10+i);
         channelData.setValue(fuellstand[i]);
         channel=getChannel(10+i,172800);
         channelData.setCorrectedValue(fuellstand[i]*channel.getFactor());
         dataSet.store();
       }
       if(wmz[i]>0)
       {
        dataSet=map.get(datasetTime);
        if(dataSet==null)
        {
         dataSet=device.getDBDevice().createDataSet();
         dataSet.setTimeStamp(datasetTime);
         dataSet.setPeriod(172800);
         map.put(datasetTime,dataSet);
        }
        channelData=dataSet.getChannelData(20+i);
        if(channelData==null) channelData=dataSet.createChannelData(20+i);
        channelData.setValue(wmz[i]);
        channel=getChannel(20+i,172800);
        channelData.setCorrectedValue(wmz[i]*channel.getFactor());
        try{dataSet.store();}catch(DBException dbe){if(dbe.getID()!=DBException.UNIQUE)throw dbe;}
       }
      }
 }

  /**
   * Creates a missing channel with factor 1 and the given period. Numbers 20 and above get medium
   * 1 and the name "Wärmemenge " plus channelNr − 19, so 20 gives 1. Numbers 10–19 get medium 7
   * and "Füllstand " plus channelNr − 9. Any other number gets "K " plus the number.
   */
  public Channel getChannel(int channelNr,int period) throws Exception
  {
   Channel channel=device.getDBDevice().getChannel(channelNr);
   String name=null;
   if(channel==null)
   {
    channel=device.getDBDevice().createChannel();
    channel.setChannelNr(channelNr);
    channel.setFactor(1);
    channel.setPeriod(period);
    if(channelNr>=20)
    {
     channel.setMedium(Medium.get(device.getDBDevice().getDBFactory(), 1));
     name="Wärmemenge "+(channelNr-19);
    }
    else if(channelNr>=10)
    {
     channel.setMedium(Medium.get(device.getDBDevice().getDBFactory(), 7));
     name="Füllstand "+(channelNr-9);
    }
    else name="K "+channelNr;
    channel.setName(name);
    channel.store();
   }
   return channel;
  }

  /**
   * Quarter hours from 00:15 to 02:30 fill wmz[0..9], and those from 02:45 to 05:00 fill
   * fuellstand[0..9]. For example, 01:30 goes to wmz[5] and 04:00 to fuellstand[5]; any other time
   * is ignored.
   */
  public void setChannel7(int hour,int minute,double value)
 {
   if(hour==0 && minute==15) wmz[0]=value;
  else if(hour==0 && minute==30) wmz[1]=value;
  else if(hour==0 && minute==45) wmz[2]=value;
  else if(hour==1 && minute==0) wmz[3]=value;
  else if(hour==1 && minute==15) wmz[4]=value;
  else if(hour==1 && minute==30) wmz[5]=value;
  else if(hour==1 && minute==45) wmz[6]=value;
  else if(hour==2 && minute==0) wmz[7]=value;
  else if(hour==2 && minute==15) wmz[8]=value;
  else if(hour==2 && minute==30) wmz[9]=value;

  else if(hour==2 && minute==45) fuellstand[0]=value;
  else if(hour==3 && minute==0) fuellstand[1]=value;
  else if(hour==3 && minute==15) fuellstand[2]=value;
  else if(hour==3 && minute==30) fuellstand[3]=value;
  else if(hour==3 && minute==45) fuellstand[4]=value;
  else if(hour==4 && minute==0) fuellstand[5]=value;
  else if(hour==4 && minute==15) fuellstand[6]=value;
  else if(hour==4 && minute==30) fuellstand[7]=value;
  else if(hour==4 && minute==45) fuellstand[8]=value;
  else if(hour==5 && minute==0) fuellstand[9]=value;
}

 /**
  * True as soon as any slot in either array is nonzero.
  */
 public boolean checkChannel7()
 {
  boolean ret=false;
  for(int i=0;i<10;i++)
  {
   if(fuellstand[i]!=0 || wmz[i]!=0)
   {
    ret=true;
    break;
   }
  }
  return ret;
}

 public void resetChannel7()
 {
  for(int i=0;i<10;i++)
  {
   fuellstand[i]=0;
   wmz[i]=0;
  }
}

}
