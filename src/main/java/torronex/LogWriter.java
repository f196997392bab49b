/*
 * Appends timestamped entries to one of three log files in ./log, each capped at 10,000,000 bytes,
 * and rotates among them.
 */
package torronex;

import torronex.Tools.Toolbox;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class LogWriter
{
  static File logFile = null;
  static LogWriter defaultLogWriter = null;
  
  private LogWriter()
  {
  }
  
  public static LogWriter getDefault()
  {
    if(defaultLogWriter == null)
      defaultLogWriter = new LogWriter();
    return defaultLogWriter; 
  }
    
  public static File getLogFile()
  {
    if(logFile == null)
    {
      // On first use, picks the first of files 1, 2 and 3 that is under the size cap; if all three
      // are over, file 3 is used anyway.
      File f = new File("."+File.separator+"log");
      if(!f.exists())
        f.mkdirs();
      logFile = new File("."+File.separator+"log"+File.separator+"EABoxLogFile1.log");
      if(logFile.length() > 10000000)
        logFile = new File("."+File.separator+"log"+File.separator+"EABoxLogFile2.log");
      if(logFile.length() > 10000000)
        logFile = new File("."+File.separator+"log"+File.separator+"EABoxLogFile3.log");
    }
    else if(logFile.length() > 10000000)
    {
      // Once past the cap, file 1 moves on to file 2 without rotation. From file 2 or 3, file 1 is
      // deleted, 2 becomes 1, 3 becomes 2, and writing goes on in a fresh file 3. Failures during
      // rotation are ignored.
      if(logFile.getName().equals("EABoxLogFile1.log"))
      {
        logFile = new File("."+File.separator+"log"+File.separator+"EABoxLogFile2.log");
        return logFile;
      }
      // rotate: drop file 1, shift 2 -> 1 and 3 -> 2, continue writing to 3
      try
      {  
        new File("."+File.separator+"log"+File.separator+"EABoxLogFile1.log").delete();
        Thread.sleep(500);
        Toolbox.rename(new File("."+File.separator+"log"+File.separator+"EABoxLogFile2.log"), "."+File.separator+"log"+File.separator+"EABoxLogFile1.log");
        Toolbox.rename(new File("."+File.separator+"log"+File.separator+"EABoxLogFile3.log"), "."+File.separator+"log"+File.separator+"EABoxLogFile2.log");
        logFile = new File("."+File.separator+"log"+File.separator+"EABoxLogFile3.log");
      }
      catch(Exception e) {}
    }  
    return logFile;
  }

  public static void writeLog(String text)
  {
    try
    {
      File file = getLogFile();
      
      // Opens the file in append mode on each call; each entry is a time line followed by the
      // text.
      BufferedWriter f = new BufferedWriter(new FileWriter(file, true));
      f.write(Toolbox.getTimeString(System.currentTimeMillis())+"\r\n");
      f.write(text+"\r\n");
      f.close();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  

  
}
