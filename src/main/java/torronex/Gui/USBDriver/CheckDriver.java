/*
 * Installs a USB driver package from the local driver folder by writing a batch file into a shared
 * data folder and running it elevated through cmd.exe. run, on its own thread, calls createSetup,
 * which deletes any old ready.txt and writes a batch that runs pnputil on mchpcdc.inf with output
 * redirected to ready.txt. It then launches that batch through executeAsAdministrator, polls for
 * ready.txt and finally calls the dialog's installReady. getWorkPath, getPNPUtilPath and is64Bit
 * cache their results once found, and exec runs a command line and collects its output.
 */
package torronex.Gui.USBDriver;

import com.sun.jna.WString;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Kernel32Util;

import torronex.Debug;
import torronex.Tools.MyTokenizer;
import torronex.Tools.Toolbox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import test.Shell32X;

public class CheckDriver extends Thread
{

    /**
     * root is the driver folder relative to the working directory; ready starts as
     * driver/ready.txt and is replaced in run by the file in the work path, which changes what
     * checkExists tests.
     */
    File root= new File("driver");
	File ready= new File("driver"+File.separator+"ready.txt");

	 /**
	  * Shared by all instances; null means not yet determined.
	  */
	 static Boolean is64Bit=null;
	 USBDriverDialog dialog=null;
     public CheckDriver(USBDriverDialog dialog) { this.dialog=dialog; }
     
