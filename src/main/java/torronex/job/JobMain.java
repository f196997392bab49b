package torronex.job;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.DBHandler;
import torronex.Gui.Service.ServicePara;
import torronex.Modem;
import torronex.PortControl;
import torronex.job.NTC.NTCJob;
import torronex.job.SV9.PollJob;

import frontoffice.Database.DBFactory;

/**
 * Starts JobControl, SV9 polling and the NTC job when matching active devices exist, then idles
 * until stopIt.
 */
public class JobMain extends Thread
{

  DBFactory factory = null;
  boolean active = true;
  static JobMain defaultJobMain = null;
  JobControl control = null;
  long checkLastTime = 0;

  public JobMain()
  {
    super("JobMain");
    // The most recently constructed instance becomes the default.
    defaultJobMain = this;
  }

  public JobControl getJobControl()
  {
    return (control);
  }

  public static JobMain getDefault()
  {
    return (defaultJobMain);
  }
  
  /**
   * @return the last time reported by the job control, 0 if there is none
   */
  public long getLastTime()
  {
    long ret = 0; 
    if (getJobControl() != null)
    ret = getJobControl().getLastTime();
    return(ret);
  }

  /**
   * @return the maximum time in ms without a job reported by the job control, 0 if there is none
   */
  public long getMaxTimeWithoutJob()
  {
    long ret = 0;
    if (getJobControl() != null)
    ret = getJobControl().getMaxTimeWithoutJob();
    return(ret);
  }

  /**
   * Must succeed before start, because run builds everything on factory.
   */
  public boolean init()
  {

    boolean ret = true;
    try
    {
      //retry connection
      int count = 0;
      // Up to 11 attempts, sleeping 20 s, 40 s, … 220 s after each failure, about 22 minutes in
      // all.
      do
      {
        ret = true;
        try
        {
          Debug.p("Load factory: " + ServicePara.getDefault().getHost() + " " + ServicePara.getDefault().getUser());
          factory = DBHandler.getDefault().getDBFactory();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          factory = null;
        }
        if (factory == null)
        {
          ret = false;
          DBHandler.reset();
          sleep(20000 * (count + 1));
        }
      } while (!ret && (count++ < 10));
      Debug.p("Load factory OK: " + factory);
      return ret;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      ret = false;
    }
    return ret;
  }

  public void run()
  {
    try
    {
      PortControl.owner = "comservice";

      control = new JobControl(this, factory);
      // JobControl starts paused when readData returns false.
      control.setPause(!ServicePara.getDefault().readData());
      control.start();
      Debug.println("JobMain.start");

      //start sv9 polling if any active sv9 device exists
      if (isSV9())
      {
        Debug.println("JobMain.start2");
        PollJob.startPolling(factory);
      }
      //start NTC Job
      if (isNTC())
      {
        // Prefers a GSM modem and falls back to any active one; without one no SMS job runs.
        Modem modem = findModem();
        if (modem != null)
          ModemJob.initDefault(modem);
        NTCJob ntcJob = new NTCJob(factory);
        ntcJob.start();
      }


      // Keeps the thread alive. The interrupt from stopIt or any exception ends run.
      while (active)
      {
        
        sleep(1000);
        
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public void restartPollJob()
  {
    if (isSV9())
    {
      PollJob.stopPolling();
      PollJob.startPolling(factory);
    }
  }

  public boolean isSV9()
  {
    boolean ret = false;
    for (BasicDevice d : BasicDevice.list())
    {
      if (d.getDeviceType() == 15 && d.isActive())
      {
        ret = true;
        break;
      }
    }
    Debug.show();
    return (ret);
  }

  public Modem findModem()
  {
    Modem modem = null;
    //find gsm > Modem else take any active modem
    for (Modem m : Modem.list())
    {
      // Matches "gsm" anywhere in the name, ignoring case.
      if (m.isActive() && m.getName().toLowerCase().indexOf("gsm") >= 0)
      {
        modem = m;
        break;
      }
    }
    if (modem == null)
    {
      for (Modem m : Modem.list())
      {
        if (m.isActive())
        {
          modem = m;
          break;
        }
      }
    }
    return (modem);
  }

  public boolean isNTC()
  {
    boolean ret = false;
    for (BasicDevice d : BasicDevice.list())
    {
      if (d.getDeviceType() == 20 && d.isActive())
      {
        ret = true;
        break;
      }
    }
    Debug.show();
    return (ret);
  }

  public void stopIt()
  {
    active = false;
    if (control != null)
    {
      try
      {
        control.stopIt();
        int c = 0;
        while (c++ < 10 && control.isAlive())
        {
          Thread.sleep(100);
        }
        // A control thread still alive a second after stopIt is ended with Thread.stop.
        if (control.isAlive())
        {
          control.stop();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    // Wakes the sleep in run so the loop sees active false.
    this.interrupt();
  }
}
