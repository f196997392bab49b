/*
 * Background thread that builds the web images for one customer and sends them to a device by
 * TFTP. run calls createVersion, which rebuilds only when the general .gz files are newer than the
 * customer's .cob images. A rebuild bins the .gz files into numbered cob folders, packs each
 * folder with web2cob, checks the image sizes and packs the customer's own web files as image 6.
 * transferVersion then sends images 1 to cobIndex, followed by image 6. Every helper advances step
 * and reports through write, and setAnzSteps resets the count at the start of each phase.
 */
package torronex.Gui.WebServer;

import torronex.Debug;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class WriteUpdate extends Thread {
  /**
   * INIT and STEP are control messages that the listener turns into progress updates; READY, and
   * any text starting with ERROR, mark the end of a run.
   */
  static final String INIT = "init";
  static final String STEP = "step";
  static final String READY = "Fertig";
  static final String CREATE = "Versionserstellung";
  static final String TRANSFER = "Transfer";
  static final String ERROR = "Fehler:";
  String path_allg = null;
  String path_kunde = null;
  String ip = null;
  WriteListener listener = null;
  int step = 0;
  int anzSteps = 0;
  /**
   * Number of the last general image. Both phases expect images 1 to cobIndex to exist, while
   * image 6 is reserved for customer files.
   */
  int cobIndex = 1;
  FileList list = new FileList();
  /**
   * Size limit per folder and per image: 2^16 = 65536 bytes.
   */
  double max = Math.pow(2, 16);
  boolean stopIt = false;
  private boolean transferred = false;

  public WriteUpdate(WriteListener listener, String path_allg, String path_kunde, String ip) {
    this.listener = listener;
    this.path_allg = path_allg;
    this.path_kunde = path_kunde;
    this.ip = ip;
  }
  
  public boolean createVersion() {
    long lastModGz = list.getLastModified(path_allg, ".gz");
    long lastModWeb = list.getLastModified(path_kunde + "\\" + "web", ".cob");
    // The rebuild is skipped when the newest .cob is at least as new as the newest .gz. cobIndex
    // is then the count of .cob files minus one for web6.cob: web1, web2 and web6 give 2.
    if(lastModWeb >= lastModGz) {
      cobIndex = list.getFiles(path_kunde + "\\" + "web", ".cob").length - 1;
      return true;
    }
    cobIndex = 1;
    String userDir = System.getProperty("user.dir");
    // Expected number of steps for this phase. setAnzSteps also resets step to 0 before INIT
    // publishes the new maximum.
    setAnzSteps(1 + 1 + list.getDirs(path_allg).length + 4 + 10);
    write(CREATE);
    write(INIT);
    // Removes earlier cob folders and the web folder, so images from an older build cannot mix
    // into the new one.
    for(File f : list.getDirs(path_kunde)) {
      if(f.getName().startsWith("cob") || f.getName().compareTo("web") == 0)exec("cmd /c rmdir /s /q \"" + f.getPath() + "\"");
    }
    exec("cmd /c mkdir \"" + path_kunde + "\\web\"");
    // A copy of mimetype.ini is placed in the working directory for the build, and is deleted only
    // after a successful run.
    if(!copy(path_allg + "\\mimetype.ini", userDir + "\\mimetype.ini"))return false;
    
    int length = 0;
    File[] fileListGz = list.getFiles(path_allg, ".gz");
    if(fileListGz.length == 0) {
      write(ERROR + "Keine Systemsoftware in Verzeichnis vorhanden!");
      return false;
    }
    // Fills the cob folders in order, packing one as soon as adding the next file would pass max.
    // For example, files of 40000 and 30000 bytes total 70000 > 65536, so cob1 holds the first,
    // makeCob(1) runs and the second file starts cob2. Needing a sixth general folder aborts the
    // build.
    for(File f : fileListGz) {
      if(length + f.length() > max) {
        makeCob(cobIndex);
        length = 0;
        cobIndex++;
        if(cobIndex > 5) {
          write(ERROR + "Fehler maximale Kapazität überschritten!");
          step = 0;
          write(STEP);
          return false;
        }
      }
      // A length of 0 marks a new folder, so its directory is created just before its first file
      // is copied in.
      if(length == 0)exec("cmd /c mkdir \"" + path_kunde + "\\cob" + cobIndex + "\"");
      length += f.length();
      exec("cmd /c copy \"" + f.getPath() + "\" \"" + path_kunde + "\\cob" + cobIndex + "\"");
    }
    // Packs the last, partly filled folder, which the loop itself never closes.
    makeCob(cobIndex);
    if(!checkCobs()) {
      step = 0;
      write(STEP);
      return false;
    }
    
    exec("cmd /c mkdir \"" + path_kunde + "\\cob6\"");
    // Customer files of these web types are gathered in cob6 and packed as web6.cob. A type is
    // copied only if at least one file of it exists.
    String[] extensions = { ".html", ".png", ".jpg", ".bmp", ".gif", ".tif", ".jpeg", ".js" };
    boolean bExec = false;
    for(int i = 0; i < extensions.length; i++) {
      if(list.getFiles(path_kunde, extensions[i]).length > 0){
        exec("cmd /c copy \"" + path_kunde + "\\*" + extensions[i] + "\" \"" + path_kunde + "\\cob6\"");
        bExec = true;
      }
    }
    makeCob(6);
    if(!bExec) {
      write(ERROR + "Keine kundenspez. Dateien vorhanden!");
      return false;
    }
    list.delete(userDir + "\\mimetype.ini");
    return true;
  }
  
  public void makeCob(int cobIndex) {
    // packs the directory cob<cobIndex> into web\web<cobIndex>.cob using web2cob
    exec("cmd /c \"\"" + path_allg + "\\web2cob\" /d \"" + path_kunde + "\\cob" + cobIndex + "\" /o \"" + path_kunde + "\\web\\web" + cobIndex + ".cob\"\"");
  }
  
  /**
   * The packing loop limits only the input sizes, so every finished image in the web folder is
   * checked against max as well.
   */
  public boolean checkCobs() {
    // the images are where makeCob writes them
    for(File f : list.getFiles(path_kunde + "\\web", ".cob")) {
      if(f.length() > max) {
        write(ERROR + f.getName() + " hat maximale Kapazität überschritten!");
        return false;
      }
    }
    return true;
  }
  
  public void transferVersion() {
    // Three steps per general image plus some for web6. For example, cobIndex 2 sets a maximum of
    // 9, while the loop and the final send count 2*3 + 2 = 8 steps.
    setAnzSteps((cobIndex + 1) * 3);
    write(TRANSFER);
    write(INIT);
    try {
      Tftp tftp;
      for(int i = 1; i <= cobIndex; i++) {
        step++;
        write(STEP);
        Debug.println("i " + i + " cobIndex " + cobIndex + " ip " + ip);
        // Each local webN.cob is sent under the remote name WEBN.
        tftp = new Tftp(1, ip, path_kunde + "\\web\\web" + i + ".cob", "WEB" + i);
        step++;
        write(STEP);
        if(!tftp.sendFile()) {
          write("Transfer abgebrochen (TFTP)");
          return;
        };
        step++;
        write(STEP);
      }
      tftp = new Tftp(1, ip, path_kunde + "\\web\\web6.cob", "WEB6");
      step++;
      write(STEP);
      if(!tftp.sendFile()) {
        write("Transfer abgebrochen (TFTP)");
        return;
      };
      step++;
      write(STEP);
      // Set only after every send, including web6, has returned true; run reads it to choose
      // between READY and an error.
      transferred = true;
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public void ready() {
    write(READY);
  }
  
  /**
   * Wraps FileList.copy. On failure it reports the input file and resets the bar to 0; on success
   * it counts one step.
   */
  public boolean copy(String input, String output) {
    if(!list.copy(input, output)) {
      write("Kopierfehler: " + input);
      step = 0;
      write(STEP);
      return false;
    }
    step++;
    write(STEP);
    Debug.println("copy: " + input + " to " + output);
    return true;
  }
  
  /**
   * Counts a step even when the command throws IOException; ret then stays empty in the debug
   * line.
   */
  public void exec(String command) {
    String ret = "";
    step++;
    try {
      ret = Toolbox.exec(command);
    }
    catch(IOException e) {
      e.printStackTrace();
    }
    write(STEP);
    Debug.println("exec: " + command + " " + ret + " " + step);
  }
    
  /**
   * Runs cmd and waits up to 15 one-second pauses for any output on stdout or stderr, counting
   * each pause as a step. Once output appears, it drains both streams, pausing a second whenever
   * nothing is available. It stops when a pause brings no new data or after ten further pauses,
   * and returns everything read as text.
   */
  public String execTFTP(String cmd) throws IOException {
    Debug.println("execTFTP-Start: " + cmd + " " + step);
    step++;
    write(STEP);
    InputStream inputStream = null;
    InputStream errorStream = null;
    String lastOutput = "";
    Runtime myRuntime = Runtime.getRuntime();
    Process p = myRuntime.exec(cmd);
    errorStream = p.getErrorStream();
    inputStream = p.getInputStream();
    int x = 0, y = 0, BUFFER = 1024 + 4;
    byte[] eData = new byte[BUFFER], tData = new byte[BUFFER];
    int count = 0;
    while(errorStream.available() == 0 && inputStream.available() == 0 && count++ < 15) {
      try {
        Thread.currentThread().sleep(1000);
        step++;
        write(STEP);
      }
      catch(InterruptedException e) {
        e.printStackTrace();
      }
    }
    if(errorStream.available() > 0 || inputStream.available() > 0) {
      count = 0;
      while(true) {
        x = 0;
        y = 0;
        // Because of short-circuiting, stdout is read only in a round where stderr had nothing. x
        // and y are reset each round, so only the stream read in that round is appended.
        if((errorStream.available() > 0 && (x = errorStream.read(eData, 0, BUFFER)) > -1) || 
           (inputStream.available() > 0 && (y = inputStream.read(tData, 0, BUFFER)) > -1)) {
          if(x > 0)lastOutput += new String(eData, 0, x);
          if(y > 0)lastOutput += new String(tData, 0, y);
          continue;
        }
        try {
          Thread.sleep(1000);
        }
        catch(InterruptedException e) {
          e.printStackTrace();
        }
        if(!(errorStream.available() > 0 || inputStream.available() > 0) || count++ >= 10)break;
      }
    }
    write(STEP);
    Debug.println("execTFTP: " + cmd + " " + lastOutput);
    return lastOutput;
  }

  /**
   * Sends the text to the listener or, without one, to the debug output. Texts other than INIT and
   * STEP are also echoed through p.
   */
  public void write(String text) {
    if(listener != null)listener.write(this, text);
    else Debug.println(text);
    if(!text.equals(INIT) && !text.equals(STEP))p(text);
  }
    
  /**
   * Runs a worker without a listener against fixed local folders, so every message goes to the
   * debug output.
   */
  public static void main(String[] args) {
    WriteUpdate writeip = new WriteUpdate(null, "C:\\web2cob", "C:\\web2cob\\FW", "192.168.0.71");
    writeip.cobIndex = 2;
    writeip.start();
  }
  
  /**
   * The transfer runs only if createVersion returned true. Each false path in createVersion has
   * already written its own error.
   */
  public void run() {
    if(createVersion()) {
      transferVersion();
      if(transferred)ready();
      else write(ERROR + "Transfer abgebrochen");
    }
  }
  
  /**
   * Replaces LF with E and CR with R, so multi-line output stays on one debug line.
   */
  public void p(String text) {
    if(Debug.show())Debug.println(text.replace('\n', 'E').replace('\r', 'R'));
  }
  public int getStep() {
    return step;
  }
  public void setStep(int step) {
    this.step = step;
  }
  public int getAnzSteps() {
    return anzSteps;
  }
  /**
   * Resetting step here restarts the progress at 0 for each phase, createVersion and then
   * transferVersion.
   */
  public void setAnzSteps(int anzSteps) {
    this.step = 0;
    this.anzSteps = anzSteps;
  }
  public void setStopIt(boolean stopIt) {
    this.stopIt = stopIt;
  }
}
