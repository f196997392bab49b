/*
 * Reads the relay data and then the state of one SV9 device, and logs the read for a user. execute
 * stops any reader already running on the device and registers this job as the device's write,
 * error and change listener. It then opens the port and runs the relay reader and the state reader
 * in turn. Each reader waits on isReceived, which dataChanged sets. The port is closed on the way
 * out, and an open failure or a missing reply raises a JobException carrying the collected
 * errorLogText. Only a run where both reads succeed reaches save.
 */
package torronex.job.SV9;

import torronex.Device.Common.BasicReader;
import torronex.Device.SV9.Reader.SV9RelaisReader;
import torronex.Device.SV9.Reader.SV9StateReader;
import torronex.PortControl;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;

import frontoffice.Database.Security.DBUser;

import java.io.File;

public class SV9ReadRelaisJob  extends BasicJob implements WriteListener,ErrorListener,DataChangeListener,PortOwner
{   
   DBSV9Device device=null;
   /**
    * Multiplying as long gives 9,999,999,000. The same product in int arithmetic would overflow.
    */
   public static final long MAXDIF=9999999L* (long)1000; 
   public static final int SET_RELAIS_ON=1;
   public static final int SET_RELAIS_OFF=2;
   String errorLogText=null;
   boolean isReceived=false;
   private long dbUserID=0;
   /**
    * Static, so it is shared by all instances: each constructor call bumps it, and the current
    * value is handed to SV9StateReader.
    */
   static int pos=0;

   public SV9ReadRelaisJob(DBSV9Device device,long dbUserID)
   {
       super(device);
       this.device=device;
       this.dbUserID= dbUserID;
       SV9ReadRelaisJob.pos++;
   }
   public String getOwnerName()
   {
      return "SV9ReadRelaisJob_"+device.getSV9Device().getName();
   }
   public String getJobTypeName()
   {
      return "SV9ReadRelaisJob";
   }

   public void execute() throws Exception 
   {
      isReceived=false;
      try
      {
         BasicReader.stopReader(device.getSV9Device());
         boolean wasOK=true;
         // write and writeError append to this text, and reset leaves it null, so it is set to
         // empty before anything can be appended.
         errorLogText="";
         device.getSV9Device().setWriteListener(this);
         device.getSV9Device().setErrorListener(this);    
         device.getSV9Device().addChangeListener(this);     
         try
         {
            // Any result other than Port.PORT_OK leaves wasOK false, and a JobException follows
            // once the port is closed.
            if (device.getSV9Device().open(this)==Port.PORT_OK)
            {
               errorLogText="";
               Thread.sleep(500);
               runReadRelay();
               Thread.sleep(500);
               runReadState();
            }
            else
               wasOK=false;
         }
         catch(Exception e)
         {
            throw e;
         }
         finally
         {
            device.getSV9Device().close(this);
         }
         if (!wasOK)
            throw new JobException(errorLogText);
         if (!isReceived)
            throw new JobException(errorLogText);
         save();
      }
      finally
      {
         // Closes the port again only if it still reports open. This covers exits that skip the
         // inner finally, such as an exception from stopReader or from listener registration.
         if (!device.getSV9Device().getPort().isClosed())
           device.getSV9Device().close(this);
      }
   }
   /**
    * Does not clear isReceived; it relies on execute having cleared it. The loop makes 120 sleeps
    * of 100 ms, about 12 s, before the timeout JobException.
    */
   public void runReadRelay() throws Exception
   {
      int i=0;
      SV9RelaisReader w=new SV9RelaisReader(device.getSV9Device());
      BasicReader.startReader(this,this, w);

      while (!isReceived && (i++<120))
      {
         Thread.sleep(100);
      }
      if (!isReceived)
         throw new JobException("Timeout ");
   }
   public void runReadState() throws Exception
   {
      int i=0;
      // Clearing the flag here keeps the relay reader's reply from counting as the state reply.
      isReceived=false;
      SV9StateReader w=new SV9StateReader(device.getSV9Device(),SV9ReadRelaisJob.pos);
      BasicReader.startReader(this,this, w);
      while (!isReceived && (i++<120))
      {
         Thread.sleep(100);
      }
      if (!isReceived )
         throw new JobException("Timeout ");
   }



   /**
    * "SAVE" goes through write, so it is also appended to errorLogText. The log entry has empty
    * detail text.
    */
   public void  save() throws Exception
   {

      write(this,"SAVE");
      
      DBUser dbUser=DBUser.get(device.getDBDevice().getDBFactory(),dbUserID);
      writeSV9Log(this.device, dbUser,"SV9ReadRelaisJob","");    

   }
   
   public void dataChanged(Object source,int type)
    {
       isReceived=true;
    }   
   public File getFile()
   {
      return device.getSV9Device().getRawDataFile();
   }
   /**
    * Both paths forward to BasicJob, then append the text so that any JobException message carries
    * everything written during the run.
    */
   public void write(Object source,String text)
   {
      if (source instanceof PortControl)
         super.write(source,text);
      else
         super.write(source,text);
      errorLogText+=text;
   }
   public void writeError(Object source,int type, String text)
   {
      super.writeError(source,type,text);
      errorLogText+=text;
   }
   public void reset()
   {

      errorLogText=null;
      isReceived=false;
   }
   public void removeListener()
   {
      device.getSV9Device().removeChangeListener(this);
   }
   /**
    * 15 × 60 × 1000 = 900,000 ms, i.e. 15 minutes.
    */
   public long getMaxTime()
   {
      return 15*60*1000;
   }
}
