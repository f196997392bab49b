/*
 * Switches the relay behind each source object of a group to one value, one device job at a time,
 * on its own thread. run builds an SV9SetRelaisJob per source object, calling PollJob.stopTemporay
 * on each port, then passes each job to startJob. startJob waits up to about 60 s for the device's
 * port to report closed, starts the job on a new thread and blocks until the job reports state 10
 * or the wait runs out. After the loop, or on an exception, run writes JOB_READY, turns completion
 * into type 10 for its state listeners and, in finally, sets JobControl's external wait back to
 * false.
 */
package torronex.job.SV9;

import torronex.Debug;
import torronex.Port;
import torronex.PortOwner;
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

public class SV9SourceGroupJob extends Thread implements Runnable, WriteListener, ErrorListener, StateListener, PortOwner
{
   SourceGroup sourceGroup=null;
   boolean jobReady=false;
   int jobWaitCount=0;
   boolean active=true;
   BasicJob job=null;
   protected WriteListener writeListener=null;
   protected ErrorListener errorListener=null;
   long dbUserID=0;
   protected ArrayList<StateListener> stateListenerList=null;
   /**
    * The on/off target passed to every relay job in the group.
    */
   boolean value=false;
   JobControl jobControl=null;
   JobMain jobMain=null;

   public SV9SourceGroupJob(SourceGroup sourceGroup,long dbUserID,boolean value)
   {
      this.sourceGroup=sourceGroup;
      this.dbUserID=dbUserID;
      this.value=value;
   }
   public String getOwnerName()
   {
      return "SV9SourceGroupJob";
   }
   public void run()
   { 
      BasicJob job=null;
      Channel channel=null;
      DBSV9Device dbDevice=null;
      try
      {
         jobMain=JobMain.getDefault();
         jobControl= JobMain.getDefault().getJobControl();
         // There is no per-device de-duplication here, so two source objects on one device give
         // two jobs, which run in turn.
         ArrayList <SV9SetRelaisJob>list=new ArrayList<SV9SetRelaisJob>();
         for (SourceObject source:sourceGroup.sourceObjects())
         {
            jobControl.setExternWait(true);
            channel=source.getAddressDataSource().getChannel();
            dbDevice=(DBSV9Device)JobControl.getDBDevice(channel.getDevice().getID());
            // The relay index is the channel number minus 6; for example, channel 8 switches relay
            // 2.
            job=new SV9SetRelaisJob(dbDevice,this.dbUserID,channel.getChannelNr()-6,this.value,this.sourceGroup.getName());        
            list.add((SV9SetRelaisJob)job);
            Port p=job.getDevice().getPort();
            PollJob.stopTemporay(p);
         }
         for (SV9SetRelaisJob j:list)
         { 
            PollJob.stopTemporay(j.getDevice().getPort()); 
            startJob(j,200);
         }
         write(this,"JOB_READY\r\n");
         stateChanged(123); 
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         write(this,"JOB_READY\r\n");
         stateChanged(123); 
      } 
      finally
      {
         jobControl.setExternWait(false);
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
      jobReady=false;
      boolean portOK=true;
      Port p=null;
      if (jobMain!=null && jobControl!=null)
      {
         jobControl.setExternWait(true);
         int count=0;
         p=job.getDevice().getPort();
         // Readiness here means the port reports closed, not a JobControl check.
         boolean checkPort=p.isClosed();
         // Up to 120 checks of 500 ms, about 60 s.
         while (!checkPort && active && count++<60*2)
         {
            // Every fifth check, about every 2.5 s, calls stopTemporay again on the port and
            // reports the owner holding it.
            if (count%5==0)
            {
               if (p!=null && p.getPortOwner()!=null)
               {
                  PollJob.stopTemporay(p);
                  this.write(this, "wait for port (used by "+p.getPortOwner().getOwnerName()+")\r\n");
               }
               else
               {
                  this.write(this, "wait for port (GroupJob)\r\n");
               }
            }
            try
            {
               sleep(500);
            }
            catch(InterruptedException ex)
            {
            }
            checkPort=p.isClosed();
         }
         // False if the port is still open after the limit, or if active became false; the job is
         // then skipped with a message.
         portOK=checkPort;
      }
      if (active)
      {
         if (portOK)
         {
            Thread t=new Thread(job);
            t.start();
            waitTillJobReady(waitTime);
         }
         else
            this.write(this, "wait for port\r\n");
         this.write(this, "READY");
      }
      else
         this.write(this, "BREAK");
   }
   /**
    * sec × 10 checks of 100 ms, so 200 allows about 200 s. Each write or writeError resets the
    * count.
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
   public void addStateListener(StateListener listener)
   {
      if (stateListenerList==null)
         stateListenerList=new ArrayList<StateListener>();
      if (!stateListenerList.contains(listener))
         stateListenerList.add( listener);
      // Beyond 100 listeners, the oldest one is dropped.
      if (stateListenerList.size()>100)
         stateListenerList.remove(0);
   }
   public void removeStateListener(StateListener listener)
   {
      if (stateListenerList!=null)
      {
         stateListenerList.remove(listener);
         if (stateListenerList.size()==0)
            stateListenerList=null;
      }
   }
   /**
    * Type 10 from a finished relay job releases waitTillJobReady, and 123 is the group's
    * completion signal, relayed to each listener as 10.
    */
   public  void stateChanged(int type)
   {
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
   /**
    * Unlike writeError, text is dropped when no write listener is set.
    */
   public void write (Object source,String text)
   {
      jobWaitCount=0;
      if (writeListener!=null)
         writeListener.write(source,text);
   }
   public void writeError(Object source,int type, String text)
   {
      jobWaitCount=0;
      if (errorListener!=null)
         errorListener.writeError(source,type,text);
      else 
         Debug.println(source+" WRITE ERROR:"+text);
   } 

}
