/*
 * Coordinates one logging run over a list of PWM box devices. run starts one PWMDeviceJob thread
 * per device with the interval in seconds. It then idles in 500 ms steps until stopIt clears the
 * flag, stops every device job, closes all log files and reports END. Device jobs call back into
 * write, which forwards to the listener, and into writeLog. writeLog opens one CSV file per device
 * name on first use, keeps it in the map and flushes after each line.
 */
package torronex.Gui.Device.PWMBox.PWMJob;

import torronex.Device.PWMBox.PWMBoxDevice;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PWMJob extends Thread
{
  WriteListener writeListener = null;
  ArrayList<PWMBoxDevice> valueList = null;
  boolean active = true;
  String folderName = null;
  File logFolder = null;
  BufferedWriter f = null;
  int intervall = 0;
  /**
   * One open writer per device name, kept from first use until closeLogs.
   */
  HashMap<String,BufferedWriter> map = new HashMap<String,BufferedWriter>();
  ArrayList<PWMDeviceJob> jobList = new ArrayList<PWMDeviceJob>();


  
  public PWMJob(WriteListener writeListener,ArrayList<PWMBoxDevice> valueList,String folderName,int intervall)
  {
    this.valueList = valueList;
    this.intervall = intervall;
    this.writeListener = writeListener;
    this.folderName = folderName;
    logFolder = new File(folderName);
    if(logFolder.exists()==false)
    {
      // Creates the folder together with any missing parent folders.
      logFolder.mkdirs();
    }
  }

  public void run()
  {
    PWMDeviceJob job;

    writeListener.write(this,"START "+Toolbox.getCurrentTimeString("dd.MM.yyyy HH:mm:ss")+"\r\n");
    for(PWMBoxDevice d:valueList)
    {
      // A stopIt during startup keeps the remaining devices from being started.
      if(active)
      {
        job = new PWMDeviceJob(this,d,intervall);
        job.start();
        jobList.add(job);
      }
    }
    while(active)
    {
      try{sleep(500);}catch (InterruptedException e){e.printStackTrace();}
    }
    for(PWMDeviceJob j:jobList)
    {
      j.stopIt();
    }
    closeLogs();
    writeListener.write(this,"END "+Toolbox.getCurrentTimeString("dd.MM.yyyy HH:mm:ss")+"\r\n");
  }



  public void stopIt()
  {
    // Only clears the flag; run notices it within about 500 ms and then does the shutdown.
    active = false;
  }


  public static void main(String[] args)
  {
  }


  public void write(Object source,String text)
  {
    writeListener.write(source,text);
  }

  public WriteListener getWriteListener()
  {
    return writeListener;
  }

  public void setWriteListener(WriteListener writeListener)
  {
    this.writeListener = writeListener;
  }

  public File getLogFolder()
  {
    return logFolder;
  }

  public BufferedWriter getLog(String name)
  {
    BufferedWriter ret = null;
    try
    {
      ret = map.get(name);
      if(ret == null)
      {
        String t = Toolbox.getCurrentTimeString("yyyyMMddHHmmss");
        File file = new File(getLogFolder().getAbsolutePath()+File.separator+name+"_"+t+".csv");
        ret = new BufferedWriter(Toolbox.getFileWriter(file,false));
        map.put(name,ret);
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    return ret;
  }
  public void closeLogs()
  {
    try
    {
      for(String name:map.keySet())
      {
        map.get(name).close();
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  /**
   * Synchronized because several device threads call it: two threads cannot both create a writer
   * for the same name or mix their lines. Each line is flushed so the file is current while the
   * job runs.
   */
  public synchronized void writeLog(String name,String text)
  {
    try
    {
      getLog(name).write(text);
      getLog(name).flush();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }



}
