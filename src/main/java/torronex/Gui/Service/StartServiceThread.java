/*
 * A worker thread that installs the comserver service if needed, starts it, and sends command
 * output to a WriteListener. run checks that ServicePara's host and user are non-empty. If
 * serviceStarted does not find the service, it rewrites wrapperserver.conf through checkLog and
 * runs the wrapper with -r and then -i. It then runs "net start comserver", writes "\nFERTIG" and
 * calls serviceFrame.isReady so the frame can close. exec and execx forward process output chunk
 * by chunk to write, while drain handles stderr on its own thread under the same lock.
 */
package torronex.Gui.Service;

import torronex.Debug;
import torronex.DoFirst;
import torronex.Log.Gui.LogPanel;
import torronex.Tools.LineReader;
import torronex.Tools.MyTokenizer;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StartServiceThread extends Thread {
  /**
   * With no listener, write sends text to Debug.println.
   */
  WriteListener listener = null;
  ServiceFrame serviceFrame = null;
  public StartServiceThread() {
  }
  public StartServiceThread(ServiceFrame serviceFrame, WriteListener listener) {
    this.serviceFrame = serviceFrame;
    this.listener     = listener;
  }
  public void run() {
    try {
      ServicePara servicePara = ServicePara.getDefault();
      // ServicePara fills a null host or user with a default, so these error branches are reached
      // only for empty values such as "Host=".
      if (servicePara.getHost()   != null && servicePara.getHost().length()  != 0) {
        if (servicePara.getUser() != null && servicePara.getUser().length() != 0) {
          if (!serviceStarted("comserver")) {
            // checkLog runs before the wrapper commands, so they read the rewritten config.
            checkLog();
            exec("wrapper -r wrapperserver.conf");
            exec("wrapper -i wrapperserver.conf");
          }
          exec("net start comserver");
          write(this, "\nFERTIG");
          // isReady runs on this thread, so its five-second wait delays
          // LogPanel.checkServiceExtern.
          serviceFrame.isReady();
          LogPanel.checkServiceExtern();
        }
        else {
          write(this, "\nERROR IN SERVICE CONFIGURATION: USER:"+servicePara.getUser());
        }
      }
      else {
        write(this, "\nERROR IN SERVICE CONFIGURATION: HOST:"+servicePara.getHost());
      }
    }
    catch (IOException ex) {
      // An IOException from any command ends the sequence before "FERTIG" is written, so isReady
      // never closes the frame.
      ex.printStackTrace();
    }
  }
  public static boolean serviceStarted (String name) {
    String s = null;
    boolean ret = false;
    // On Linux and Windows XP no query is made and false is returned, so run calls checkLog and
    // the wrapper each time.
    if (!Toolbox.isLinux() && !Toolbox.isWindowsXP()) {
      try {
        // The space tokenizer splits "type= service" into "type=" and "service", the form sc
        // expects. The first query finds listed services; the second adds inactive ones, and a
        // match in either sets true.
        s = execRet("sc query type= service");
        LineReader l = new LineReader(s);
        String service = null;
        
        while ((service = l.next()) != null) {
          if (service.trim().startsWith("SERVICE_NAME")) {
            // For "SERVICE_NAME: comserver", the text after the colon trims to "comserver". Names
            // of two characters or fewer never match.
            int pos = service.indexOf(":");
            if (pos >0) {
              service = service.substring(pos+1).trim();
              if (service.length()> 2 && service.equalsIgnoreCase(name)) {
                ret = true;
              }
            }
          }
        }
        s = execRet("sc query type= service state= inactive");
        l = new LineReader(s);
        service = null;
        
        while ((service = l.next()) != null) {
          if (service.trim().startsWith("SERVICE_NAME")) {
            int pos = service.indexOf(":");
            if (pos >0) {
              service = service.substring(pos+1).trim();
              if (service.length()> 2 && service.equalsIgnoreCase(name)) {
                ret = true;
              }
            }
          }
        }
        
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    return ret;
  }
  public static String execRet(String cmd) throws IOException {
    MyTokenizer t = new MyTokenizer(cmd, " ");
    // Arguments come from a plain split on spaces, so none can contain a space.
    Process process = new ProcessBuilder(t.values()).start();

    InputStream is = process.getInputStream();
    InputStreamReader isr = new InputStreamReader(is);
    BufferedReader br = new BufferedReader(isr);
    
    InputStream erris = process.getErrorStream();
    InputStreamReader errsr = new InputStreamReader(erris);
    BufferedReader errbr = new BufferedReader(errsr);
    
    // stderr is read on its own thread, so it cannot fill up and block the command; its lines
    // follow those of stdout. Each line is trimmed, and lines are joined with CRLF.
    StringBuffer errOutput = new StringBuffer();
    Thread errReader = Toolbox.readLinesAside(errbr, errOutput);
    String line = null;
    String lastOutput = "";
    while ((line = br.readLine()) != null) {
      // Stdout lines are trimmed and joined with CRLF. The collected stderr is appended after
      // them, and the whole result is trimmed.
      lastOutput += line.trim()+"\r\n";
    }
    try {
      // The join makes sure all stderr is collected before it is appended; an interrupt restores
      // the thread's interrupt flag.
      errReader.join();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    lastOutput += errOutput.toString();
    return lastOutput.trim();
  }
  public void exec(String cmd) throws IOException {
    java.io.InputStream inputStream = null;
    java.io.InputStream errorStream = null;

    Runtime myRuntime = Runtime.getRuntime();
    // Runtime.exec(String) also splits the command on whitespace.
    Process p = myRuntime.exec(cmd);

    errorStream = p.getErrorStream();
    inputStream = p.getInputStream();

    int BUFFER = 1028;
    int y      = 0;

    // Each chunk of up to 1028 bytes is decoded on its own with the platform default charset.
    byte[] tData    = new byte[BUFFER];


    // stderr is read on its own thread, so neither stream can fill up and block the command. Each
    // chunk read is forwarded to the listener as it arrives.
    Thread errThread = drain(errorStream);
    while((y = inputStream.read(tData, 0, BUFFER)) > -1) {
      if (y>0) {
        // The same lock as drain's callback, so a stdout chunk and a stderr chunk never overlap
        // inside write.
        synchronized (this) {
          write(this, new String(tData, 0, y));
        }
      }
    }
    try {
      errThread.join();
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
  public void execx(String cmd, String password) throws IOException {
    java.io.InputStream inputStream = null;
    java.io.InputStream errorStream = null;

    Runtime myRuntime = Runtime.getRuntime();
    // The log line masks the password, but the real command below carries it.
    Debug.p("runasspc /program:\""+cmd+"\" domain:localhost /user:Administrator /password:****");
    Process p = myRuntime.exec("runasspc /program:\""+cmd+"\" domain:localhost /user:Administrator /password:"+password);

    errorStream = p.getErrorStream();
    inputStream = p.getInputStream();

    int BUFFER = 1028;
    int y      = 0;

    byte[] tData    = new byte[BUFFER];


    Thread errThread = drain(errorStream);
    while((y = inputStream.read(tData, 0, BUFFER)) > -1) {
      if (y>0) {
        synchronized (this) {
          write(this, new String(tData, 0, y));
        }
      }
    }
    try {
      errThread.join();
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
    try {
      // Pauses half a second after both streams end before returning.
      Thread.sleep(500);
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
  /**
   * Returns the reading thread so callers can join it once stdout is exhausted.
   */
  private Thread drain(final InputStream in) {
    return Toolbox.readChunksAside(in, text -> {
      synchronized (StartServiceThread.this) {
        write(StartServiceThread.this, text);
      }
    });
  }
  // Points the wrapper log file at the work directory and rewrites wrapperserver.conf.
  public void checkLog() {
    try {
      File myIni = new File("wrapperserver.conf");
  
      String line = null;
      BufferedReader f = new BufferedReader(new FileReader(myIni));
      // The rewrite goes to a sibling file with an added "x", such as wrapperserver.confx. The
      // original is then deleted and the new file renamed over it.
      File target      = new File(myIni.getAbsolutePath()+"x");
      BufferedWriter fw = new BufferedWriter(Toolbox.getFileWriter(target));
      // Forward slashes are used both in the containment test and in the path written.
      String workPath = Toolbox.getWorkPath().replace('\\', '/');
      boolean ok = false;
      while((line = f.readLine()) != null) {
        line = line.trim();
        // Only a logfile line that lacks the work path is replaced, and ok records that a line was
        // replaced. If none is, the file is still rewritten with its lines trimmed.
        if (
            line.toLowerCase().startsWith("wrapper.logfile=") &&
            line.indexOf(workPath) < 0
        ) {
          fw.write("wrapper.logfile="+workPath+"/log/wrapperserver.log\r\n");
          ok = true;
        }
        else {
          fw.write(line+"\r\n");
        }
      }
      f.close();
      fw.close();
      String p = myIni.getAbsolutePath();
      // If wrapperserver.conf is missing, the FileReader throws before anything is written, and
      // the catch below handles it.
      myIni.delete();
      rename(target, p);
      File exe = new File("jre\\bin\\comserver.exe");
      // DoFirst starts only when a logfile line was replaced and jre\bin\comserver.exe exists.
      if (ok && exe.exists()) {
        DoFirst d=new DoFirst(exe);
        d.start();
      }
    }
   catch (Exception e) {
     e.printStackTrace();
   }

  }
  public static synchronized File rename (File oldFile, String name) {
    File ret = new File(name);
    // The result of renameTo is ignored, so the returned File names the target whether or not the
    // rename succeeded.
    oldFile.renameTo(ret);
    return ret;
  }
  public void write (Object source, String text) {
    if (listener == null) {
      Debug.println(text);
    }
    else {
      listener.write(source, text);
    }
  }
  public static void main(String co[]) {
    // Uses the no-argument constructor, so output goes to Debug.println.
    StartServiceThread startservicethread = new StartServiceThread();
    startservicethread.start();
  }
}
