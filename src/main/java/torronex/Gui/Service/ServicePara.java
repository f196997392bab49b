/*
 * Holds host, instance, login, flags, port and poll interval as one shared instance, built lazily
 * by getDefault, which reads init.txt from the working directory. readPara passes each non-comment
 * line to initPara, which splits it on "=" and sets a field by its key, ignoring case. After
 * reading, any value still unset is given its default. save writes every setting back as key=value
 * lines with CRLF endings and passes the password through Toolbox.crypt. Setters change only
 * memory until save is called.
 */
package torronex.Gui.Service;

import torronex.Tools.MyTokenizer;
import torronex.Tools.Toolbox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.OutputStreamWriter;

public class ServicePara {
  String host     = null;
  String instance = null;
  String password = null;
  String user     = null;
  /**
   * Boxed values: the accessors unbox them, and save writes them as "true" or "false".
   */
  Boolean logData    = false;
  Boolean readData   = true;
  int port = 2001;
  int pollIntervall = 120;
  /**
   * The shared instance, created on the first getDefault call.
   */
  static ServicePara servicePara = null;
  private ServicePara() {
    try {
      readPara();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static ServicePara getDefault() {
    if (servicePara==null) servicePara = new ServicePara();
    return servicePara;
  }
  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getInstance() {
    return instance;
  }

  public void setInstance(String instance) {
    this.instance = instance;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }
  public int getPort () {
    return port;
  }
  public void setPort (int port) {
    this.port = port;
  }
  /**
   * Unparsable text, null included, resets the port to 2001 rather than keeping the old value.
   */
  public void setPort (String port) {
    try {
      this.port = Integer.parseInt(port);
    }
    catch (Exception ex) {
      this.port  = 2001;
    }
  }
  
  
  public int getPollIntervall () {
    return pollIntervall;
  }
  public void setPollIntervall (int pollIntervall) {
    this.pollIntervall = pollIntervall;
  }
  /**
   * As with setPort(String), bad text resets the interval to 120.
   */
  public void setPollIntervall (String pollIntervall) {
    try {
      this.pollIntervall = Integer.parseInt(pollIntervall);
    }
    catch (Exception ex) {
      this.pollIntervall = 120;
    }
  }
  public boolean logData() {
    return logData.booleanValue();
  }

  public void setLogData(boolean log) {
    logData = new Boolean(log);
  }

  public boolean readData() {
    return readData.booleanValue();
  }

  public void setReadData(boolean read) {
    readData = new Boolean(read);
  }

  public void readPara() throws Exception {
    if (new File("init.txt").exists()) {
      String line = null;
      BufferedReader f   = new BufferedReader(new FileReader("init.txt"));
      while((line = f.readLine()) != null) {
        line = line.trim();
        // Blank lines, one-character lines and lines starting with # are skipped.
        if (line.length()>1 && !line.startsWith("#")) {
          initPara(line);
        }
      }
      f.close();
    }
    // Host is null only if init.txt has no Host line; "Host=" gives an empty string, which is
    // kept. In the null case readData is also forced to true.
    if(host == null) {
      try {
        host = "localhost";
        readData = true;
      }
      catch (Exception e) {
        host = "localhost";
        e.printStackTrace();
      }
    }
    if (instance == null)   {instance = "webdb";}
    if (user == null)       {user = "web";}
    if (password == null)   {password = "web";}
    // An explicit 0, as in "ComServerPort=0", becomes the default; negative values are kept.
    if (port == 0)          {port = 2001;}
    if (pollIntervall == 0) {pollIntervall = 120;}
  }
  public void initPara (String line) {
    MyTokenizer s = new MyTokenizer(line , "=");
    String name = null;
    String value = null;
    if (s.values().size()>0) {name = s.get(0);}
    // A line with no second token, such as "Host", yields an empty value.
    if (s.values().size()>1) {value = s.get(1);}
    else {value = "";}
    // Keys are matched ignoring case, and unknown keys are ignored.
    if (name.equalsIgnoreCase("Host"))            {host = nvl(value);}
    else if (name.equalsIgnoreCase("Instance"))   {instance = nvl(value);}
    else if (name.equalsIgnoreCase("Password"))   {
      // Only values with the PWD_ prefix go through Toolbox.decrypt; any other value, even empty,
      // is stored as it is.
      if (value.startsWith("PWD_")) {
        password = Toolbox.decrypt(value);
      }
      else {
        password = value;
      }
    }
    else if (name.equalsIgnoreCase("User"))       {user = nvl(value);}
    else if (name.equalsIgnoreCase("Logdata"))    {logData = Boolean.parseBoolean(value);}
    else if (name.equalsIgnoreCase("Readdata"))   {readData = Boolean.parseBoolean(value);}
    else if (name.equalsIgnoreCase("ComServerPort"))
    {
      // A non-numeric value falls back to 2001, and PollIntervall below falls back to 120.
      try {
        port = Integer.parseInt(value);
      }
      catch (java.lang.NumberFormatException ex) {
        port = 2001;
      }
    }
    else if (name.equalsIgnoreCase("PollIntervall"))
    {
      try {
        pollIntervall = Integer.parseInt(value);
      }
      catch (java.lang.NumberFormatException ex) {
        pollIntervall = 120;
      }
    }
  }

  public void save() throws Exception {
    // Rewrites the whole init.txt. The lowercase "user" key still reads back, because initPara
    // ignores case.
    OutputStreamWriter f = Toolbox.getFileWriter("init.txt");
    f.write("Host="+ nvl(host)+"\r\n");
    f.write("Instance="+ nvl(instance)+"\r\n");
    f.write("user="+ nvl(user)+"\r\n");
    f.write("Password="+ Toolbox.crypt(nvl(password))+"\r\n");
    f.write("Logdata="+ logData.toString()+"\r\n");
    f.write("Readdata="+ readData.toString()+"\r\n");
    f.write("ComServerPort="+port+"\r\n");
    f.write("PollIntervall="+pollIntervall+"\r\n");
    f.close();
  }
  /**
   * Left-pads one- or two-character strings with zeros to three: "7" becomes "007" and "42"
   * becomes "042"; other lengths, "" included, are returned as they are.
   */
  public String addN (String t) {
    String ret = t;
    if (t.length() == 1) {
      ret = "00"+t;
    }
    else if (t.length() == 2) {
      ret = "0"+t;
    }
    return ret;
  }

  /**
   * Maps null to an empty string, so save never writes "null".
   */
  public String nvl (String s) {
    if (s == null) {return "";}
    else {return s;}
  }

  public static void main (String args[]) {
    // Calls the private constructor directly, so it reads init.txt but leaves the shared instance
    // unset.
    new ServicePara();
  }
}