     @Override
	public void run()
	{
		try
		{
    	   String path= root.getAbsolutePath();
   	       String program= null;
		 

   	       String osName = System.getProperty("os.name").toLowerCase();
	    	   Debug.println("osName:"+osName);


    	    if(is64Bit())
    	    	 program= path+File.separator+"setup.bat";
    	    else
       	     program= (path)+("setup.bat");

    	    // Writes the batch and removes any stale ready.txt first, so the wait below only sees
    	    // a file from this run.
    	    createSetup(path);
    	     {
    	    	// ShellExecuteEx with runas returns once the process is launched, not when it
    	    	// finishes, so completion is detected through ready.txt.
    	    	executeAsAdministrator(path,getCMDPath(),"/c "+getWorkPath()+"\\setupUSBSMS22.bat");
    	    	ready=new File(getWorkPath()+File.separator+"ready.txt");

    	    	
    	    	// wait up to 10 seconds for the elevated setup to write ready.txt
    	    	Thread t2 = new Thread() 
    	    	{
    	    		@Override
					public void run()
    	    		{ 
    	    			// x goes 0 to 9, so at most ten checks about one second apart; the loop
    	    			// ends early once the file exists.
    	    			int x=0;
    	    			while(x++<10) { if(ready.exists()) break; try { sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); } }
	    	    	    	    	
       	    	    	Debug.println("Ready"+ready.getAbsolutePath()+" "+ready.exists());
    	    		}
    	    	};
    	    	t2.start();
    	    	// join blocks this CheckDriver thread, not the Swing event thread, until polling
    	    	// ends.
    	    	t2.join();
    	    	

    	    	// Called whether or not ready.txt appeared within the wait.
    	    	dialog.installReady();
    	     }
			 
		}
	   catch(Exception e) { e.printStackTrace(); }
		

	}

     
     String workPath=null;
     public String getWorkPath()
     {
    	// Computed once per instance: C:\ProgramData if it exists, otherwise the user home, plus
    	// ComServerData, e.g. C:\ProgramData\ComServerData.
    	if(workPath==null)
    	{
    		workPath="C:"+File.separator+"ProgramData";
    	    if(!new File(workPath).exists()) workPath=System.getProperty("user.home");
    	    
    	    workPath=workPath+File.separator+"ComServerData";
    	    File f= new File(workPath);
          	// mkdir creates only the last level; its parent was checked to exist or is the home
          	// folder.
          	if(!f.exists()) { try { f.mkdir(); } catch(Exception e) {e.printStackTrace(); } }
    	}
    	return workPath;
     }
	public static boolean is64Bit()
	{
		String t=null;
		// Any "64" in the wmic output, e.g. "64-bit", gives true; any exception caches false.
		if(is64Bit==null)
		{
		  try
		  {
		    t=exec("wmic OS get OSArchitecture");
		    if(t!=null)
		    {
		    	is64Bit=t.indexOf("64")>=0;
		    } else is64Bit=(new File("64bit.txt")).exists();
		    
		    System.out.println(">"+t);
		   
		  } catch(Exception e) {	  is64Bit=false;  e.printStackTrace(); }
		}
	  return is64Bit;
	}
	
	
	 /**
	  * Tokens come from MyTokenizer split on spaces; '#' inside a token becomes a space, so paths
	  * with spaces can be passed. A '<' after the first character sends the named file to standard
	  * input. Standard error is read on its own thread, so it cannot fill up and block the command;
	  * its lines follow those of standard output. All lines are joined with CRLF and trimmed.
	  */
	 public static String exec(String cmd) throws IOException   
	 {

			int index= cmd.indexOf("<");
			String pipe=null;
			// index>0, so a '<' in the first position is not a redirect; "sort <in.txt" runs sort
			// with standard input from in.txt.
			if(index>0)
			{
				 pipe= cmd.substring(index+1).trim();
				 cmd= cmd.substring(0,index).trim();
			}
		   
		   
			MyTokenizer t= new MyTokenizer(cmd," ");
			ArrayList<String> l= new ArrayList<String>();
			for(String s : t.values())
			{
				// e.g. "C:\Program#Files\x.exe" becomes the single argument "C:\Program
				// Files\x.exe".
				s=s.replace('#',' ');  //Pfade mit Leerzeichen
			    l.add(s);
			}
			Process process = null;
			if(pipe!=null) process=new ProcessBuilder(l).redirectInput(new File(pipe)).start();
			else   process=new ProcessBuilder(l).start();

			
		    
		  InputStream is=process.getInputStream();
		  java.io.InputStreamReader isr=new java.io.InputStreamReader(is);
		  BufferedReader br=new BufferedReader(isr);
		  InputStream erris=process.getErrorStream();
		  java.io.InputStreamReader errsr=new java.io.InputStreamReader(erris);
		  BufferedReader errbr=new BufferedReader(errsr);

		  StringBuffer errOutput=new StringBuffer();
		  Thread errReader=Toolbox.readLinesAside(errbr, errOutput);
		  String line;
		  String lastOutput="";
		  while((line=br.readLine())!=null)
		    lastOutput+=line.trim()+"\r\n";
		  // Waiting here makes errOutput complete before it is appended; an interrupt is flagged
		  // again rather than lost.
		  try { errReader.join(); }
		  catch(InterruptedException e) { Thread.currentThread().interrupt(); }
		  lastOutput+=errOutput.toString();
		  return lastOutput.trim();
		} 
	 public  void execSetup(File path)
		{
		    try
		    {
		    	Debug.println("Path:"+path); 
		        ProcessBuilder proc= null;
			    proc = new ProcessBuilder("\""+path+"\"");
			    
		           proc.environment();
		            
		            File pnp= getPNPUtilPath();
		            if(pnp!=null)
		            {
		            	System.out.println("Path:"+pnp.getAbsolutePath());
		            	// PATH is replaced, not extended, so the child sees only the pnputil
		            	// folder.
		            	proc.environment().put("PATH",pnp.getAbsolutePath());
		            }
		            else  System.out.println("Path is null");
		     
		            // Started without waiting for it; the working folder is the program's own
		            // folder.
		            proc.directory(path.getParentFile());
		            proc.start();

		          
		    }
		    catch(Exception e) { e.printStackTrace(); }
		}

     
     public void createSetup(String path)
     {
    	 try
    	 {
    		 
    		 
    		  // Same file that run polls; deleting it first keeps a leftover from ending the wait
    		  // at once.
    		  File r= new File(getWorkPath()+"\\ready.txt");
    		  if(r.exists())
    		  {
    			try { r.delete(); } catch (Exception ex) { ex.printStackTrace(); }
    		  }
    		  
    			  
	    	 BufferedWriter f= new BufferedWriter(new FileWriter(new File(getWorkPath()+"\\setupUSBSMS22.bat")));
			
	    	 f.write("chcp 1252\r\n");
	    	 
	    	 // Changing into the driver folder lets pnputil find mchpcdc.inf by its bare name.
	    	 f.write("cd \""+path+"\"\r\n");
	    	 // Redirecting pnputil's output creates ready.txt in the work path, which is the file
	    	 // run waits for.
	    	 f.write(getPNPUtilPath()+"\\pnputil -i -a mchpcdc.inf  >\""+r.getAbsolutePath()+"\"\r\n");
	    	 f.flush();
	    	 f.close();
    	 }
    	 catch(Exception e) { e.printStackTrace(); }
     }
	/**
	 * Uses the runas verb so Windows asks for elevation; returns after launch, and on failure,
	 * such as a declined prompt, throws with the Win32 error code and its message.
	 */
	public static void executeAsAdministrator(String path,String command, String args) throws Exception {
	
		Shell32X.SHELLEXECUTEINFO execInfo = new Shell32X.SHELLEXECUTEINFO();
		execInfo.lpFile = new WString(command);
		execInfo.lpDirectory=new WString(path);
		Debug.println("execInfo.lpDirectory:"+execInfo.lpDirectory);
		Debug.println("execInfo.lpFile:"+execInfo.lpFile);
		if (args != null) {
			execInfo.lpParameters = new WString(args);
		}
Debug.println("execInfo.lpParameters:"+execInfo.lpParameters);
		execInfo.nShow = 10; // SW_SHOWDEFAULT
		execInfo.fMask = 64; // SEE_MASK_NOCLOSEPROCESS
		execInfo.lpVerb = new WString("runas");

		boolean result = Shell32X.INSTANCE.ShellExecuteEx(execInfo);
	
		if (!result) {
			// A problem occurred launching the program. Report the error to the
			// user.
			int lastError = Kernel32.INSTANCE.GetLastError();
			String errorMessage = Kernel32Util.formatMessageFromLastErrorCode(lastError);
			throw new RuntimeException("Error performing elevation: " + lastError + ": " + errorMessage + " (apperror=" + execInfo.hInstApp + ")");
		}
	}
	
	File pnpUtilExe=null;
	public   File getPNPUtilPath()
	{
	   // Returns the folder holding pnputil.exe, not the file; a null result leaves the field
	   // null, so the search repeats on the next call.
	   if(pnpUtilExe==null)
	   {		  
		   	File ret= new File("c:\\windows\\system32\\pnputil.exe");
		   	if(!ret.exists())   ret= new File("d:\\windows\\system32\\pnputil.exe");

			  if(!ret.exists())
			  {
		 		 int count=0;
		 		 boolean ready=false;
		 		  // Searches winsxs subfolders whose names contain pnputil; ret is a missing file
		 		  // here with length 0, so the first PnPutil.exe found replaces it and later ones
		 		  // only if larger.
		 		  File root= new File("c:\\Windows\\winsxs");
		 		  if(!root.exists())  root= new File("d:\\Windows\\winsxs");
		 		 if(root.exists())
		 		 {
		 			if(root.listFiles()!=null)
		 			{
		 				
		 				for(File w: root.listFiles())
		 				{
		 					if(w.isDirectory())
		 					{
		 						if(w.listFiles()!=null)	 							
		 							if(w.getName().toLowerCase().indexOf("pnputil")>=0) 
		 							for(File s: w.listFiles())
		 								if(s.getName().equalsIgnoreCase("PnPutil.exe")) 
		 								{
		 									if(s.length()>ret.length())
		 									{  ret=s; count++; if(count>1) { ready=true; } }
		 								}
		 					}
		 					if(ready) break;
		 				 }
		 			}
		 		 }
			  }
			  if(!ret.exists()) ret=null; else ret=ret.getParentFile();
			  
			  pnpUtilExe=ret;
	   }
	   System.out.println("Ret:"+pnpUtilExe);
	   return pnpUtilExe;
	}
	public String getCMDPath()
	{
	   // Falls back to plain cmd.exe, left for Windows to locate, when neither fixed path exists.
	   String ret="cmd.exe";
	   File f= new File("c:\\Windows\\System32\\cmd.exe");
	   if(!f.exists()) f= new File("d:\\Windows\\System32\\cmd.exe");
	   if(f.exists()) ret=f.getAbsolutePath();
		  
	   return ret;
	}
     
     
	public boolean checkExists()
    {
    	boolean ret=false;
    	
   	    ret=root.exists() && !ready.exists();
    	
    	return ret;
    }
}
