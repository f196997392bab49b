/*
 * Runs as a thread that, at a configured daily time or every N minutes, collects all EABox devices
 * and starts one EABoxJobDaily per device for the previous day's window, waiting on each in turn.
 * Each child job reports its result back through dataChanged, which sets jobState, and startJob
 * polls that field. Settings come from initeabox.txt when the no-argument constructor is used.
 * Output files go into a per-day folder under the data folder.
 */
package torronex.job.EABox;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.EABox.EABoxDevice;
import torronex.LogWriter;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.IServiceable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class JobDaily extends Thread implements WriteListener,ErrorListener, DataChangeListener, IServiceable  {
	static boolean active = true; 
	int startHour = 0;
	int startMinute = 0;
	long from = 0;
	long till = 0;
	long nextTime = 0;
	ArrayList <EABoxDevice> list = new ArrayList <EABoxDevice>();
	int jobState = 0;
	File dataFolder = null;
	LogWriter logWriter = null;
	String dataPath = null;
	long intervall = 0; 
	public JobDaily(int aHour, int aMinute) {
	  startHour = aHour;
	  startMinute = aMinute;
	}
	public JobDaily() {
	  try {
		readPara();
	  } catch (Exception ex) { ex.printStackTrace();}
	}
	public void run() {
	  logWriter = LogWriter.getDefault();
	  int i=0;
	  // active is static, so stopService ends the loop of every instance; nextTime starts at 0, so
	  // the first pass runs the jobs at once.
	  while (active) {
	    if (nextTime < System.currentTimeMillis()) {
	      runJobs();
	      initNextTime();
	    }
	    try {
	    	i = 0;
	    	// Sleeps in one-second steps, up to 60, so that clearing active is noticed within
	    	// about a second.
	    	while (active && i++ < 60) 
	    	  sleep(1000);
	    } catch (InterruptedException ex) {
	    }	
	  }
	}
	
	 public void initNextTime() {
	    // intervall is in minutes: with 15, nextTime is now plus 900000 ms.
	    if (intervall > 0) {
	    	nextTime = System.currentTimeMillis() + 60000*intervall;
	    } else {
	        Calendar c = Calendar.getInstance();
	        c.set(Calendar.HOUR_OF_DAY,startHour);
	        c.set(Calendar.MINUTE,startMinute);
	        nextTime = c.getTimeInMillis();
	        // For example, with startHour 2 at 03:00, today's 02:00 is past, so the run moves to
	        // 02:00 tomorrow.
	        if (nextTime < System.currentTimeMillis()) { // past time -> next day
	    	  c.add(Calendar.DAY_OF_YEAR, 1);
		      nextTime = c.getTimeInMillis();
	        }
	     }
	  }
	  
	 public void runJobs() {
		initFromTill();
		initList();
		for (EABoxDevice device : list)	{	
		    // Any result other than 1, including a timeout that leaves it at 0, is logged as an
		    // error.
		    if (active && startJob(device) != 1)
		      writeError(this, jobState, "Error: " + device.getName());
		}
	  }
	
	 public int startJob(EABoxDevice device) {
	    jobState = 0;
	    write(this, "START:" + device.getName());
	    String fileName = null;
	    if (intervall > 0) {
		  // Both branches build the same path: the current day folder plus the device name and
		  // ".dat".
		  fileName = getDayFolder().getAbsolutePath() + File.separator + device.getName() + ".dat";
		} else {
		  fileName = getDayFolder().getAbsolutePath() + File.separator + device.getName() + ".dat";
		}		
	    File file = new File(fileName);
	    EABoxJobDaily job = new EABoxJobDaily(device, file, from, till);
	    job.addChangeListener(this);
        job.start();
	    int i = 0;
	
	    // Waits up to 200 seconds for the child job to report 1 or 2 through dataChanged.
	    while (i++ < 200 && jobState == 0 && active) {
		  try {
		    sleep(1000);
		  } catch (InterruptedException ex) {
		  }
	    }
	    
	    write(this, "END:" + device.getName());
	    return jobState;
	  }
	
	  /**
	   * Interface DataChangeListener 
	   */
	  public void dataChanged(Object source, int type) {
		if (type == 1 || type == 2)
		 jobState = type;
	   }
	
	  /**
		 * init internal device list with all EABox,
		 * is called from runJobs 
		 */
	  public void initList() {
		list.clear();
		for (BasicDevice d : BasicDevice.list()) {
		    // Devices of type 6 are cast to EABoxDevice.
		    if (d.getDeviceType() == 6)
		    	list.add((EABoxDevice) d);
		 }
	  }

	public void initFromTill() {
		// Uses a fixed GMT+01:00 offset, so from (yesterday midnight) and till (today midnight)
		// are exactly 86400000 ms apart.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00")
												, Locale.GERMANY);
	    calendar.set(Calendar.HOUR_OF_DAY,0);
	    calendar.set(Calendar.MINUTE,0);
	    calendar.set(Calendar.SECOND,0);
	    calendar.set(Calendar.MILLISECOND,0);
	    calendar.add(Calendar.DAY_OF_YEAR, -1);
		from = calendar.getTimeInMillis();
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		till = calendar.getTimeInMillis();
	}

   public void startService() throws Exception {
	  Debug.init();
	  // Starts a new instance configured from initeabox.txt, not this one.
	  JobDaily main = new JobDaily();
	  main.start();
   }

   public void stopService() {
      active = false;
	  System.exit(0);
   }
   
   public static void main(String[] args) {
	 JobDaily jobdaily = new JobDaily(0,0);
	 jobdaily.start();	  
   }

	public void write(Object source, String text) {
		Debug.println("text:" + text);
		LogWriter.writeLog(text);
	}

	public void writeError(Object source, int type, String text) {
		LogWriter.writeLog("Error[" + type + "]: " + text);
	}
	
	public File getDataFolder()	{
		if (dataFolder == null) {
		    // A dataPath of two characters or fewer is ignored in favour of "eaboxdata" under the
		    // work path.
		    if (dataPath != null && dataPath.length() > 2)
		    	dataFolder = new File(dataPath);
		    else
				dataFolder = new File(Toolbox.getWorkPath()+ File.separator + "eaboxdata");
		    if (!dataFolder.exists())
			  dataFolder.mkdir();
		}
		return dataFolder;
	}
	
	public File getDayFolder() {
		// For example, a folder named like "2000_01_31", created on first use.
		String name = Toolbox.getCurrentTimeString("yyyy_MM_dd");
		File file = new File(getDataFolderPath() + File.separator + name);
		if (!file.exists())
			file.mkdir();
		return file;
	}
	public String getDataFolderPath() {
	    return getDataFolder().getAbsolutePath();
	}
	
	  /**
	   * read init parameters (name=value lines) from file
	   * @throws Exception IO Error, Parameter Error
	   */
	  public void readPara() throws Exception {
	    // Read from the process working directory; blank lines and "#" comments are skipped.
	    File f = new File("initeabox.txt");
	    if (f.exists()) {
	      String line = null;
	      BufferedReader f2 = new BufferedReader(new FileReader("initeabox.txt"));
	      while ((line = f2.readLine()) != null) {
	        line = line.trim();
	        if (line.length() > 1 && !line.startsWith("#"))
		      initPara(line);
	       }	  
	    }
	}
	  
	  public void initPara(String line)  {
	    // Names are matched case-insensitively and unknown names are ignored; a line without "="
	    // makes the second nextToken throw, which reaches the constructor's catch.
	    StringTokenizer s = new StringTokenizer(line,"=");
	    String name = s.nextToken().trim();
	    String value = s.nextToken().trim();
	    if (name.equalsIgnoreCase("hour")) 
	    	startHour = Integer.parseInt(value);
	    else if (name.equalsIgnoreCase("minute")) 
	     	startMinute = Integer.parseInt(value);
	    else if (name.equalsIgnoreCase("intervall"))
	    	intervall  = Long.parseLong(value);
	    else if (name.equalsIgnoreCase("datapath"))
  		    dataPath = value;
    }


}
