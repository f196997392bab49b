/*
 * Appends timestamped text entries to a small set of rotating log files under the work path's
 * "log" folder. Callers go through writeLog, which asks getLogFile for the current target on every
 * write. That method keeps the chosen file in static state and rotates the set once it passes
 * 10,000,000 bytes.
 */
package torronex.Log;

import torronex.Tools.Toolbox;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class ComLogWriter {
	static File logFile = null;
	static ComLogWriter defaultLogWriter = null;
	
	private ComLogWriter()
	{
		
	}
	public static ComLogWriter getDefault()
	{
		// Lazily created on first request and shared afterwards.
		if (defaultLogWriter==null)
			defaultLogWriter = new ComLogWriter();
		return defaultLogWriter;
	}
	public static File getLogFile()
	{
		File f = null;
		// On the first call the first of files 1, 2, 3 still under the limit is picked; file 3 is
		// used even if it is also over.
		if (logFile == null)
		{
			f = new File(Toolbox.getWorkPath()+File.separator+"log");
			if (!f.exists())
				f.mkdirs();
			logFile = new File(Toolbox.getWorkPath()+File.separator+"log"+File.separator+"ComServerLogFile1.log");
			if (logFile.length()>10000000)
			{
				logFile = new File(Toolbox.getWorkPath()+File.separator+"log"+File.separator+"ComServerLogFile2.log");
			}
			if (logFile.length()>10000000)
			{
				logFile = new File(Toolbox.getWorkPath()+File.separator+"log"+File.separator+"ComServerLogFile3.log");
			}
		} 
		else if(logFile.length()>10000000)
		{
			// rotate: drop file 1, shift 2 -> 1 and 3 -> 2, continue in a fresh file 3
			try
			{
				f = new File(Toolbox.getWorkPath()+File.separator+"log"+File.separator+"ComServerLogFile1.log");
				f.delete();
				// Pauses 500 ms after deleting file 1 before the renames start; any failure during
				// rotation is swallowed and the old file reference stays.
				Thread.sleep(500);
				Toolbox.rename(new File(Toolbox.getWorkPath()+File.separator+"log"+File.separator+"ComServerLogFile2.log"), Toolbox.getWorkPath()+File.separator+"log"+File.separator+"ComServerLogFile1.log");
				Toolbox.rename(new File(Toolbox.getWorkPath()+File.separator+"log"+File.separator+"ComServerLogFile3.log"), Toolbox.getWorkPath()+File.separator+"log"+File.separator+"ComServerLogFile2.log");
				
				logFile =  new File(Toolbox.getWorkPath()+File.separator+"log"+File.separator+"ComServerLogFile3.log");
			}
			catch (Exception e)
			{
				
			}
		}
		
		return logFile;
	}

	public static void writeLog(String text)
	{
		try
		{
			File file = getLogFile();
			// The file is opened in append mode and closed on every call, so each entry is a
			// timestamp line and a text line, both ending in CRLF.
			BufferedWriter f = new BufferedWriter( new FileWriter(file,true));
			f.write(""+Toolbox.getTimeString(System.currentTimeMillis())+"\r\n");
			f.write(""+text+"\r\n");
			f.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
