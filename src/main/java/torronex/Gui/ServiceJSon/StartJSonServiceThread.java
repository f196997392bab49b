/*
 * Runs three commands in order in the background and streams their stdout and stderr to a
 * WriteListener: wrapper -r, then wrapper -i on wrapperjsonserver.conf, then net start
 * JSonComServer. It then writes the FERTIG marker and calls isReady on the frame. exec reads
 * stdout in chunks while drain feeds stderr through the same write method. Both paths lock on this
 * thread object so their writes never overlap. The static helpers run a command and collect its
 * text, and check whether a named service appears in the output of net start.
 */
package torronex.Gui.ServiceJSon;

import torronex.Debug;
import torronex.Tools.LineReader;
import torronex.Tools.MyTokenizer;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StartJSonServiceThread extends Thread{
  
  /**
   * Receives all command output; when null, write falls back to Debug.println.
   */
  WriteListener listener = null;
  JSonServiceFrame serviceFrame = null;
  
  public StartJSonServiceThread(){
    super();
  }

  public StartJSonServiceThread(JSonServiceFrame serviceFrame,WriteListener listener){
    
    super();
    this.serviceFrame = serviceFrame;
    this.listener = listener;
  }


  public void run(){
    // Each exec returns only after stdout and stderr have ended, so the commands never overlap. An
    // IOException skips the remaining commands, the marker and isReady.
    try {
      exec("wrapper -r wrapperjsonserver.conf");
      exec("wrapper -i wrapperjsonserver.conf");
      exec("net start JSonComServer");
      // FERTIG is the text JSonServiceFrame.isReady searches for before closing.
      write(this,"\nFERTIG");
      serviceFrame.isReady();
    }catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public static boolean serviceStarted(String name){
    ArrayList<String> ret = new ArrayList<String>();
    String s = null; 
    boolean ret2 = false;
    try{
      // Only lines under 30 characters before trimming and over 2 after are compared, ignoring
      // case. Example: three spaces plus JSonComServer is 16 characters and trims to a match. Any
      // failure is printed and yields false.
      s = execRet("cmd /c net start");
      LineReader l = new LineReader(s);
      String service = null;
      while((service=l.next())!=null){
        if(service.length()<30){
          service = service.trim();
          if(service.length()>2 && service.equalsIgnoreCase(name)){
            ret2 = true;
          }
        }
      }
      return ret2;
    }catch(Exception e){
      e.printStackTrace();
    }
    return ret2;
  }


  /**
   * Splits on single spaces, so no argument can contain a space. stderr is read on its own thread,
   * so it cannot fill up and block the command; its lines follow those of stdout. Each line is
   * trimmed and followed by CRLF, and the whole result is trimmed.
   */
  public static String execRet(String cmd) throws IOException{
    // The tokens go straight to ProcessBuilder with no shell, which is why callers prefix cmd /c.
    MyTokenizer t = new MyTokenizer(cmd," ");
    Process p = new ProcessBuilder(t.values()).start();

    InputStream is = p.getInputStream();
    InputStreamReader isr = new InputStreamReader(is);
    BufferedReader br = new BufferedReader(isr);

    InputStream erris = p.getErrorStream();
    InputStreamReader errsr = new InputStreamReader(erris);
    BufferedReader errbr = new BufferedReader(errsr);

    StringBuffer errOutput = new StringBuffer();
    Thread errReader = Toolbox.readLinesAside(errbr, errOutput);
    String line = null;
    String lastOutput = "";
    while ((line = br.readLine()) != null) {
      System.out.println(line);
      lastOutput+=line.trim()+"\r\n";
    }
    try {
      errReader.join();
    }catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    System.out.print(errOutput);
    lastOutput+=errOutput.toString();

    return lastOutput.trim();
    
  }
  
  public void exec(String cmd) throws IOException  {
    InputStream inputStream = null;
    InputStream errorStream = null;
    Runtime myRuntime = null;
      myRuntime = Runtime.getRuntime();
      // Runtime.exec splits the command on whitespace.
      Process p = myRuntime.exec(cmd);
      errorStream = p.getErrorStream();
      inputStream = p.getInputStream();
      
      int BUFFER = 1028;
      int x=0,y=0;
      byte[] eData = new byte[BUFFER];
      byte[] tData = new byte[BUFFER];
      Thread errThread = drain(errorStream);
      // Reads stdout in chunks of up to 1028 bytes, each decoded with the platform charset. The
      // lock keeps these writes from overlapping with those of the stderr drain thread.
      while ( (y = inputStream.read( tData, 0, BUFFER )) > -1 ) {
        if(y>0) synchronized(this) { write(this,new String(tData,0,y)); }
      }
      try {
        // Waits for stderr to be fully delivered, so all output of this command precedes that of
        // the next.
        errThread.join();
      }catch (InterruptedException e) {
        e.printStackTrace();
      }
  }

  public void execx(String cmd,String password) throws IOException  {
    InputStream inputStream = null;
    InputStream errorStream = null;
    Runtime myRuntime = null;
    myRuntime = Runtime.getRuntime();
    // Only the logged line masks the password; the executed line carries it in full.
    Debug.p("runasspc /program:\"" + cmd + "\" domain:localhost /user:Administrator /password:****");
    Process p = myRuntime.exec("runasspc /program:\"" + cmd + "\" domain:localhost /user:Administrator /password:"+password);
    errorStream = p.getErrorStream();
    inputStream = p.getInputStream();
      
    int BUFFER = 1028;
    int x=0,y=0;
    byte[] eData = new byte[BUFFER];
    byte[] tData = new byte[BUFFER];
    Thread errThread = drain(errorStream);
    while ( (y = inputStream.read( tData, 0, BUFFER )) > -1 ) {
      if(y>0) synchronized(this) { write(this,new String(tData,0,y)); }
    }
    try {
      errThread.join();
    }catch (InterruptedException e) {
      e.printStackTrace();
    }
    try {
      // Pauses half a second after both streams have ended.
      sleep(500);
    }catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

	public void write(Object source, String text) {
    if(listener==null) Debug.println(text);
    else listener.write(source,text);
	}

  private Thread drain(final InputStream in) {
    return Toolbox.readChunksAside(in, text -> {
      // Each stderr chunk goes through write under the same lock as the stdout loop in exec.
      synchronized (StartJSonServiceThread.this) {
        write(StartJSonServiceThread.this, text);
      }
    });
  }

  public static void main(String[] args) {
    StartJSonServiceThread startservicethread = new StartJSonServiceThread();
    startservicethread.start();
  }
}
