/*
 * Links a local BasicDevice to its database Device record, the service Job for that record, and
 * the Computer row for this host. getDBDevice finds the record or creates it, with the subclass
 * filling it through initDBDevice. It copies the local name to the record and job, sets the source
 * host, and afterwards reloads the cached record every five minutes. getJob keeps the job for 15
 * seconds, creates one when none exists, keeps its name and computer current, and copies its
 * active flag onto the device. Each ConnectException triggers JobControl.reload().
 */
package torronex.job;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.DBHandler;
import torronex.Gui.Service.ServicePara;
import torronex.Tools.Toolbox;

import frontoffice.Database.Communication.Computer;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Service.Job;

import java.net.InetAddress;
import java.rmi.ConnectException;

public abstract class DBDevice
{

  protected DBFactory factory = null;
  protected Device dbDevice = null;
  protected Job job = null;
  protected BasicDevice device = null;
  Computer computer = null;
  /**
   * Time the job was last fetched; getJob discards the cached job once this is 15 seconds old.
   */
  protected long lastTime = 0;
  /**
   * Only matters when a job is created: 0 gives period 1, any other value gives period 4 at minute
   * 15.
   */
  int period = 0;

  public DBDevice(BasicDevice device, DBFactory factory)
  {
    this.factory = factory;
    this.device = device;
    // The factory is assigned first because getDBDevice reaches getComputer through the source
    // host check, and getComputer queries the factory.
    getDBDevice();
  }

  public DBDevice(BasicDevice device, DBFactory factory, int period)
  {
    this.factory = factory;
    this.device = device;
    this.period = period;
    getDBDevice();
  }

  public void setFactory(DBFactory factory)
  {
    this.factory = factory;
  }

  public BasicDevice getDevice()
  {
    return (device);
  }

  /**
   * Starting at 0 means the first call after the record is cached reloads it at once.
   */
  long lastReload = 0;
  
