/*
 * Switches one relay of an SV9 device on or off and confirms the change by reading the device
 * state. execute registers this job as the device's write, error and change listener and opens the
 * port with up to three attempts. It runs SV9SingleRelaisWriter, retrying once if the writer
 * reports the relay unset, then runs SV9StateReader. It checks the relay flag and the state
 * values, and re-reads the state up to twice more when the check fails. Each reader waits on
 * isReceived, which dataChanged sets. The port is closed in a finally block, and only a confirmed
 * result reaches save, which logs the relay index, value and source group name.
 */
package torronex.job.SV9;

import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.SV9.Reader.SV9StateReader;
import torronex.Device.SV9.Writer.SV9SingleRelaisWriter;
import torronex.Port;
import torronex.PortControl;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;

import frontoffice.Database.Security.DBUser;

import java.io.File;

public class SV9SetRelaisJob  extends BasicJob implements WriteListener,ErrorListener,DataChangeListener,PortOwner
{   
   DBSV9Device device=null;
   public static final long MAXDIF=9999999L* (long)1000; 
   public static final int SET_RELAIS_ON=1;
   public static final int SET_RELAIS_OFF=2;
   int year=0;
   int month=0;
   int relaisIndex=0;
   boolean value=false;
   String errorLogText=null;
   boolean isReceived=false;
   private long dbUserID=0;
   String sourceGroupName=null;
   /**
    * Static and post-incremented on every state read across all instances; the value before
    * incrementing is passed to SV9StateReader.
    */
   static int pos=0;
   
   static long lastClose=0;

   /**
    * Leaves relaisIndex 0, value false and dbUserID 0, so execute would switch relay 0 off.
    */
   public SV9SetRelaisJob(DBSV9Device device)
   {
       super(device);
       this.device=device;
   }
   public SV9SetRelaisJob(DBSV9Device device,long dbUserID,int relaisIndex,boolean value)
   {
       super(device);
       this.device=device;
       this.relaisIndex=relaisIndex;
       this.value=value;
        this.dbUserID=dbUserID;
   }
   public SV9SetRelaisJob(DBSV9Device device,long dbUserID,int relaisIndex,boolean value,String sourceGroupName)
   {
       super(device);
       this.device=device;
       this.relaisIndex=relaisIndex;
       this.value=value;
        this.dbUserID=dbUserID;
        this.sourceGroupName=sourceGroupName;
   }   
   public String getOwnerName()
   {
      // Appending jobID gives two set jobs on the same device different owner names.
      return "SV9SetRelaisJob_"+device.getSV9Device().getName()+"_"+this.jobID;
   }
   public String getJobTypeName()
   {
      return "SV9SetRelaisJob";
   }

