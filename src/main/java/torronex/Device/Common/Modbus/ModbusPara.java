/*
 * Base for Modbus frames kept in a byte array. Subclasses supply the function code. Constructors
 * copy the incoming bytes, dropping the 6-byte TCP header when the device uses TCP. Setters write
 * big-endian values at given byte offsets, and the read methods decode 16-bit, 32-bit, float,
 * double, string and time values from the same array. checkCRC and getCRC use the trailing two
 * bytes for serial frames only.
 */
package torronex.Device.Common.Modbus;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BitTool;
import torronex.Tools.Toolbox;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class ModbusPara extends ModbusBasic
{
  /**
   * Frame bytes without any TCP header. Offsets used by the setters and readers index directly
   * into this array.
   */
  protected byte[] data            = null;

  boolean          isModbusTCP     = false;

  BasicDevice      device          = null;

  public ModbusPara(final boolean isModbusTCP)
  {
    super();
    this.isModbusTCP = isModbusTCP;

  }

  public ModbusPara(final BasicDevice device)
  {
    super();
    this.device = device;
    isModbusTCP = device.isModbusTCP();

  }

  public ModbusPara(final BasicDevice device, final byte[] d)
  {
    super();
    this.device = device;
    isModbusTCP = device.isModbusTCP();
    // TCP: drops the first six header bytes. Six bytes or fewer fall through to the serial branch
    // and are copied whole.
    if (isModbusTCP && d.length > 6)
    {
      data = new byte[d.length - 6];
      System.arraycopy(d, 6, data, 0, d.length - 6);
    } else
    {
      data = new byte[d.length];

      // toRead is d.length unless getLength returns 1..127; then it is length + 5, e.g. length 4
      // copies 9 bytes (address, function, count, four data bytes, two CRC).
      final int length = getLength();
      int toRead = d.length;
      if (length > 0 && length < 128)
      {
        toRead = length + 5;
      }
      System.arraycopy(d, 0, data, 0, toRead);
    }
  }

  public ModbusPara(final boolean isModbusTCP, final byte[] d)
  {
    super();
    this.isModbusTCP = isModbusTCP;
    if (this.isModbusTCP && d.length > 6)
    {
      data = new byte[d.length - 6];
      System.arraycopy(d, 6, data, 0, d.length - 6);
    } else
    {
      data = new byte[d.length];

      final int length = getLength();
      int toRead = d.length;
      if (length > 0 && length < 128)
      {
        toRead = length + 5;
      }
      System.arraycopy(d, 0, data, 0, toRead);
    }
  }

  /**
   * Byte 2 read as unsigned, the byte-count position in a register reply.
   */
  public int getLength()
  {
    int ret = 0;
    ret = BitTool.uInt(data[2]);
    return ret;
  }

  /**
   * Copies the bytes as they are. device stays null and isModbusTCP false, so checkCRC always does
   * a CRC check.
   */
  public ModbusPara(final byte[] d)
  {
    data = new byte[d.length];
    System.arraycopy(d, 0, data, 0, d.length);
  }

  abstract public char getFunction();

  /**
   * Writes the default-charset bytes with no terminator. A null string writes a single zero byte.
   * The target range must fit inside data.
   */
  public void setString(final int start, final String s)
  {
    if (s != null)
    {
      final byte[] b = s.getBytes();
      System.arraycopy(b, 0, data, start, b.length);

    } else
    {
      data[start] = 0;
    }
  }

  public void setSmallInt(final int start, final int v)
  {
    final byte[] b = unsignedShortToRegister(v);
    System.arraycopy(b, 0, data, start, b.length);
  }

  public void setInt(final int start, final int v)
  {
    final byte[] b = intToRegisters(v);
    System.arraycopy(b, 0, data, start, b.length);
  }

  public void setLong(final int start, final long v)
  {
    final byte[] b = longToRegisters(v);
    System.arraycopy(b, 0, data, start, b.length);
  }

  public byte[] getDataOrg()
  {
    return data;
  }

  public void setByteArray(final int start, final byte[] b)
  {
    System.arraycopy(b, 0, data, start, b.length);
  }

  /**
   * Reads up to len bytes from start and stops at the first zero byte. Example: start 10, len 8,
   * zero at 13 gives 3 bytes. If the array ends before start + len without a zero, the computed
   * length is not positive and "" is returned.
   */
  public String getString(final int start, final int len)
  {
    String s = null;
    int l = 0;

    int i = start;

    while (l == 0 && i < data.length && i < start + len)
    {
      if (data[i] == 0)
      {
        l = i;
      }
      i++;
    }
    if (l == 0 && i == start + len)
    {
      l = start + len;
    }
    final int length = l - start;
    if (length > 0)
    {
      final byte b[] = new byte[length];
      System.arraycopy(data, start, b, 0, length);
      s = new String(b, Toolbox.getDefaultCharset());
    } else
    {
      s = "";
    }

    return s;
  }

  /**
   * Serial only; for TCP the check always passes. A mismatch logs without dumping the frame, while
   * a frame of two bytes or fewer is also dumped.
   */
  public boolean checkCRC()
  {
    if (isModbusTCP)
    {
      return true;
    }

    if (data.length > 2)
    {
      final byte[] b1 = getCRC();
      final byte[] b2 = new byte[2];
      System.arraycopy(data, data.length - 2, b2, 0, 2);

      if (b1[0] == b2[0] && b1[1] == b2[1])
      {
        return true;
      } else
      {
        Debug.printerr("CRC Fehler:");

        return false;
      }
    } else
    {
      Debug.printerr("CRC Fehler:");
      BitTool.show(data);
      return false;
    }

  }

  public byte[] getCRC()
  {
    // The CRC covers everything except the last two bytes, which hold the CRC itself.
    final int[] crc = calculateCRC(data, 0, data.length - 2);
    final byte[] b = new byte[2];
    b[0] = (byte) crc[0];
    b[1] = (byte) crc[1];
    return b;
  }

  /**
   * Big-endian split: 0x1234 gives {0x12, 0x34}.
   */
  static synchronized public byte[] getBytes(final short v)
  {
    final byte[] b = new byte[2];
    b[1] = (byte) (v & 0xff);
    b[0] = (byte) (v >> 8 & 0xff);
    return b;
  }

  /**
   * Returns the device.
   * @return  the device.
   * @uml.property  name="device"
   */
  public BasicDevice getBasicDevice()
  {
    return device;
  }

  /**
   * Maps a signed byte to 0..255: -1 gives 255 and 127 stays 127.
   */
  static synchronized public int uInt(final byte b)
  {

    int i = 0;
    if (b >= 0)
    {
      i = b;
    } else
    {
      i = 256 + b;
    }
    return i;
  }

  public byte[] getData()
  {
    return data;
  }

  /**
   * Returns the raw array here; ModbusRequest overrides it to build a full TCP frame.
   */
  public byte[] getDataTCP()
  {
    return data;
  }

  public byte[] readBytes(final int idx, final int length)
  {
    final byte[] b = new byte[length];
    for (int i = 0; i < length; i++)
    {
      b[i] = data[idx + i];
    }
    return b;
  }

  public short readShort(final int idx)
  {
    return (short) (data[idx] << 8 | data[idx + 1] & 0xff);

  }

  /**
   * Unsigned 16-bit read: bytes 0xFF 0xFE give 65534, where readShort gives -2.
   */
  public char readChar(final int idx)
  {
    return (char) ((data[idx] & 0xff) << 8 | data[idx + 1] & 0xff);

  }

  final public long readULong(final int idx)
  {
    final byte[] b = new byte[4];
    System.arraycopy(data, idx, b, 0, 4);
    return BitTool.readLong4(b);
  }

  final public long readULongCDAB(final int idx)
  {
    final byte[] b = new byte[4];
    System.arraycopy(data, idx, b, 0, 4);
    return BitTool.readLong4CDAB(b);
  }

  /**
   * Four bytes decoded as a signed value through BitTool.readInt, unlike readULong.
   */
  final public long readLong(final int idx)
  {
    final byte[] b = new byte[4];
    System.arraycopy(data, idx, b, 0, 4);
    return BitTool.readInt(b);
  }

  final public double readFloat(final int idx)
  {
    final byte[] b = new byte[4];
    System.arraycopy(data, idx, b, 0, 4);
    return BitTool.readFloat(b);
  }

  final public double readDouble(final int idx)
  {
    final byte[] b = new byte[8];
    System.arraycopy(data, idx, b, 0, 8);
    return BitTool.readDouble(b);
  }

  /**
   * Reads an unsigned 32-bit count of seconds and adds it to 1970-01-01 00:00. The calendar uses
   * the default zone when its raw offset is exactly one hour, and GMT otherwise.
   */
  public final long readTime(final int idx)
  {
    final long deltaT = readULong(idx);
    Calendar c = null;

    if (TimeZone.getDefault().getRawOffset() == 1000 * (1 * 60 * 60))
    {
      c = Calendar.getInstance();
    } else
    {
      c =
          Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"),
              Locale.GERMANY);
    }

    c.set(Calendar.YEAR, 1970);
    c.set(Calendar.MONTH, 0);
    c.set(Calendar.DATE, 1);
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);

    /*
     * +- 2^30 Zahlenbereich
     */

    if (deltaT > 1073741820)
    {
      c.add(Calendar.SECOND, (int) (deltaT - 1073741820L));
      c.add(Calendar.SECOND, 1073741820);

    } else
    {
      c.add(Calendar.SECOND, (int) deltaT);
    }

    return c.getTimeInMillis();
  }

  /**
   * Decodes a fixed hex frame as a register reply and prints the CRC result and several decodings
   * of register 0. It needs at least one entry in BasicDevice.list().
   */
  public static void main(final String[] args)
  {
    Debug.init();
    try
    {
      final BasicDevice device = BasicDevice.list().get(0);

      final String t =
          "05 03 04 09 11 00 00 EC 05 03 04 09 11 00 00 EC 6A 6A";

      final byte[] b = BitTool.getBytesFromHex(t);

      final ModbusResponseRegister p = new ModbusResponseRegister(device, b);

      Debug.println("CRC:" + p.checkCRC());

      final long l = p.getRegisterULongCDAB(0);

      Debug.println("1=" + l);

      final double d = p.getRegisterFloat(0);

      Debug.println("1=" + d);

      final long i = p.getRegisterLong(0);

      Debug.println("2=" + i);

      final long i2 = p.getRegisterUInt(0);

      Debug.println("3=" + i2);

    } catch (final Exception e)
    {
      e.printStackTrace();
    }

  }
}
