/*
 * Polls one PWM box on its own thread and logs its readings. run opens the device's port, then
 * repeats a cycle while active: it starts a fresh PWMBoxLogReader, waits up to 12 s for
 * dataChanged, then waits out the rest of the interval. dataChanged raises the received flag, and
 * on a finished read it appends a timestamped line to the owning PWMJob's log for this device.
 * Write and error messages go to the PWMJob. stopIt ends the loop, closes the port and unregisters
 * the listener.
 */
package torronex.Gui.Device.PWMBox.PWMJob;

import torronex.Device.Common.BasicReader;
import torronex.Device.PWMBox.PWMBoxDevice;
import torronex.Device.PWMBox.PWMBoxLogReader;
import torronex.IPortReader;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

public class PWMDeviceJob extends Thread implements DataChangeListener, WriteListener, ErrorListener, PortOwner
{
  PWMJob pwmJob = null;
  PWMBoxDevice device = null;
  boolean active = true;
  PWMBoxLogReader reader = null;
  boolean received = false;
  /**
   * Held in milliseconds: the constructor multiplies the seconds it is given by 1000, so 30
   * becomes 30000.
   */
  long intervall = 0;
  /**
   * Set just before each read starts, so the interval counts from the start of the read and
   * includes the time spent waiting for the reply.
   */
  long lastTime = 0;



  public PWMDeviceJob(PWMJob pwmJob,PWMBoxDevice device,int intervall)
  {
    super("PWMDeviceJob_"+device.getName());
    this.device = device;
    this.intervall = intervall * 1000L;
    this.pwmJob = pwmJob;
    // Registered here and removed again in stopIt.
    device.addChangeListener(this);
  }

  public String getOwnerName()
  {
	  return "PWMDeviceJob_"+device.getName();
  }
  
  public void run()
  {
    int count = 0;
    device.setWriteListener(this);
    device.setErrorListener(this);
    // 10: port opened successfully
    if(device.open(this) == Port.PORT_OK)
    {
      while(active)
      {
        pwmJob.write(this,"\r\nread:"+device.getName());
        try
        {
          received = false;
          // A new reader is made for each cycle and kept in the field so stopIt can stop the one
          // that is running.
          reader = new PWMBoxLogReader(device);
          lastTime = System.currentTimeMillis();
          BasicReader.startReader(this,this,reader);

          count = 0;
          // Waits at most 60 × 200 ms = 12 s; count++ < 60 allows exactly 60 sleeps before giving
          // up on a reply.
          while(received == false && active == true && count++ < 60)
          {
            sleep(200);
          }
          if(active == true)
          {
            // With a 30 s interval and a reply after 2 s, this sleeps in 500 ms steps for about 28
            // s more. The loop does not check active, so a stop during this wait takes effect only
            // when the wait ends.
            while(System.currentTimeMillis() - lastTime < intervall)
            {
              sleep(500);
            }
          }
        }
        catch (Exception e)
        {
          pwmJob.write(this,"\r\nerror:"+e.getMessage());
          e.printStackTrace();
        }
      }
    }
    else
    {
      // stopIt sets active to false and closes the device before the error is reported.
      stopIt();
      pwmJob.write(this,"\r\nerror: open port failed: "+device.getPort().getName());
    }
  }

  public void dataChanged(Object source, int type)
  {
    // Any change notification ends the reply wait, whatever its type.
    received = true;
    // 3: read operation finished
    if(type == 3)
    {
      // Writes one CSV row of the form "dd.MM.yyyy HH:mm:ss;<log data>" to the log keyed by the
      // device name.
      pwmJob.writeLog(device.getName(),Toolbox.getCurrentTimeString("dd.MM.yyyy HH:mm:ss")+";"+device.getLogData()+"\r\n");
    }
  }

  public void stopIt()
  {
    if(reader != null)
    {
      reader.stopIt();
    }
    device.close(this);
    device.removeChangeListener(this);
    active = false;
  }

  public void writeError(Object source, int type, String name)
  {
    pwmJob.write(this,name);
  }


  public void write(Object source,String s)
  {
    // Messages from port readers are dropped. All others are forwarded with this job as the
    // source.
    if(source instanceof IPortReader == false)
    {
      pwmJob.write(this,s);
    }
  }

}
