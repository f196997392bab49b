/*
 * Keeps one process-wide cache of the job for each device and the time each job was last handed
 * out. getJob loads the job on a miss, keeps the last of several matching jobs and force-deletes
 * the others. It reloads a cached job unused for 15 minutes and clears both maps after every 10000
 * calls.
 */
package torronex.job;

import torronex.Device.Common.DBHandler;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Service.Job;

import java.util.HashMap;

public class JobDeviceMap
{
  private static JobDeviceMap jobDeviceMap = null;
  DBFactory factory = null;
  HashMap<Long, Job> map = new HashMap<Long, Job>();
  HashMap<Long, Long> mapTime = new HashMap<Long, Long>();
  long last = 0;

  private JobDeviceMap()
  {
    factory = DBHandler.getDefault().getDBFactory();
  }

  public static JobDeviceMap getDefault()
  {
    if (jobDeviceMap == null)
    {
      jobDeviceMap = new JobDeviceMap();
    }
    return (jobDeviceMap);
  }

  //clean all after 10thsd calls
  static int counter = 0;

  public synchronized Job getJob(Device device) throws Exception
  {
    // The counter is static; on call 10001 both maps are cleared and every job is loaded from the
    // database again.
    counter++;
    if (counter > 10000)
    {
      map.clear();
      mapTime.clear();
      counter = 0;
    }
    Job job = map.get(device.getid());
    if (job == null) //load from DB
    {
      DBObjectList<Job> jobList =Job.getAll(0, device);
      if (jobList.size() > 0)
      {
        job = jobList.get(jobList.size()-1);
        map.put(device.getID(), job);
      }
      
      // The first entry keeps being deleted while more than one job remains; the job kept is the
      // last in the list.
      while (jobList.size()>1)
      {
        Thread.dumpStack();
        System.err.println("Job Error: "+jobList.get(0).getid()+" "+jobList.get(0).getName());
        jobList.get(0).forceDelete();
      }
    }
    
    if (job != null)
    {
      Long time = mapTime.get(job.getID());
      // 15*60*1000 is 900000 ms; a job last handed out more than 15 minutes ago is reloaded before
      // it is returned.
      if (time != null && time < System.currentTimeMillis()-15*60*1000)
      {
        job.reload();
      }
      mapTime.put(job.getID(), System.currentTimeMillis());
    }
    return (job);
  }
}
