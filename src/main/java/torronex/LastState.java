/*
 * Keeps the last used device name in laststate.txt under the work path, through one lazily created
 * shared instance. getDefault builds the instance and calls init, which passes each non-comment
 * line to initPara. save and reset overwrite the file, and reload drops the instance so that the
 * next getDefault reads the file again.
 */
package torronex;

import torronex.Tools.Toolbox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;

public class LastState 
{
  String deviceName = null;
  static LastState config = null;
  File file = null;

  private LastState()
  {
  }
  
  public static LastState getDefault()
  {
    if(config == null)
    {
      config = new LastState();
      try
      {
        // A failed read is only printed; the instance is still returned, with file already set so
        // that save can write.
        config.init();
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }
    return config;
  }
  
  public static void reload()
  {
    config = null;
  }
  
  public void init() throws Exception
  {
    file = new File(Toolbox.getWorkPath()+File.separator+"laststate.txt");
    if(file.exists())
    {
      String line = null;
      BufferedReader f = new BufferedReader(new FileReader(file));
      while( (line = f.readLine()) != null )
      {
        line = line.trim();
        // Lines shorter than two characters or starting with # are skipped.
        if(line.length()>1)
        if(!line.startsWith("#"))
        {
          initPara(line);
        }
      }
      f.close();
    }
  }

  public void initPara(String line)
  {
    // Only the second =-separated token is kept, so "DeviceName=a=b" stores "a". "DeviceName=" has
    // no second token and leaves deviceName unchanged.
    StringTokenizer s = new StringTokenizer(line,"=");
    String name = s.nextToken().trim();
    if(s.hasMoreTokens())
    {
      String value = s.nextToken().trim();

      if(name.equalsIgnoreCase("DeviceName"))
        this.deviceName = value;
    }
  }
  
  public int read(String text)
  {
    // Unparsable input is printed and yields 0; readLong and readDouble behave the same way.
    int ret = 0;
    try { ret = Integer.parseInt(text); } catch(NumberFormatException ex) { ex.printStackTrace(); }
    return ret;
  }
  public long readLong(String text)
  {
    long ret = 0;
    try { ret = Long.parseLong(text); } catch(NumberFormatException ex) { ex.printStackTrace(); }
    return ret;
  }
  public double readDouble(String text)
  {
    double ret = 0;
    try { ret = Double.parseDouble(text); } catch(NumberFormatException ex) { ex.printStackTrace(); }
    return ret;
  }

  public String nvl(String s)
  {
    if(s == null)
      return "";
    return s;
  }

  public void reset()
  {
    try
    {
    BufferedWriter f = new BufferedWriter(new FileWriter(file));
    // Writes an empty value, which init later reads back as no name.
    f.write("DeviceName="+"\r\n");
    f.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void save()
  {
    try
    {
    BufferedWriter f = new BufferedWriter(new FileWriter(file));

    // A null name is written as the text "null", which init reads back as that string.
    f.write("DeviceName="+this.deviceName+"\r\n");
    f.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public String getDeviceName()
  {
    return deviceName;
  }

  public void setDeviceName(String deviceName)
  {
    this.deviceName = deviceName;
  }
}
