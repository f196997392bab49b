/*
 * Runs the communication service: it starts JobMain, then the data service, the log service and
 * the special job main. Once an hour it compares the job control's last job time and allowed gap
 * with the clock, and restarts the Windows service when jobs are overdue. Restarting closes the
 * serial ports, writes and launches a batch file that stops and starts the service, and then
 * exits. Its wait(sec) sleeps in one-second steps and ends early once active is cleared.
 */
package torronex.job;

import torronex.Debug;
import torronex.Device.Common.DBHandler;
import torronex.Log.MainLogService;
import torronex.Modem;
import torronex.PortOwner;
import torronex.Serial;
import torronex.Service.MainDataService;
import torronex.Tools.Toolbox;
import torronex.job.Special.SpecialJobMain;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class JobMainWatchDog extends Thread implements IServiceable,PortOwner
{

  boolean active = true;
  JobMain jobMain = null;
  MainDataService dataService = null;
  MainLogService logService = null;

  @Override
  public void startService()
  {
    super.start();
  }

  @Override
  public void stopService()
  {
    try
    {
      stopAllServices();
      stopIt();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void stopIt()
  {
    active = false;
  }
  
  public JobMainWatchDog()
  {
    super("JobMainWatchDog");
  }
/**
 * Set when run starts; restart uses it to close the ports, so restart needs run to have begun.
 */
static JobMainWatchDog jobMainWatchDog = null;
  public void run()
  {
    jobMainWatchDog = this;
    Debug.init();
    
    long lastTime = System.currentTimeMillis();
    
    try
    {
      startAllServices();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Without the database factory and the services there is nothing to watch, so the process
      // exits.
      Debug.exit();
    }
    // Gives the started services six seconds before the watch loop begins.
    wait(6);
    
    
    while (active)
    {
      if (System.currentTimeMillis()-lastTime > 1000*60*60) //every 60 minutes
      {
        Debug.println("jobMain.getLastTime():"+Toolbox.getTimeString(jobMain.getLastTime())+" jobMain.getMaxTimeWithoutJob():"+jobMain.getMaxTimeWithoutJob());
        JobControl.prinJobStack();

        // Checked only when the allowed gap is over 180000 ms and the last time is past 36000000
        // ms; with gap 300000 a restart happens once the clock passes lastTime + 360000.
        if (jobMain.getMaxTimeWithoutJob() > 1000*60*3 && jobMain.getLastTime() > 1000*60*60*10)
        {
          if (jobMain.getLastTime()+jobMain.getMaxTimeWithoutJob()+1000*60 < System.currentTimeMillis())
          {
            Debug.println("jobMain.getLastTime():"+Toolbox.getTimeString(jobMain.getLastTime())+" jobMain.getMaxTimeWithoutJob():"+jobMain.getMaxTimeWithoutJob());
            restart();
            // Returning ends the watchdog thread; the restart batch takes over.
            return;
          }
        }
        lastTime = System.currentTimeMillis();
      }
      // The loop wakes every 20 seconds, so the hourly check runs at most 20 seconds late.
      wait(20);
    }
  }

  public static void restart()
  {
    try
    {
      System.out.println("SERVICE RESTART "+Toolbox.getCurrentTimeString("dd.MM.yyyy HH:mm"));
      JobControl.prinJobStack();
      //try to close ports 
      Thread t = new Thread()
      {

        public void run()
        {
          jobMainWatchDog.closePorts();
        }
      };
      // Ports are closed in their own thread so a hanging close cannot block the restart for more
      // than five seconds.
      t.start();
      // join - if end not in 5s, don't wait
      t.join(5000L);
      // Overwrites restart.bat in the working directory; it pauses, then stops and starts the
      // comserver service.
      File file = new File("restart.bat");
      BufferedWriter f = null;
      f = new BufferedWriter(new FileWriter(file, false));
      f.write("ping -n 10 localhost>nul\r\n");
      f.write("net stop comserver\r\n");
      f.write("net start comserver\r\n");
      f.write("exit\r\n");
      f.close();

      System.out.println("Restart service comserver");
      Toolbox.exec("cmd /c start restart.bat");
      Debug.exit();

    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
  }

  public void closePorts()
  {
    try
    {
      Serial.getDefault().closeAll(this);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public void startAllServices() throws Exception
  {
    Modem.resetList();
    jobMain = new JobMain();
    // Nothing else starts unless JobMain gets a database factory; otherwise an exception reaches
    // run.
    if (jobMain.init())
    {
      jobMain.start();
      dataService = new MainDataService();

      dataService.start();

      try
      {
        logService = new MainLogService(MainLogService.PORT_SERVICE);
        logService.start();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
      SpecialJobMain.getDefault().start();
    }
    else
    {
      if (DBHandler.getDefault() != null)
      {
        System.err.println("DBHandler.getDefault().isActive():" + DBHandler.getDefault().isActive());
      }
      throw (new Exception("Error JobMain.init()"));
    }
  }

  public void stopAllServices() throws Exception
  {
    if (dataService != null)
    {
      dataService.stopIt();
    }
    if (jobMain != null)
    {
      jobMain.stopIt();
      int c = 0;
      try
      {
        // Waits up to one second in 100 ms steps, then calls stop whether or not the thread has
        // ended.
        while (c++ < 10 && jobMain.isAlive())
        {
          this.sleep(100);
        }
        jobMain.stop();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    if (logService != null)
    {
      try
      {
        logService.stopIt();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    SpecialJobMain.getDefault().stopIt();
  }

  public void wait(int sec)
  {
    int count = 0;    
    // Ends after sec seconds or as soon as active is false, so stopIt takes effect within one
    // second.
    while (active && count < sec)
    {
      try
      {
    
				sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			count++;
    }
  }

  public String getOwnerName()
  {
    return "JobMainWatchDog";
  }
}
