/*
 * Reads an iLon data logger page by page for logger indexes 0 up to maxIndex and the time range
 * from to till. Each page is a request with a start time, a stop time one second past till and a
 * count of 50. Every answer with elements is merged into one IlonLogData, which is handed to the
 * device. The next page starts one second after the latest element time. When logging is enabled,
 * requests and answers are also appended to a per-run text file under ./ilonlog. Expected order:
 * constructor, optional setILonJob, then startReading.
 */
package torronex.Device.ILon.Reader;

import torronex.Device.ILon.ILonDevice;
import torronex.Device.ILon.ILonReader;
import torronex.Device.ILon.IlonLogData;
import torronex.Gui.Service.ServicePara;
import torronex.Log.LogCenter;
import torronex.Tools.Toolbox;
import torronex.job.ILon.ILonJob;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * reads all available data from iLon.<br/>
 * from- and the till- parameters select the appropriate time range <br/>
 * the data received is stored to ILonDevice-instance 
 */
public class ILonDataReader extends ILonReader
{
  //======================================
  long    from      = 0;
  long    till      = 0;
  File    testFile  = new File("ILonDataReader.txt");
  /**
   * Optional; when set, readActive is called after each page is handled.
   */
  ILonJob iLonJob   = null;
  /**
   * Replaced at the start of startReading by the log path without ".txt"; "test" only holds before
   * that.
   */
  String  logName   = "test";

  //--------------------------------------
  public ILonDataReader(ILonDevice device, long from, long till)
  {
    super(device, "ILonDataReader_" + device.getName());
    this.from = from;
    this.till = till;
  }

  //--------------------------------------
  public void setILonJob(ILonJob iLonJob)
  {
    this.iLonJob = iLonJob;
  }

