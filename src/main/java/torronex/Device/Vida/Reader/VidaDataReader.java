/*
 * Fetches logged measurement rows from a Vida device from a given start time and decodes them into
 * DataRow objects. getSequence builds request 4 carrying the start time in seconds. deviceReceive
 * checks the reply and passes the list from initList to device.initData. initList walks
 * length-prefixed records, and readData with its read helpers decodes each channel value;
 * readTestData, readDevice and main replay a saved log offline.
 */
package torronex.Device.Vida.Reader;

import torronex.DataRow;
import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BitTool;
import torronex.Device.Vida.VidaDevice;
import torronex.Device.Vida.VidaPara;
import torronex.Gui.Service.ServicePara;
import torronex.Tools.TimeOutListener;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class VidaDataReader extends VidaBasicReader implements TimeOutListener
{
	long from = 0;

	public VidaDataReader(VidaDevice device, long from)
	{
		super(device, "VidaDataReader_" + device.getName());
		this.from = from;
	}

	public void startReading()
	{
    try
    {
      if (!device.isLoggedIn())
      {
        device.login();
      }
      write("Send sequence. Wait...(max " + (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
      device.send(getSequence(), getEndFinder());
    }
    catch (Exception e)
    {
      write("Error:" + e.getMessage() + "\r\n");
      e.printStackTrace();
    }
    finally
    {
      if (!received)
      {
        device.dataChanged(this, 9999);
      }
    }
	}
	
	public void write(String text)
	{
		super.write(text);
		Debug.p("TEXT:" + text);
	}
	

	public byte[] getSequence()
	{
		VidaPara p = null;
		try
		{
			p = new VidaPara(device);
			p.setID(4);
			p.setRequestCode(4);
      // The start time goes in as whole seconds, so from = 1500999 sends 1500.
      p.setInt(3, 4, from / 1000);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return p.getData();
	}

  public void deviceReceive(byte[] data)
	{
		device.getPort().setTimeOutListener(null);
    // When data logging is on, replies over 100 bytes are saved under a name built from the
    // telephone number and the current milliseconds.
    if (data != null && data.length > 100 && ServicePara.getDefault().logData())
    {
      writeFile("VidaDataReader_" + device.getTelephone() + "_" + System.currentTimeMillis() + ".log", data);
    }
    if (data != null && data.length > 4)
    {
      try
      {
        VidaPara para = new VidaPara(device, data);
        if (para.isOK())
        {
          device.initData(initList(para));
          received = true;
          write("OK");
        }
        else
        {
          writeError(this, 0, "CheckSum failed");
          stopIt();
        }
      }
      catch (Exception ex)
      {
        writeError(this, 0, "init failed");
        ex.printStackTrace();
        stopIt();
      }
    }
    else
    {
      writeError(this, 0, "CheckSum failed");
      stopIt();
    }
	}

  /**
   * Each record starts with its own length byte, the first at offset 3 of the reply. Bytes 1 to 4
   * of a record are a big-endian time in seconds, stored in milliseconds, and channel fields begin
   * at byte 5. A zero length byte, or reaching the last two bytes of the reply, ends the walk.
   */
  public ArrayList<DataRow> initList(VidaPara para)
  {
    ArrayList<DataRow> list = new ArrayList<DataRow>();
    byte[] data = para.getData();
    byte[] b = null;
    int pos = 3;
    int len = BitTool.uInt(data[pos]);
    long timeStamp = 0;
    int channelNr = 0;
    byte flag = 0;
    int dataType = 0;
    DataRow dataRow = null;
    byte[] timeB = null;
    int dataPos = 5;
    Data dataValue = null;
    while (len > 0 && pos < data.length -2)
    {
      b = new byte[len];
      System.arraycopy(data, pos, b, 0, len);
      timeB = getData(b, 1, 4);
      timeStamp = readInt(timeB, 4);
      timeStamp = timeStamp * 1000;
      dataRow = new DataRow(timeStamp);
      dataPos = 5;
      channelNr = -1;
      do
      {
        channelNr++;
        // In a field the flag is the second byte, its high nibble selects the value type and the
        // value follows it. For example, a nine-byte record whose byte 6 is 0x40 holds channel 0
        // with a two-byte value in bytes 7 and 8; dataPos then becomes 9 and the loop ends.
        flag = b[dataPos + 1];
        dataType = flag & 0xf0;
        dataValue = readData(dataType, b, dataPos + 2);
        // The whole flag byte, low nibble included, is stored unsigned beside the value.
        dataRow.setRow(channelNr, uInt(flag), dataValue.value);
        dataPos += dataValue.length + 2;
      }
      while (dataPos + 1 < len);
      if (channelNr != -1)
      {
        list.add(dataRow);
      }
      pos += len;
      len = BitTool.uInt(data[pos]);
    }
    return list;
  }

  public byte[] getData(byte[] d, int pos, int len)
  {
    byte[] b = new byte[len];
    System.arraycopy(d, pos, b, 0, len);
    return b;
  }

  /**
   * The value is read from byte start of the record onward. The type code fixes the size: 1 byte for
   * 0x00 to 0x20, 2 for 0x30 and 0x40, and 4 for 0x50 to 0x70.
   */
  public Data readData(int dataType, byte[] b, int start)
  {
    Data ret = new Data();
    // Copying the tail lets the read helpers index the value from 0; a type code outside the
    // switch returns ret as constructed.
    byte[] bu = new byte[b.length - start];
    System.arraycopy(b, start, bu, 0, bu.length);
    switch (dataType)
    {
      case 0x00:
        ret.value = readInt(bu, 1);
        ret.length = 1;
        break;
      case 0x10:
        ret.value = readSigntInt(bu, 1);
        ret.length = 1;
        break;
      case 0x20:
        ret.value = readInt(bu, 1);
        ret.length = 1;
        break;
      case 0x30:
        ret.value = readSigntInt(bu, 2);
        ret.length = 2;
        break;
      case 0x40:
        ret.value = readInt(bu, 2);
        ret.length = 2;
        break;
      case 0x50:
        ret.value = readSigntInt(bu, 4);
        ret.length = 4;
        break;
      case 0x60:
        ret.value = readInt(bu, 4);
        ret.length = 4;
        break;
      case 0x70:
        ret.value = readFloat(bu);
        ret.length = 4;
        break;
    }
    return ret;
  }

  /**
   * Unsigned big-endian: bytes 0x01 0x2C with length 2 give 256 + 44 = 300.
   */
  public int readInt(byte[] buf, int length)
  {
    int ret = 0;
    for (int i = 0; i < length; i++)
    {
      ret += uInt(buf[i]) << ((length - i - 1) * 8);
    }
    return ret;
  }

  public double readFloat(byte[] buf)
  {
      // Assembles the four bytes big-endian and reinterprets them as an IEEE 754 single, so 0x3F
      // 0x80 0x00 0x00 reads as 1.0.
      int i = ((buf[3] & 0xFF) << 0) + ((buf[2] & 0xFF) << 8) + ((buf[1] & 0xFF) << 16) + ((buf[0] & 0xFF) << 24);
      return Float.intBitsToFloat(i);
  }

  /**
   * Sign-magnitude: the top bit of the first byte is the sign and the rest is the magnitude, so
   * 0x80 0x05 with length 2 gives -5.
   */
  public int readSigntInt(byte[] buf, int length)
  {
    int ret = 0;
    int sign = 1;
    if ((buf[0] & 0x80) > 0)
    {
      sign = -1;
    }
    // Clears the sign bit in the caller's array itself; readData passes a copy.
    buf[0] = (byte)(buf[0] & 0x7f);
    for (int i = 0; i < length; i++)
    {
      ret += uInt(buf[i]) << ((length - i - 1) * 8);
    }
    return ret * sign;
  }

	/**
	 * Maps a byte from -128..127 to 0..255, e.g. -1 gives 255.
	 */
	public static synchronized int uInt(byte b)
	{
		int i = 0;
		if (b >= 0)
		{
			i = (int) b;
		}
		else
		{
			i = 256 + (int) b;
		}
		return i;
	}
  
  /**
   * Reads a fixed log file from the working directory in 255-byte chunks, growing the array to fit
   * each chunk, and parses it as a reply.
   */
  public VidaPara readTestData()
  {
    VidaPara mslpara = null;
    new VidaEndFinder(this);
    try
    {
      File file = new File("VidaDataReader_0123456789_1120057249718.log");
      FileInputStream stream = new FileInputStream(file);
      byte[] buffer = new byte[255];
      int read = 0;
      byte[] data = null;
      int pos = 0;
      while ((read = stream.read(buffer)) >= 0)
      {
        if (data == null)
        {
          data = new byte[read];
        }
        else if (data.length < pos + read)
        {
          byte[] grown = new byte[pos + read];
          System.arraycopy(data, 0, grown, 0, data.length);
          data = grown;
        }
        System.arraycopy(buffer, 0, data, pos, read);
        pos += read;
      }
      mslpara = new VidaPara(device, data);
      received = true;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return mslpara;
  }

  /**
   * Returns the first listed device named exactly "Vida", or null if there is none.
   */
  public static VidaDevice readDevice()
  {
    VidaDevice device = null;
    for (BasicDevice d: BasicDevice.list())
    {
      if (d.getName().equals("Vida"))
      {
       device = (VidaDevice)d;
       break;
      }
    }
    return device;
  }
  
  /**
   * Decodes the saved log offline and discards the rows.
   */
  public static void main(String[] args) 
  {
    Debug.init();
    VidaDevice device = readDevice();
    VidaDataReader v = new VidaDataReader(device, 0);
    v.initList(v.readTestData());

	}  
}
