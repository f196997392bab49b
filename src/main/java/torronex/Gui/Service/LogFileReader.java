/*
 * Rereads the whole log from the start on each change and skips the lines already counted in
 * currentLine, so the shared list holds only new lines when passed to addLines. A file shorter
 * than before is read again from its first line. The list is cleared by every read, so the
 * receiver must use or copy it before the next one.
 */
package torronex.Gui.Service;

import torronex.Tools.Toolbox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Polls the service log (work path log/wrapperserver.log, where StartServiceThread points the
 * wrapper) every pause milliseconds (default 10000) and hands only newly appended lines to the
 * dialog.
 */
public class LogFileReader extends Thread
{
	File file=null;
	long pause=0;
	LogViewerDialog frame=null;
	boolean active=true;
	ArrayList<String> list=null;
	/**
	 * -1 makes the first check see a change whenever the file exists.
	 */
	long lastSize=-1;
	int currentLine=-1;
	
	public LogFileReader(LogViewerDialog frame)
	{
		this.frame=frame;
		pause=10000;
	}
	
	public void run()
	{
		file = new File(Toolbox.getWorkPath()+File.separator+"log"+File.separator+"wrapperserver.log");
		list=new ArrayList<String>();
		try
		{
			sleep(500);
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		System.out.println("File:"+file.getAbsolutePath());
		
		// The try is the loop body, so an exception is printed and polling continues.
		while (active)
		try
		{
			if (file.exists())if (file.length()!=lastSize)
			{
				if (file.length()<lastSize)currentLine=-1;
				lastSize=file.length();
				read();
				frame.addLines(list);
				
			}
			long x=pause;
			// Sleeps in 500 ms steps so stopIt takes effect within about half a second; a pause of
			// 1200 runs three steps, 1500 ms.
			while ((x>0)&&active)
			{
				x=x-500;
				sleep(500);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void read()
	{
		list.clear();
		try
		{
			String line = null;
			Charset charSet=Toolbox.getDefaultCharset();
			FileInputStream inputStream = new FileInputStream(file);
			InputStreamReader inputReader = new InputStreamReader(inputStream,charSet);
			BufferedReader bufferedReader = new BufferedReader(inputReader);
			int count=0;
			while ((line = bufferedReader.readLine ()) != null)
			{
				count++;
				if (count>currentLine)
				{
					line=line.trim();
					
					// Caps the batch: once it exceeds 8000 lines the oldest are dropped down to
					// 7000.
					if (list.size()>8000)
					{
						while (list.size()>7000)list.remove(0);
					}
					list.add(line);
					
				}
			}
			currentLine=count;
			
			inputReader.close();
			bufferedReader.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void stopIt()
	{
		active=false;
	}
	
	public long getPause()
	{
		return pause;
	}

	public void setPause(long pause)
	{
		this.pause = pause;
	}
	

}