  public Device getDBDevice()
  {
    if (dbDevice == null)
    {
      try
      {
        dbDevice = device.getDBDevice();
        if (dbDevice == null)
        {
          // No record yet: one is created, the subclass initialises it, and the device is saved; a
          // failed save is only printed and the new record is kept.
          dbDevice = DBHandler.getDefault().createDBDevice(device);
          initDBDevice();
          try
          {
            device.save();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        else
        {
          // The names are compared ignoring case; on a mismatch the record takes the local name
          // and the job's name and description follow it.
          if (!device.getName().equalsIgnoreCase(dbDevice.getName()))
          {
            dbDevice.setName(device.getName());
            try
            {
              dbDevice.store();
              job = JobDeviceMap.getDefault().getJob(dbDevice);
              if (job != null)
              {
                // Fetching the job here starts the 15-second window in which getJob reuses it.
                lastTime = System.currentTimeMillis();
                if ((job.getName() == null) || (!job.getName().equals(dbDevice.getName())))
                {
                  job.setName(dbDevice.getName());
                  job.store();
                }
                if ((job.getDescription() == null) || (!job.getDescription().equals(dbDevice.getDeviceLocation().getName())) )
                {
                  job.setDescription(dbDevice.getDeviceLocation().getName());
                  job.store();
                }
              }
            }
            catch (Exception ex1)
            {
              ex1.printStackTrace();
            }
          }
          // Reached when the names matched or the job lookup above failed; a job found here gets
          // both name and description rewritten only if its name differs.
          if (job == null)
          {
            try
            {
              job = JobDeviceMap.getDefault().getJob(dbDevice);
              lastTime = System.currentTimeMillis();
              if (job != null && !job.getName().equals(dbDevice.getName()))
              {
                job.setName(dbDevice.getName());
                job.setDescription(dbDevice.getDeviceLocation().getName());
                job.store();
              }
            }
            catch (Exception ex1)
            {
              ex1.printStackTrace();
            }
          }
        }

        // The stored host is accepted in either "name[:port]" or "ip[:port]" form; only when it
        // matches neither is it replaced with the name form.
        if (!dbDevice.getSourceHost().equalsIgnoreCase(getSourceAddress()) && !dbDevice.getSourceHost().equalsIgnoreCase(getSourceIP()))
        {
          dbDevice.setSourceHost(getSourceAddress());
          dbDevice.store();
        }
      }
      catch (ConnectException cex)
      {
        // On a lost connection JobControl reloads; if dbDevice is still null, the next call starts
        // the lookup again.
        try
        {
          JobControl.reload();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      catch (Exception ex)
      {

        ex.printStackTrace();
      }
    }
    else
    {
      //reload if device cache too old
      if (lastReload < System.currentTimeMillis()-1000*60*5)  //5 minutes
      {
        try
        {
          dbDevice.reload();
          lastReload = System.currentTimeMillis();
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    return (dbDevice);
  }

  /**
   *
   * @return the job
   */
  public Job getJob()
  {
    // After 15 seconds the job is dropped and fetched again through JobDeviceMap, which keeps its
    // own cache.
    if (lastTime < System.currentTimeMillis() - 15000)
    {
      job = null;
    }
    if (job == null)
    {
      try
      {
        int count = 0;
        job = JobDeviceMap.getDefault().getJob(dbDevice);
        if (job == null)
        {
          Debug.println("Job null for Device:" + getDBDevice() + " Type:" + 0);
          if (getDBDevice() != null)
          {
            Debug.println("Job null  Device:" + getDBDevice().getName() + " ID:" + getDBDevice().getid());
          }
          Debug.println("DBDevice:" + device.getName() + " " + device.getDeviceID());

          // New jobs are type 0 and active, tied to this host's computer and the database device.
          job = factory.createJob();
          job.setName(getDBDevice().getName());
          job.setComputer(getComputer());
          job.setDevice(getDBDevice());
          job.setType(0);
          if (period == 0)
          {
            job.setPeriod(1);
          }
          else
          {
            job.setPeriod(4);
            job.setMinute(15);
          }
          job.setIsActive(true);
          try
          {
            job.store();
          }
          catch (Exception e)
          {
            e.printStackTrace();
            // A job that cannot be stored ends the whole process with exit code 0.
            System.exit(0);
          }
        }
        else
        {
          if (job.getName() == null || !job.getName().equals(getDBDevice().getName()))
          {
            job.setName(getDBDevice().getName());
            try
            {
              job.store();
            }
            catch (Exception e)
            {
              e.printStackTrace();
              System.exit(0);
            }
          }
          // The job is moved to this host when it has no computer or a different computer id.
          if (job.getComputer() == null || job.getComputer().getid() != getComputer().getid())
          {
            job.setComputer(getComputer());
            try
            {
              job.store();
            }
            catch (Exception e)
            {
              e.printStackTrace();
              System.exit(0);
            }
          }

        }
        
        // Set only after the lookup finishes without an exception, so a failed lookup is retried
        // on the next call.
        lastTime = System.currentTimeMillis();
      }
      
      catch (ConnectException cex)
      {
        try
        {
          JobControl.reload();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    
    //synchronize active
    if (job != null && job.isActive() != device.isActive())
    {
      device.setIsActive(job.isActive());
      try
      {
        device.save();
      }catch(Exception e)
      {
        e.printStackTrace();
      }
    }

    return (job);
  }

  public abstract void initDBDevice() throws Exception;

  public String getSourceAddress()
  {
    String ret = getComputer().getName();
    int port = ServicePara.getDefault().getPort();
    // With the port at 2001 the result is just the host name; with port 2005 it is "host:2005".
    if (port != 2001)
    {
      ret += ":" + port;
    }
    return ret;
  }

  public String getSourceIP()
  {
    String ret = getComputer().getIP();
    int port = ServicePara.getDefault().getPort();
    if (port != 2001)
    {
      ret += ":" + port;
    }
    
    return ret;
  }
  public Computer getComputer()
  {
    // Cached after the first lookup; a computer is created only when both the name and IP are
    // known and no match exists. On failure the field stays null and the next call retries.
    if (computer == null)
    {
      try
      {
        InetAddress inetAddress = Toolbox.getHost();
        String ip = inetAddress.getHostAddress();
        String name = inetAddress.getHostName();
        computer = factory.findComputer(name, ip);
        if (ip != null && name != null && computer == null)
        {
          computer = factory.createComputer();
          computer.setName(name);
          computer.setIP(ip);
          computer.store();
        }
      }
      catch (ConnectException cex)
      {
        try
        {
          JobControl.reload();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    return (computer);
  }
}
