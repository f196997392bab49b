package torronex.Device.EHZ;

import torronex.Address;
import torronex.ControlChars;
import torronex.Device.Common.BasicDevice;
import torronex.Tools.LineReader;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class EHZDevice extends BasicDevice implements ControlChars
{
  public static final int CHANGE_VL = 11;

  ArrayList<VLData> vlDataList = null;

  byte[] fwData = null;

  boolean timeOK = false;
  int defaultPeriod = 900; // default period

  protected EHZDevice(Address address, BasicDevice parentDevice)
  {
    super(address, parentDevice);
    init();
    deviceType = 32;
  }

  /**
   * EHZDevice konstructor
   * 
   * @param file
   * @param paraMap
   * @throws Exception
   */
  public EHZDevice(File file, HashMap<String, String> paraMap) throws Exception
  {
    super(file, paraMap);
    init();
    paraMap.clear();
    paraMap = null;
    deviceType = 32;
  }

  @Override
  public int getMaxTimeOutErrors()
  {
    return 5;
  }

  @Override
  public String getDeviceTypeName()
  {
    String ret = null;
    ret = "EHZ EDL";
    return ret;
  }

  @Override
  public boolean needDeviceAddress()
  {
    return false;
  }

  public static EHZDevice createDevice(Address address, BasicDevice parentDevice,
      String name)
  {
    EHZDevice d = null;
    try
    {
      d = new EHZDevice(address, parentDevice);
      d.setName(name);
      list().add(d);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return d;
  }

  @Override
  public boolean isDirectable()
  {
    return true;
  }

  @Override
  public boolean isModemable()
  {
    return true;
  }

  @Override
  public boolean isTCPable()
  {
    return true;
  }

  public ArrayList<VLData> vlData()
  {
    return vlDataList;
  }


  public void initVL(byte[] data)
  {
    VLLineParser p = new VLLineParser();
    String myData = new String(data);
    int pos1 = myData.indexOf("!");
    if (pos1 >= 0)
    {
      int pos2 = myData.indexOf("!", pos1 + 1);
      if (pos2 >= 0)
      {
        myData = myData.substring(pos1, pos2);
        LineReader reader = new LineReader(myData);
        String line = null;
        int channelNr = 0;
        while ((line = reader.next()) != null)
        {
          line = line.trim();
          channelNr = p.addData(channelNr, line);
        }
      }
    }
    vlDataList = new ArrayList<VLData>(p.data());
    this.dataChanged(this, CHANGE_VL);
  }
  
  /**
   * 
   * @param value
   * @return Hexwert
   */
  public String getHexString(String value)
  {
    String ret = "";
    String[] s =
    { "00", "00", "00", "00", "00" };

    if (value != null)
    {
      try
      {
        ret = Integer.toHexString(Integer.parseInt(value));
        if (ret.length() % 2 != 0)
        {
          ret = "0" + ret;
        }
        for (int i = ret.length(); i > 1; i -= 2)
        {
          s[i / 2] = ret.substring(i - 2, i);
        }
        ret = "";
        for (int i = 0; i < 5; i++)
        {
          ret += s[i];
        }
        return ret;
      }
      catch (NumberFormatException e)
      {

      }
    }

    return ret;
  }

  @Override
  public void init()
  {
    super.init();
  }

  @Override
  public synchronized void save() throws Exception
  {
    OutputStreamWriter f = null;
    if (this.getName() == null || this.getName().trim().length() == 0)
    {
      throw new Exception("Name is null");
    }
    else if (!this.isDeleted)
    {
      try
      {
        Charset charSet =  Toolbox.getDefaultCharset();
        CharsetEncoder encoder = charSet.newEncoder();
        FileOutputStream fo = new FileOutputStream(getTempFile());
        f = new OutputStreamWriter(fo, encoder);
        HashMap<String, Object> map = new HashMap<String, Object>();
        // save common data
        super.save(f, map);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        throw e;
      }
      finally
      {
        if (f != null)
        {
          f.close();
        }
      }

      try
      {
        // safe overwrite original device file
        if (this.getTempFile().exists() && this.getTempFile().length() > 0)
        {
          if (this.getFile().exists())
          {
            this.getFile().delete();
          }
          getTempFile().renameTo(getFile());
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * calc check sum over Cnt bytes starting at From (Mode 0: addition, Mode 1: xor)
   * @param byBuf
   * @param From
   * @param Cnt
   * @param Mode
   * @return check sum (low byte)
   */
  public char calcCheckSum(byte byBuf[], int From, int Cnt, int Mode)
  {
    short sCheckSum = 0;
    switch (Mode)
    {
      case 0: // addition
        while (Cnt-- > 0)
        {
          sCheckSum = (short) (sCheckSum + (short) (byBuf[From++] & 0xff));
        }
        sCheckSum = (short) (sCheckSum & 0xff);
        break;
      case 1: // xor
        while (Cnt-- > 0)
        {
          sCheckSum = (short) (sCheckSum ^ (short) (byBuf[From++] & 0xff));
        }
        sCheckSum = (short) (sCheckSum & 0xff);
        break;
      default:
    }
    return (char)sCheckSum;
  }

  public String createACK(char Baudrate, char Mode)
  {
    StringBuffer sb = new StringBuffer();
    sb.append('\u0006');
    sb.append('0');
    sb.append(Baudrate);
    sb.append(Mode);
    sb.append("\r\n");
    return sb.toString();
  }

  protected int getBaudrate(char BaudrateChar)
  {
    switch (BaudrateChar)
    {
      case '1':
      case 'A':
        return 600;
      case '2':
      case 'B':
        return 1200;
      case '3':
      case 'C':
        return 2400;
      case '4':
      case 'D':
        return 4800;
      case '5':
      case 'E':
        return 9600;
      case '6':
      case 'F':
        return 19200;
      default:
        return 300;
    }
  }

  public String replace(String text)
  {
    String ret = "";
    if (text != null)
    {
      ret = text.replaceAll("\1", "<SOH>");
      ret = ret.replaceAll("\2", "<STX>");
      ret = ret.replaceAll("\3", "<ETX>");
      ret = ret.replaceAll("\6", "<ACK>");
      ret = ret.replaceAll("\u0080", "<PLC>");
      ret = ret.replaceAll("\u0015", "<NAK>");
    }
    return ret;
  }

  public String getDayLight(Date date)
  {
    if (TimeZone.getDefault().inDaylightTime(date))
    {
      return "1";
    }
    else
    {
      return "0";
    }

  }

  @Override
  public void ringReceived()
  {

  }

  public void setTimeOK(boolean timeOK)
  {
    this.timeOK = timeOK;
  }

  public int getDefaultPeriod()
  {
    return defaultPeriod;
  }

  public void setDefaultPeriod(int defaultPeriod)
  {
    this.defaultPeriod = defaultPeriod;
  }
}
