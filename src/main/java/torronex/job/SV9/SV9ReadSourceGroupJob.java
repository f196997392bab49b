/*
 * Reads the relays of each distinct SV9 device behind a source group, one device at a time, on its
 * own thread. run resolves each source object's channel to its DBSV9Device and collects each
 * device once, calling PollJob.stopTemporay on each port. It then starts an SV9ReadRelaisJob per
 * device through startJob. startJob optionally waits for JobControl to accept the port, runs the
 * job on a new thread and blocks until the job reports state 10 or the wait runs out. When the
 * loop ends, or on an exception, run writes JOB_READY and fans completion out to its own state
 * listeners. Output from a running job resets the wait counter.
 */
package torronex.job.SV9;

import torronex.Debug;
import torronex.Port;
import torronex.Tools.ErrorListener;
import torronex.Tools.StateListener;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobControl;
import torronex.job.JobMain;

import frontoffice.Database.AddressBook.SourceGroup;
import frontoffice.Database.AddressBook.SourceObject;
import frontoffice.Database.Communication.Channel;

import java.util.ArrayList;

public class SV9ReadSourceGroupJob extends Thread implements WriteListener,ErrorListener,StateListener
{
   SourceGroup sourceGroup=null;
   /**
    * Set by stateChanged(10) from the running job, which has this object as a state listener;
    * startJob clears it before each job.
    */
   boolean jobReady=false;
   int jobWaitCount=0;
   /**
    * While false, startJob writes BREAK instead of starting a job, and the port and ready waits
    * stop early.
    */
   boolean active=true;
   BasicJob job=null;
   protected WriteListener writeListener=null;
   protected ErrorListener errorListener=null;
   long dbUserID=0;
   protected ArrayList<StateListener> stateListenerList=null;

   public SV9ReadSourceGroupJob(SourceGroup sourceGroup,long dbUserID )
   {
      this.sourceGroup=sourceGroup;
      this.dbUserID=dbUserID;
   }
   public void run()
   { 
      BasicJob job=null;
      Channel channel=null;
      DBSV9Device dbDevice=null;
      ArrayList<DBSV9Device> list=new ArrayList<DBSV9Device>();
      try
      {
         for (SourceObject source:sourceGroup.sourceObjects())
         {
            channel=source.getAddressDataSource().getChannel();
            // The cast fails for a non-SV9 device; the exception ends run, which still reports ready.
            dbDevice=(DBSV9Device)JobControl.getDBDevice(channel.getDevice().getID());
            // contains uses equals, so a device that sits behind several source objects gets only
            // one read job.
            if (!(list.contains(dbDevice)))
            {
               list.add(dbDevice);
            }
            Port p=dbDevice.getDevice().getPort();
            PollJob.stopTemporay(p);  
         }

         for (DBSV9Device d:list)
         {
            PollJob.stopTemporay(d.getDevice().getPort()); 
            job=new SV9ReadRelaisJob(d,this.dbUserID);
            // 200 is the wait in seconds for waitTillJobReady, i.e. up to 2000 checks of 100 ms.
            startJob(job,200);
         } 
         write(this,"JOB_READY");
         // 123 is this group's own completion signal; stateChanged turns it into type 10 for each
         // listener.
         stateChanged(123); 
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         write(this,"JOB_READY");
         stateChanged(123); 
      } 
   }
   public void  setWriteListener(WriteListener  writeListener)
   {
      this.writeListener=writeListener;
   }
   public void  setErrorListener(ErrorListener  errorListener)
   {
      this.errorListener=errorListener;
   }
   int tt=0;
   public void startJob(BasicJob job,int waitTime)
   {
      job.setWriteListener(this);
      job.setErrorListener(this);
      job.addStateListener(this);
      job.setNextTime(System.currentTimeMillis()-1000);
      JobMain jobMain=JobMain.getDefault();
      jobReady=false;
      boolean portOK=true;
      if (jobMain!=null)
      {
         JobControl jobControl=JobMain.getDefault().getJobControl();
         if (jobControl!=null)
         {
            jobControl.setExternWait(true);
            int count=0;
            // The first check happens before the loop, so a port that is accepted at once causes
            // no wait or message.
            boolean checkPort=jobControl.checkPort(job);
            // Rechecks up to 20 more times, 500 ms apart; portOK ends true if any check passes.
            // Without job control the job starts unchecked.
            while (!checkPort && active && count++<20)
            {
               portOK=false;
               this.write(this, "wait for port\r\n");
               try
               {
                  Thread.sleep(500);
               }
               catch(InterruptedException ex)
               {
               }
               checkPort=jobControl.checkPort(job);
            }
            if (checkPort)
               portOK=true; 
         }
      }
      if (active)
      {
         if (portOK)
         {
            // This thread then blocks in waitTillJobReady, so the device jobs run one after
            // another rather than in parallel.
            Thread t=new Thread(job,"StartSV9Job");
            t.start();
            waitTillJobReady(waitTime);
         }
         else
            this.write(this, "wait for port\r\n");
         // READY is written after each device, whether its job ran, was skipped for the port, or
         // timed out waiting.
         this.write(this, "READY");
      }
      else
         this.write(this, "BREAK");
   }
   /**
    * sec × 10 checks of 100 ms; for example, 200 gives 2000 checks, about 200 s. write and
    * writeError reset jobWaitCount, so the limit counts from the job's last output.
    */
   public void waitTillJobReady(int sec) 
   {
      jobWaitCount=0;
      while ( !jobReady && active && (jobWaitCount<sec*10))
      {
         jobWaitCount++;
         try
         {
            Thread.sleep(100);
         }
         catch(InterruptedException ex)
         {
         }   
      }
   }
   /**
    * Duplicates are ignored. Once the list exceeds 100 entries, the oldest listener is dropped.
    */
   public void addStateListener(StateListener listener)
   {
      if (stateListenerList==null)
         stateListenerList=new ArrayList<StateListener>();
      if (!stateListenerList.contains(listener))
         stateListenerList.add( listener);
      if (stateListenerList.size()>100)
         stateListenerList.remove(0);
   }
   public void removeStateListener(StateListener listener)
   {
      if (stateListenerList!=null)
      {
         stateListenerList.remove(listener);
         // A null list lets stateChanged skip the fan-out when no listeners remain.
         if (stateListenerList.size()==0)
            stateListenerList=null;
      }
   }
   public  void stateChanged(int type)
   {
      // Type 10 comes from a finished device job and releases waitTillJobReady. Other types except
      // 123 are ignored.
      if (type==10)
      {
         jobReady=true;
      }
      else if (type==123)
      {
         if (stateListenerList!=null)
         {
            for (StateListener l:stateListenerList)
               l.stateChanged(10); 
         }
      }
   }
   public void write (Object source,String text)
   {
      // Resetting the counter here lets a job that keeps writing extend its ready wait
      // indefinitely.
      jobWaitCount=0;
      if (writeListener!=null)
         writeListener.write(source,text);
      else 
         Debug.println(source+" WRITE:"+text);
   }
   public void writeError(Object source,int type, String text)
   {
      jobWaitCount=0;
      if (errorListener!=null)
         errorListener.writeError(source,type,text);
      else 
         Debug.println(source+" WRITEERROR:"+text);
   } 

}
