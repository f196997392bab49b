/*
 * Runs an external command given as an argument list, either as its own thread (run) or in the
 * calling thread (runOnce). run starts two MyScanner threads, each given this instance and the
 * scanner over stdout or stderr, then waits for the exit and reports the exit code to the
 * listener. addLine receives output lines: it marks textToFind as found and forwards each line to
 * the listener, or to Debug when no listener is set. joinTill waits for the thread until the text
 * is found or time runs out. kill stops both scanners and destroys the process.
 */
package torronex.Tools;

import torronex.Debug;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

public class MyProcess extends Thread {

	ProcessBuilder builder     				= null;
	Process process            				= null;
	Scanner scannerIn          				= null;
	Scanner scannerErr         				= null;
	MyScanner myScannerIn				    = null;
	MyScanner myScannerErr					= null;
	/**
	 * Stays -99 until waitFor returns the real exit code.
	 */
	int exitValue              				= -99;
	
	MyProcessListener listener 				= null;
	
	public String textToFind 				= null;
	public boolean textWasFound 			= false;
	
	public String workingDir 				= null;
	public File workingFile 				= null;
	
	/**
	 * Only this constructor sets a listener. With the other one, lines go to Debug and no exit
	 * code is reported.
	 */
	public MyProcess(MyProcessListener listener ,String... command) {
		ArrayList<String> commandList = new ArrayList<>(command.length);
		for(String arg: command) {
		   	commandList.add(arg);
		 }
		builder = new ProcessBuilder(commandList);
		this.listener = listener;
	}	

	public MyProcess(String... command) {
		ArrayList<String> commandList = new ArrayList<>(command.length);
		for(String arg: command) {
		     commandList.add(arg);
		}
		builder = new ProcessBuilder(commandList);
	}	
	
	/**
	 * A directory that does not exist is ignored, and the process then starts in the JVM's current
	 * working directory.
	 */
	public void setWorkingDir(String dir){
		this.workingDir = dir;
		if(this.workingDir != null){
			workingFile = new File(workingDir);
			if(!workingFile.exists()){
				workingFile = null;
			}
		}
	}
	
	@Override
	public void run(){
		try {
			if(workingFile != null){
				builder.directory(workingFile);
			}
			process = builder.start();
			
			scannerIn = new Scanner(process.getInputStream());
			// Both streams are split on newline, so each token is one output line.
			scannerIn = scannerIn.useDelimiter("\\n");
			scannerErr = new Scanner(process.getErrorStream());
			scannerErr = scannerErr.useDelimiter("\\n");
			
			myScannerIn = new MyScanner(this,scannerIn);
			myScannerErr = new MyScanner(this,scannerErr);
			myScannerIn.start();
			myScannerErr.start();
			
			// After the process exits, run waits 500 ms more before handing the exit code to the
			// listener.
			exitValue = process.waitFor();
			sleep(500);
			if(listener != null){
				listener.myExitValue(exitValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String runOnce(){
		String ret = "";
		try {
			if(workingFile != null){
				builder.directory(workingFile);
			}
			process = builder.start();
			scannerIn = new Scanner(process.getInputStream());
			scannerIn = scannerIn.useDelimiter("\\n");
			scannerErr = new Scanner(process.getErrorStream());
			scannerErr = scannerErr.useDelimiter("\\n");
			
			final Scanner errScanner = scannerErr;
			final StringBuilder errText = new StringBuilder();
			// stderr is drained on a second thread while stdout is read here, so a process that
			// fills its error pipe cannot block while this thread waits on stdout.
			Thread errReader = new Thread(() -> {
				while(errScanner.hasNext()){
					errText.append(errScanner.nextLine());
				}
			});
			errReader.start();
			while(scannerIn.hasNext()){
				// Lines are joined with no separator, and stderr text comes after all of stdout,
				// e.g. out "a","b" and err "e" give "abe".
				ret += scannerIn.nextLine();
			}
			errReader.join();
			ret += errText.toString();
			// The unit is seconds, so this waits up to 5000 s. Output is read while the
			// process runs, before this wait.
			process.waitFor(5000,TimeUnit.SECONDS );
			ret = ret.trim();
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On failure it returns the output gathered so far, or an empty string.
		return ret;
	}
	
	public void addLine(String line){
		if(textToFind != null ){
			// Once set, textWasFound stays true for the rest of the run.
			if(line.indexOf(textToFind) >= 0){
				textWasFound = true;
			}
		}
		if(listener != null){
			listener.myLine(line);
		}else {
			Debug.println("Line:"+line);
		}
	}
	
	// waits like join(millis) but returns early once textToFind appeared in the output
	public final synchronized boolean joinTill(long millis,String textToFind)
	throws InterruptedException  {
		this.textToFind = textToFind;
		long base = System.currentTimeMillis();
		long now = 0;
		// As with Thread.join, a negative timeout throws and zero waits until the thread ends,
		// without checking for the text.
		if (millis < 0) {
	    	throw new IllegalArgumentException("timeout value is negative");
	    }
	    if (millis == 0) {
	    	while (isAlive()) {
	    		wait(0);
	        }
	    } else {
	    	// addLine does not notify this monitor, so the loop wakes at most every 200 ms to
	    	// check textWasFound again. For example, millis 500 waits 200, then 200, then about
	    	// 100.
	    	while (!textWasFound && isAlive()) {
	    		long delay = millis - now;
	            if (delay <= 0) {
	                break;
	            }
	            else if(delay > 200 ){
	            	delay = 200;
	            }
	            wait(delay);
	            now = System.currentTimeMillis() - base;
	        }
	     }
	     return textWasFound;
	}
	
	public void kill(){
		if(this.process != null){
			// The scanners are stopped before the process is forcibly destroyed.
			myScannerIn.stopIt();
			myScannerErr.stopIt();
			this.process.destroyForcibly();
		}
	}
}
