package torronex.Device.ABB;

import torronex.Address;
import torronex.ControlChars;
import torronex.DataRow;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Tools.LineReader;
import torronex.Tools.Toolbox;
import torronex.VLData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * ABB meter (IEC 62056-21 mode C, device type 4): sign-on "/?address!", acknowledgement with the
 * baud character of the identification, data readout (Verrechnungsliste, register), programming
 * mode with password, load profile P.01 and clock set.
 */
public class ABBDevice extends BasicDevice implements ControlChars
{
  public static final int CHANGE_LP = 10;
  public static final int CHANGE_VL = 11;
  public static final int CHANGE_REGISTER = 12;
  public static final int CHANGE_TIME = 13;

  static final String SOH = "\u0001";
  static final String STX = "\u0002";
  static final String ETX = "\u0003";
  static final String ACK = "\u0006";

  ArrayList<DataRow> lpDataList = null;
  ArrayList<VLData> vlDataList = null;
  ArrayList<VLData> registerList = null;

  String iecAddress = "";
  String password = "";
  int modus = 0;
  boolean readClearing = true;
  boolean readData = true;
  boolean syncTime = false;
  long time = 0;
  boolean timeOK = false;

  protected ABBDevice(Address address, BasicDevice parentDevice)
  {
    super(address, parentDevice);
    init();
    deviceType = 4;
  }

  public ABBDevice(File file, HashMap<String, String> paraMap) throws Exception
  {
    super(file, paraMap);
    init();
    deviceType = 4;
  }