  //+++++++++++++++++++++++++++++++++++++++
  @Override
  /**
   * reads all available data from iLon
   */
  public void startReading()
  {
    File    logDir         = null;
    String  request        = null;
    String  answer         = null;
    // Page size sent as UCPTcount; also the threshold that decides whether a first answer is
    // retried.
    int     max            = 50;
    int     position       = 0;
    long    myFrom         = from;
    long    lastFrom       = 0;
    boolean ready          = false;
    int     elementCount   = 0;
    Calendar calendar      = null;
    String   zone          = null;
    String   sTill         = null;

    int      maxIndex      = 10;
    // Counts consecutive indexes whose first page returned no elements; an index whose first page
    // has data resets it.
    int      countNotOK    = 0;
    boolean  isFirst       = true;
    IlonLogData logData    = null;
    try
    {
        // The directory is pruned only when it already exists; a fresh directory is just created.
        if(ServicePara.getDefault().logData())
        {
          logDir = new File("."+ File.separator + "ilonlog");
          if (!logDir.exists())
          {
            logDir.mkdir();
          }
          else
          {
            checkLog();
          }
        }

        // Dots and spaces in the device name become underscores, e.g. "Hall 1.2" gives
        // "./ilonlog/Hall_1_2_" followed by the yyyy_MM_dd_HH_mm_ss run time.
        logName = "."+File.separator+ "ilonlog"+File.separator+device.getName().replace('.','_').replace(' ','_')+'_' + Toolbox.getCurrentTimeString("yyyy_MM_dd_HH_mm_ss");
        writeLog("START:" + Toolbox.getCurrentTimeString("dd.MM.yyyy:HH:mm:ss") + " " + Toolbox .getTimeString("dd.MM.yyyy:HH:mm:ss", from)
            + " - " + Toolbox.getTimeString("dd.MM.yyyy:HH:mm:ss", till) + "\r\n");

        LogCenter.getDefault().add(3, device.getPort(), "ILON["+device.getName()+"] READ FROM: " + Toolbox .getTimeString("dd.MM.yyyy:HH:mm:ss", from)
        + " TILL: " + Toolbox.getTimeString("dd.MM.yyyy:HH:mm:ss", till));

        calendar = Calendar.getInstance();
        // The stop stamp is till plus one second. For an offset string like "+0100", zone becomes
        // "+01", so the stamp ends in "+01:00", and '.' is then replaced by 'T' to join date and
        // time.
        calendar.setTimeInMillis(till+1000);
        zone  = Toolbox.getTimeString("ZZ", calendar.getTimeInMillis()).substring(0, 3);
        sTill = Toolbox.getTimeString("yyyy-MM-dd.HH:mm:ss" + zone + ":00", calendar
            .getTimeInMillis()).replace('.', 'T');

        // each logger index is read in chunks of at most max elements
        for (int i = 0; i < maxIndex; i++)
        {
          // Each index restarts at from; logData is shared by all indexes, so its max time is
          // zeroed so that paging follows only this index's elements.
          myFrom      = from;
          lastFrom    = 0;
          ready       = false;
          calendar.setTimeInMillis(till+1000);
          isFirst     = true;
          if (logData!=null)
          {
            logData.setMaxTime(0);
          }
          while (!ready)
          {
            calendar.setTimeInMillis(myFrom);
            zone = Toolbox.getTimeString("ZZ", calendar.getTimeInMillis()).substring(0, 3);
            String sFrom = Toolbox.getTimeString("yyyy-MM-dd.HH:mm:ss" + zone + ":00", calendar
                .getTimeInMillis()).replace('.', 'T');
            request = "<iLONDataLogger><Log>\r\n" + "<UCPTindex>" + i + "</UCPTindex>\r\n"
                + "<UCPTstart>" + sFrom + "</UCPTstart>\r\n" + "<UCPTstop>" + sTill
                + "</UCPTstop>\r\n" + "<UCPTcount>" + max + "</UCPTcount>\r\n" + "</Log>\r\n"
                + "</iLONDataLogger>\r\n";
            write(request);
            writeLog(request);
            answer=null;
            position=0;
            elementCount=0;
            // Repeats while the first answer held fewer than max elements, or while under three
            // tries gave nothing. First try 50 stops at once; first try 20 retries once; three
            // empty tries stop. Only the last answer is kept, and each empty answer waits 500 ms.
            do
            {
              LogCenter.getDefault().add(3, device.getPort(), "ILON["+device.getName()+"] REQUEST[" + (position + 1)+ "]:", request);
              answer = getService().dataLoggerRead(request);
              elementCount = getElementCount(answer);
              if (elementCount==0)
              {
                Thread.sleep(500);
              }
              position++;
              if (answer!=null)
              {
                LogCenter.getDefault().add(3, device.getPort(), "ILON["+device.getName()+"] ANSWER[" + position+ "]:", answer);
              }
              else
              {
                LogCenter.getDefault().add(3, device.getPort(), "ILON["+device.getName()+"] ANSWER[" + position+ "]:", "NO DATA");
              }
            }
            while ( ((position==1)&&(elementCount<max))||((position<3)&&(elementCount==0)) );
            
            writeLog(answer);
            if (isFirst&&(elementCount==0))
            {
              isFirst=false;
              countNotOK++;
              if ((countNotOK>3)&&(i>9))
              {
                maxIndex=i;
              }
            }
            else if (isFirst&&(elementCount>0))
            {
              countNotOK=0;
              isFirst=false;
            }
            // The first answer with elements creates logData; later ones are merged into it, and
            // the same object is handed to the device each time.
            if ((answer != null) && (answer.length() > 0) && (elementCount > 0))
            {
              if (logData==null)
              {
                logData = new IlonLogData(answer);
                device.addLogData(logData);
              }
              else
              {
                logData.add(answer);
                device.addLogData(logData);
              }
              // Example: latest time 10:00:00 gives a next start of 10:00:01. If the next page
              // brings no later time, myFrom equals lastFrom and this index ends; reaching till
              // ends it too.
              myFrom=logData.getMaxTime()+1000;
              if ((myFrom<=lastFrom)||(myFrom>=till))
              {
               ready=true;
              }
              lastFrom=myFrom;
              write(answer);
            }
            else
            {
              // A null, empty or element-free answer ends paging for this index.
              ready = true;
              write("no answer\r\n");
            }
            if (iLonJob != null)
            {
              iLonJob.readActive();
            }
          } // while
        } // for
        
        // Stays null when no index returned any elements.
        device.setLogData(logData);
        //----------------------------------- 
        writeLog("ILON READY:" + Toolbox.getCurrentTimeString("dd.MM.yyyy:HH:mm:ss"));
        LogCenter.getDefault().add(3, device.getPort(), "ILON["+device.getName()+"] READY");
    }
    catch (Exception ex)
    {
      // Any exception, including an interrupt during the sleep, ends reading of all remaining
      // indexes.
      write("Error:" + ex.getMessage() + "\r\n");
      LogCenter.getDefault().add(3, device.getPort(), "ILON["+device.getName()+"] ERROR:", ex.getMessage());
      ex.printStackTrace();
    }

  }
  //--------------------------------------
  public int getElementCount(String answer)
  {
    // Counts "<element>" in any letter case; null gives 0. The closing "</element>" never matches,
    // so "<Element>a</Element><Element>b</Element>" gives 2.
    int ret=0;
    int pos=0;
    int index=0;
    String lower=null;
    if (answer!=null)
    {
      lower=answer.toLowerCase();
      do
      {
        pos=lower.indexOf("<element>",index);
        if (pos>=0)
        {
          ret++;
        }
        // Moving past the start of a match ensures the same tag is not counted twice.
        index=pos+5;
      }
      while (pos>=0);
    }
    return ret;
  }
  //--------------------------------------
  public void writeLog(String text)
  {
    // Null text is written as "NULL" and empty text as "NO DATA", so each call leaves a mark in
    // the file.
    if(ServicePara.getDefault().logData())
    {
      if ((text!=null)&&(text.length()>0))
      {
        writeFile(logName+".txt", text);
      }
      else if ((text!=null)&&(text.length()==0))
      {
        writeFile(logName+".txt", "NO DATA");
      }
      else
      {
        writeFile(logName+".txt", "NULL");
      }
    }
  }
  //--------------------------------------
  public void writeFile(String fileName, String content)
  {
    FileOutputStream out = null;
    byte[] bytes = null;
    try
    {
      bytes = content.getBytes();
      // Opens in append mode, so each call adds to the file; content is encoded with the platform
      // default charset, and errors are printed and not rethrown.
      out = new FileOutputStream(fileName, true);
      out.write(bytes);
      out.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  //--------------------------------------
  public void writeFile(File f, String content)
  {
    FileOutputStream out = null;
    byte[] bytes = null;
    try
    {
      bytes = content.getBytes();
      // Same append behaviour as the name-based overload, but for a given File.
      out = new FileOutputStream(f, true);
      out.write(bytes);
      out.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

  }
  //--------------------------------------
  @Override
  public void write(String text)
  {
    super.write(text);
  }
  //--------------------------------------
  public void checkLog()
  {
    File dir = new File("."+ File.separator + "ilonlog");
    File[] files=null;
    files=dir.listFiles();
    // While the directory holds more than 500 entries, deletes the ".txt" files among the first 50
    // listed and lists again; listFiles does not guarantee any order, so which files go is not
    // fixed.
    while (files.length>500)
    {
      for (int i=0;i<50;i++)
      {
        if (files[i].isFile()&&files[i].getName().endsWith(".txt"))
        {
          files[i].delete();
        }
      }
      files=dir.listFiles();
    }
 
  }
}