   public void execute() throws Exception 
   {
      isReceived=false;
      boolean wasOK=true;
      boolean ret=false;
      errorLogText="";
      device.getSV9Device().setWriteListener(this);
      device.getSV9Device().setErrorListener(this);    
      device.getSV9Device().addChangeListener(this);     
      try
      {
         if (openPort())
         {
        	 Debug.p("SV9SetRelaisJob2");
            try
            {
               BasicReader.stopReader(device.getSV9Device());
               errorLogText="";
               // runSetRelay returns the writer's relaisIsSet result. On false, the reader is
               // stopped and the write is tried once more.
               ret=runSetRelay();
               if (!ret)
               {
                  Debug.println("SV9SetRelaisJob read failed");
                  BasicReader.stopReader(device.getSV9Device());
                  ret=runSetRelay();
               }

               BasicReader.stopReader(device.getSV9Device());
               // This overwrites the write result, so from here the state read and the checks
               // below decide ret.
               ret=runReadState();
               Debug.println("SV9SetRelaisJob read "+this.device.getSV9Device().getRelaisFlags()[relaisIndex]+" "+value);
               // relaisIndex must lie within the flag array; otherwise the exception is printed
               // below and the job fails.
               if (this.device.getSV9Device().getRelaisFlags()[relaisIndex]!=value)
               {
               	  ret=false;	
               }
               int[] states=this.device.getSV9Device().getStates();
               if (states!=null)
               {
               	for (int i=0;i<states.length;i++)
                  {
               		// Any state above 1 fails the check; for example, states {0,1,2} logs "2
               		// State=2" and sets ret false.
               		if (states[i]>1)
               		{
               			Debug.p(i+" State="+states[i]);
               			ret=false;
               			break;
               		}
                  }
               }
               // Retry: wait 1 s, re-read and recheck the states (the relay flag is not
               // rechecked). If they still fail, a third read follows, and its stateRead result
               // alone becomes ret. If states is null, ret is the retry read's result.
               if (!ret)
               {
               	Debug.println("SV9SetRelaisJob read state failed");
                  BasicReader.stopReader(device.getSV9Device());
                  Thread.sleep(1000);
                  ret=runReadState();
                  states=this.device.getSV9Device().getStates();
                  if (states!=null)
                  {
                  	for (int i=0;i<states.length;i++)
                     {
                  		if (states[i]>1)
                  		{
                  			Debug.p(i+" State="+states[i]);
                  			ret=false;
                  			break;
                  		}
                     }
                  	if (!ret)
                     {
                     	Debug.println("SV9SetRelaisJob read state failed 2");
                        BasicReader.stopReader(device.getSV9Device());
                        Thread.sleep(1000);
                        ret=runReadState();
                     }
                     else 
                     {
                     	Debug.println("SV9SetRelaisJob read state OK");
                     }
                  }
               }
            }
            catch(Exception ex)
            {
            	// Exceptions here become ret false, so the caller sees a JobException with
            	// errorLogText rather than the original exception.
            	ex.printStackTrace();
            	ret=false;
            }
            finally
            {            	
               device.getSV9Device().close(this);            	
            }
         }
         else 
            wasOK=false;
      }
      catch(Exception e)
      {
         throw e;
      }
      if (!wasOK)
         throw new JobException(errorLogText);
      // Success needs a reply to the last reader and its state read.
      if (isReceived && ret)
      {
         save();
      }
      else
         throw new JobException(errorLogText);
   }
   /**
    * Up to three attempts. After each failure it waits 500 ms, closes the port and waits 2 s, so
    * three failures cost about 7.5 s plus open time. An exception from open leaves state at its
    * previous value.
    */
   public boolean openPort()
   {
      boolean ret=false;
      int state=0;
      int count=0;
      do
      {
         count++;
         try
         {           
            state=device.getSV9Device().open(this);
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }     
         if (state!=Port.PORT_OK) 
         {
            try
            {
               Thread.sleep(500);
               System.err.println(this.device.getSV9Device()+" SET RELAIS ERROR CLOSE PORT:"+this.device.getSV9Device().getPort().getName());
               device.getSV9Device().close(this);
               Thread.sleep(2000);
            } 
            catch(Exception e)
            {
               e.printStackTrace();
            } 
         }
      }while (state!=Port.PORT_OK && count<3);
      if (state==Port.PORT_OK)
      {
         ret=true;
      }
      return ret; 
   }
   public boolean runSetRelay() throws Exception
   {
      int i=0;
      isReceived=false;
      SV9SingleRelaisWriter w=new SV9SingleRelaisWriter(device.getSV9Device(),relaisIndex,value);
      BasicReader.startReader(this,this, w);
      // 120 polls of 200 ms, about 24 s. A timeout is only logged; the writer's own result still
      // decides the return value.
      while (!isReceived && (i++<120))
      {
         Thread.sleep(200);
      }
      if (!isReceived)
      {
         System.err.println("SetRelaisJob.SV9SingleRelaisWriter Timeout: "+this.device.getSV9Device());
      }
      Thread.sleep(100);
      // Read 100 ms after the loop, whether or not a reply arrived.
      return w.relaisIsSet(); 
   } 
   
   public boolean runReadState() throws Exception
   {
      int i=0;
      isReceived=false;
      // Clearing isReceived above keeps an earlier reply from ending this wait at once.
      SV9StateReader w=new SV9StateReader(device.getSV9Device(),pos++);
      BasicReader.startReader(this,this, w);
      while (!isReceived && (i++<120))
      {
         Thread.sleep(200);
      }
      if (!isReceived )
      {
         System.err.println("SetRelaisReader.SV9StateReader Timeout+"+this.device.getSV9Device());
      }
      Thread.sleep(100);
      // Like runSetRelay, a timeout only logs, and the reader's stateRead result is returned.
      return w.stateRead(); 
   } 


   public void  save() throws Exception
   {
      write(this,"SAVE");
      DBUser dbUser=DBUser.get(device.getDBDevice().getDBFactory(),dbUserID);
      // Detail text looks like "RelaisIndex:3 Value:true". sourceGroupName is null for jobs built
      // without a group.
      writeSV9Log(this.device, dbUser,"SV9SetRelaisJob","RelaisIndex:"+relaisIndex+" Value:"+value,this.sourceGroupName);    
   }
   
   public void dataChanged(Object source,int type)
    {
       isReceived=true;
    }   
   public File getFile()
   {
      return device.getSV9Device().getRawDataFile();
   }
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
   /**
    * Returns the target to relay 0 off and nulls errorLogText; execute sets the text to empty
    * again before use.
    */
   public void reset()
   {
      relaisIndex=0;
      value=false;
      year=0;
      month=0;
      errorLogText=null;
      isReceived=false;
   }
   public void removeListener()
   {
      device.getSV9Device().removeChangeListener(this);
   }
   /**
    * 900,000 ms, i.e. 15 minutes.
    */
   public long getMaxTime()
   {
      return 15*60*1000;
   }
}