  public static ABBDevice createDevice(Address address, BasicDevice parentDevice, String name)
  {
    ABBDevice d = null;
    try
    {
      d = new ABBDevice(address, parentDevice);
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
  public void init()
  {
    super.init();
    iecAddress = getParaString("IECAddress", iecAddress);
    password = getParaString("Password", password);
    modus = getParaInt("Modus", modus);
    readClearing = getParaBoolean("ReadClearing", readClearing);
    readData = getParaBoolean("ReadData", readData);
    syncTime = getParaBoolean("SyncTime", syncTime);
  }

  @Override
  public synchronized void save() throws Exception
  {
    if (getName() == null || getName().trim().length() == 0)
    {
      throw new Exception("Name is null");
    }
    if (isDeleted)
    {
      return;
    }
    OutputStreamWriter f = new OutputStreamWriter(new FileOutputStream(getTempFile()),
        Toolbox.getDefaultCharset().newEncoder());
    try
    {
      HashMap<String, Object> map = new HashMap<String, Object>();
      map.put("IECAddress", iecAddress);
      map.put("Password", password);
      map.put("Modus", modus);
      map.put("ReadClearing", readClearing);
      map.put("ReadData", readData);
      map.put("SyncTime", syncTime);
      super.save(f, map);
    }
    finally
    {
      f.close();
    }
    if (getTempFile().exists() && getTempFile().length() > 0)
    {
      if (getFile().exists())
      {
        getFile().delete();
      }
      getTempFile().renameTo(getFile());
    }
  }

  @Override
  public String getDeviceTypeName()
  {
    return "ABB";
  }

  @Override
  public int getMaxTimeOutErrors()
  {
    return 5;
  }

  @Override
  public boolean needDeviceAddress()
  {
    return false;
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

  // ------------------------------------------------------------------ settings

  public String getIECAddress()
  {
    return iecAddress;
  }

  public void setIECAddress(String iecAddress)
  {
    this.iecAddress = Toolbox.nvl(iecAddress).trim();
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = Toolbox.nvl(password).trim();
  }

  /** 1 = sign-on at 300 baud, then the baud of the identification; 0 = fixed baud. */
  public int getModus()
  {
    return modus;
  }

  public void setModus(int modus)
  {
    this.modus = modus;
  }

  public boolean getReadClearing()
  {
    return readClearing;
  }

  public void setReadClearing(boolean readClearing)
  {
    this.readClearing = readClearing;
  }

  public boolean getReadData()
  {
    return readData;
  }

  public void setReadData(boolean readData)
  {
    this.readData = readData;
  }

  public boolean getSyncTime()
  {
    return syncTime;
  }

  public void setSyncTime(boolean syncTime)
  {
    this.syncTime = syncTime;
  }

  /** The time the next clock set writes into the meter. */
  public void setTime(long time)
  {
    this.time = time;
  }

  public long getTime()
  {
    return time;
  }

  public void setTimeOK(boolean timeOK)
  {
    this.timeOK = timeOK;
  }

  public boolean isTimeOK()
  {
    return timeOK;
  }

  /** One zip archive per year and device under data/ of the work folder. */
  public File getRawDataFile()
  {
    File file = new File(Toolbox.getWorkPath() + File.separator + "data");
    if (!file.exists())
    {
      file.mkdirs();
    }
    return new File(file, Toolbox.getCurrentTimeString("yyyy_") + getName() + ".zip");
  }

  // ------------------------------------------------------------------ port

  public void changeBaud(int baud)
  {
    if (getPort() != null)
    {
      getPort().changeBaud(baud);
    }
  }

  public void sendBreak(int ms)
  {
    if (getPort() != null)
    {
      getPort().sendBreak(ms);
    }
  }

  // ------------------------------------------------------------------ IEC 62056-21 commands

  public String getCMD_IECAddress()
  {
    return "/?" + iecAddress + "!\r\n";
  }

  public String getCMD_Password()
  {
    return command("P1", "(" + password + ")");
  }

  /** Reads the load profile P.01 from from till till (local time, minutes). */
  public String getCMT_ReadLP(long from, long till)
  {
    return command("R5", "P.01(" + getSeason(from) + Toolbox.getTimeString("yyMMddHHmm", from) + ";"
        + getSeason(till) + Toolbox.getTimeString("yyMMddHHmm", till) + ")");
  }

  /** The season flag of a local time: 1 = summer time, 0 = normal time. */
  String getSeason(long t)
  {
    return TimeZone.getDefault().inDaylightTime(new Date(t)) ? "1" : "0";
  }

  /** Writes the time of setTime (or now) into the meter clock, 0.9.1(yyMMddHHmmss). */
  public String getCMD_SetTime()
  {
    long t = time > 0 ? time : System.currentTimeMillis();
    return command("W5", "0.9.1(" + Toolbox.getTimeString("yyMMddHHmmss", t) + ")");
  }

  /** SOH cmd STX data ETX BCC; the block check is the XOR of all bytes after SOH up to ETX. */
  String command(String cmd, String data)
  {
    String s = cmd + STX + data + ETX;
    byte[] b = s.getBytes(Toolbox.getDefaultCharset());
    return SOH + s + calcCheckSum(b, 0, b.length, 1);
  }

  public char calcCheckSum(byte byBuf[], int from, int cnt, int mode)
  {
    int sum = 0;
    while (cnt-- > 0)
    {
      if (mode == 0)
      {
        sum = sum + (byBuf[from++] & 0xff);
      }
      else
      {
        sum = sum ^ (byBuf[from++] & 0xff);
      }
    }
    return (char) (sum & 0xff);
  }

  public String createACK(char baudrate, char mode)
  {
    return ACK + "0" + baudrate + mode + "\r\n";
  }

  public int getBaudrate(char baudrateChar)
  {
    switch (baudrateChar)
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
      ret = ret.replaceAll("\u0015", "<NAK>");
    }
    return ret;
  }

  // ------------------------------------------------------------------ reads

  /** Reads the load profile; returns when the reader has ended. */
  public void readLP(long from, long till, RawData rawData)
  {
    run(new ABBLPReader(this, from, till, rawData));
  }

  /** Reads the billing list (data readout); returns when the reader has ended. */
  public void readVL(RawData rawData)
  {
    run(new ABBVLReader(this, rawData));
  }

  /** Writes the clock (time of setTime); returns when the writer has ended. */
  public void readTime(RawData rawData)
  {
    run(new ABBTimeWriter(this, rawData));
  }

  /** Reads the registers (data readout) and returns them, or null when nothing came. */
  public ArrayList<VLData> readRegister()
  {
    registerList = null;
    run(new ABBRegisterReader(this));
    return registerList;
  }

  void run(BasicReader reader)
  {
    BasicReader.startReader(getWriteListener(), getErrorListener(), reader);
    try
    {
      reader.join();
    }
    catch (InterruptedException e)
    {
    }
  }

  public ArrayList<DataRow> lpData()
  {
    return lpDataList;
  }

  public ArrayList<VLData> vlData()
  {
    return vlDataList;
  }

  public ArrayList<VLData> registerData()
  {
    return registerList;
  }

  /** Parses the P.01 answer: each header line starts a block, the lines after it are its rows. */
  public void initLP(byte[] data)
  {
    ArrayList<DataRow> list = new ArrayList<DataRow>();
    P01LineParser p = null;
    LineReader reader = new LineReader(new String(data, Toolbox.getDefaultCharset()));
    String line = null;
    while ((line = reader.next()) != null)
    {
      line = strip(line);
      if (line.indexOf("P.01") >= 0)
      {
        if (p != null)
        {
          list.addAll(p.data());
        }
        p = new P01LineParser(line);
      }
      else if (p != null)
      {
        p.addData(line);
      }
    }
    if (p != null)
    {
      list.addAll(p.data());
    }
    lpDataList = list;
    dataChanged(this, CHANGE_LP);
  }

  public void initVL(byte[] data)
  {
    vlDataList = parseVL(data);
    dataChanged(this, CHANGE_VL);
  }

  public void initRegister(byte[] data)
  {
    registerList = parseVL(data);
    dataChanged(this, CHANGE_REGISTER);
  }

  ArrayList<VLData> parseVL(byte[] data)
  {
    VLLineParser p = new VLLineParser();
    LineReader reader = new LineReader(new String(data, Toolbox.getDefaultCharset()));
    String line = null;
    while ((line = reader.next()) != null)
    {
      line = strip(line);
      if (line.length() > 0 && !line.startsWith("/") && !line.startsWith("!"))
      {
        p.addData(line);
      }
    }
    return new ArrayList<VLData>(p.data());
  }

  /** Drops the control characters of the frame (STX, ETX and the block check after it). */
  String strip(String line)
  {
    int etx = line.indexOf(ETX);
    if (etx >= 0)
    {
      line = line.substring(0, etx);
    }
    return line.replace(STX, "").replace(SOH, "").replace(ACK, "").trim();
  }
}
