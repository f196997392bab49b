/*
 * Thread that writes log records for a job. The text is split into 200-character pieces with one
 * JobLog per piece. Each record gets a timestamp at least one second after the previous one
 * written by any instance, and job.reset() runs once all pieces are stored. The description is the
 * given text followed by a name for the dial result type.
 */
package torronex.job;

import torronex.Tools.Toolbox;

import frontoffice.Database.Security.DBUser;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobLog;

import java.rmi.ConnectException;

public class JobLogWriter extends Thread
{
  Job job = null;
  String name = null;
  String description = null;
  int type = 0;
  String text = null;
  DBUser dbUser = null;
  long connectTime = 0;
  long transferredBytes = 0;

  public JobLogWriter(Job job, String name, String description, int type, String text)
  {
    super("JobLogWriter");
    this.job = job;
    this.name = name;
    // The appended space is trimmed off again, so "abc" with type 17 becomes "abcDIAL_BUSY"; a
    // type without a name adds nothing.
    this.description = Toolbox.nvl(description) + " ";
    this.description = this.description.trim() + getTypeText(type);
    this.type = type;
    this.text = text;

    if (text != null)
    {
      this.text = text.trim();
    }
  }

  public JobLogWriter(Job job, String name, String description, int type, String text, long connectTime)
  {

    super("JobLogWriter");
    this.connectTime = connectTime;
    this.job = job;
    this.name = name;
	this.description = Toolbox.nvl(description) + " ";
	this.description = this.description.trim() + getTypeText(type);
    this.type = type;
    this.text = text;

    if (text != null)
    {
      this.text = text.trim();
    }
  }
  public JobLogWriter(Job job, String name, String description, int type, String text, long connectTime,long transferredBytes)
  {

    super("JobLogWriter");
    this.connectTime = connectTime;
    this.job = job;
    this.name = name;
	this.description = Toolbox.nvl(description) + " ";
	this.description = this.description.trim() + getTypeText(type);
    this.type = type;
    this.text = text;
    this.transferredBytes = transferredBytes;

    if (text != null)
    {
      this.text = text.trim();
    }
  }

  /**
   * Shared by all writers, so timestamps stay one second apart across instances, not just within
   * one run.
   */
  static long lastTime = 0;

  public void run()
  {
    try
    {
      String[] s = split(text);
      for (String element:s)
      {
        JobLog log = new JobLog(job);

        long time = System.currentTimeMillis();
        // With lastTime 5000 and now 5500 the stamp is raised to 6500, the first whole-second step
        // beyond lastTime + 1000.
        while (time <= lastTime + 1000)
        {
          time += 1000;
        }
        lastTime = time;

        log.setTimeStamp(time);
		log.setDBUser(dbUser);
        log.setName(name);
        log.setDescription(description);
        log.setType(type);
        log.setConnectTime(connectTime);
        log.setTransferredBytes(transferredBytes);
        // A null, empty or over-long piece leaves the message unset, but the record is still
        // stored.
        if (element != null && element.length() > 0 && element.length() <= 200)
        {
          log.setMessage(element);
        }
        log.store();
      }
	  // Runs only after every piece has stored; any exception skips it.
	  job.reset();
    }
    catch (ConnectException cex)
    {
      // A lost connection makes JobControl reload before the error is printed.
      try
      {
        JobControl.reload();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      cex.printStackTrace();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Cuts the text at 200-character steps, the most run stores as a message. 450 chars give [0,200),
   * [200,400) and [400,450). Null or empty text gives one empty string. A length that is an exact
   * multiple of 200 leaves the last entry null, which run skips.
   */
  public static synchronized String[] split(String text)
  {
    if (text == null)
    {
      text = "";
    }

    int size = text.length() / 200;
    size += 1;
    String[] ret = new String[size];

    int start = 0;
    int end = 200;
    int i = 0;
    do
    {
      if (end > text.length())
      {
        end = text.length();
      }
      ret[i] = text.substring(start, end).trim();
      start += 200;
      end = start + 200;
      i++;
    }while(start < text.length());
    return(ret);
  }

  public String getTypeText(int type)
  {
    // Codes 11 to 17 and 24 map to dial result names; every other code gives an empty string.
    String ret = "";
    switch (type)
    {
      case 11:
        ret = "DIAL_NO_CARRIER";
        break;
      case 12:
        ret = "DIAL_NOANSWER";
        break;
      case 13:
        ret = "DIAL_BLACKLISTED";
        break;
	 case 14:
        ret = "DIAL_INIT_1_FAILED";
        break;
	 case 15:
        ret = "JOB_DIAL_INIT_2_FAILED";
        break;
	 case 16:
        ret = "DIAL_INIT_3_FAILED";
        break;
	 case 17:
        ret = "DIAL_BUSY";
        break;
     case 24:
        ret = "JOB_DIAL_NODIALTONE";
        break;

    }
    return (ret);
  }
}
