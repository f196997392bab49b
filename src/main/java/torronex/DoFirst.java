/*
 * Thread that registers the given executable under the Windows AppCompatFlags Layers key with the
 * RUNASADMIN flag, running reg.exe through cmd in the 64-bit registry view.
 */
package torronex;

import java.io.File;
import java.util.Scanner;

public class DoFirst extends Thread{

	File programExeFile = null;
	
	public DoFirst(File f){
		programExeFile = f;
	}
	
	public void run(){
		try {
			setAdmin();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	
	/**
	 * Registers the program executable to run as administrator.
	 */
	public void setAdmin(){
		// Does nothing if the executable is missing. The cmd string is only printed; the
		// ProcessBuilder arguments below run the command, and its output is echoed.
		if (programExeFile.exists()){
		  try {
		    String key = "\"HKLM\\Software\\Microsoft\\Windows NT\\CurrentVersion\\AppCompatFlags\\Layers\"";  
		    String cmd = "reg.exe Add "+key+" /v \""+programExeFile.getAbsolutePath()+"\" /d RUNASADMIN /f /reg:64";  
        System.out.println(cmd);      
		    ProcessBuilder builder = new ProcessBuilder("cmd", "/c", "reg.exe","Add", key, "/v", "\""+programExeFile.getAbsolutePath()+"\"", "/d", "RUNASADMIN", "/f", "/reg:64");
		    builder.directory(new File("."));
		    Process process = builder.start();
		    Scanner s = new Scanner(process.getInputStream());
		    while (s.hasNextLine()) {
		      System.out.println(s.nextLine());
		    }      
		  } catch (Exception e) {
		    e.printStackTrace();
		  }
		}
	}
	
	public static void main(String[] args) {
	}

}
