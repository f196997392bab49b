/*
 * Groups BasicJob entries that share the first job's port and owner name, so they can be handled
 * as one PortOwner. The first job passed to the constructor fixes the group's name, port, owner
 * name and lastTime; add only appends to the shared list.
 */
package torronex.job;

import torronex.Port;
import torronex.PortOwner;

import java.util.ArrayList;

public class BasicJobGroup implements PortOwner
{
  /**
   * Holds the first job plus every job passed to add; list() hands out this same list, not a copy.
   */
  ArrayList<BasicJob> list = new ArrayList<BasicJob>();
  String name = null;
  Port port = null;
  BasicJob firstBasicJob = null;
  int lastTime = 0;
  
  public BasicJobGroup(BasicJob basicJob)
  {
    name = basicJob.getUniquePortName();
    firstBasicJob = basicJob;
    list.add(basicJob);
    //get smallest cycle time
    if (lastTime == 0 && basicJob.getJob() != null)
    {
      // The job's last time is divided by 1000 and truncated, so 125999 becomes 125.
      lastTime = (int)(basicJob.getJob().getLastTime()/1000);
    }
    else
    if (basicJob.getJob() != null)
    {
      int time = (int)(basicJob.getJob().getLastTime()/1000);
      if (time > 100000 && time < lastTime)
      {
        lastTime = time;
      }
    }
    
    
  }
  
  public Port getPort()
  {
    // Looked up on each call through the first job's device, so it follows any port change on that
    // device.
    return firstBasicJob.getDevice().getPort();
  }
  
  public BasicJob getFirstBasicJob()
  {
    return firstBasicJob;
  }
  
  public void add(BasicJob basicJob)
  {
    list.add(basicJob);
  }
  
  public ArrayList<BasicJob> list()
  {
    return list;
  }
  
  public String getOwnerName()
  {
    if (firstBasicJob != null)
    {
      // With job type "X" and device name "Y" the owner name is "X_FREE_Y".
      return(firstBasicJob.getJobTypeName()+"_FREE_"+firstBasicJob.getDBDevice().getDevice().getName());
    }
    return "BasicJobGroup";
  }
  
  public int getLastTime()
  {
    return(lastTime);
  }

  
  
  public String toString()
  {
    if (getPort() != null)
    return(getOwnerName()+" "+getPort());
    else
    return(getOwnerName());
  }
}
