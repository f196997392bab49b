/*
 * Wraps a reply frame to a file-record read. It copies the frame, reads the three length and type
 * bytes after the function code, and serves reads at offsets relative to the record payload, which
 * starts at byte 5. For serial frames, checkCRC compares the last two bytes with a CRC computed
 * over the rest.
 */
package torronex.Device.Common.Modbus;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BitTool;

public class ModbusFileRecordResponse
{

  /**
   * Index of the first payload byte: address, function, response length, file response length and
   * reference type come before it.
   */
  static final int OFFSET              = 5;

  int              responseDataLength  = 0;

  int              fileResponseLength  = 0;

  int              referenceType       = 0;

  BasicDevice      device              = null;

  static short     transNr             = 0;

  byte[]           data                = null;

  public ModbusFileRecordResponse(final BasicDevice device,
      final byte[] responseData)
  {
    // Works on its own copy, for Modbus TCP without the 6-byte MBAP header (as ModbusPara). The
    // response needs at least five bytes, or the header reads fail.
    final int header = device.isModbusTCP() && responseData.length > 6 ? 6 : 0;
    data = new byte[responseData.length - header];

    System.arraycopy(responseData, header, data, 0, data.length);

    this.device = device;

    responseDataLength = BitTool.uInt(data[2]);
    fileResponseLength = BitTool.uInt(data[3]);
    referenceType = BitTool.uInt(data[4]);

  }

  /**
   * Example: function byte 0x83 is an error reply, and 0x03 is not.
   */
  public boolean isError()
  {
    // error responses have the high bit of the function code set
    if ((getFunction() & 0x80) > 0)
    {
      return true;
    } else
    {
      return false;
    }
  }

  public int getErrorCode()
  {
    // In an error reply, byte 2 holds the exception code, at the position the response length uses
    // in a normal reply.
    final char ret = (char) data[2];
    return ret;
  }

  public int getFunction()
  {
    final int ret = BitTool.uInt(data[1]);
    return ret;
  }

  public byte[] getData()
  {
    return data;
  }

  /**
   * Serial only; for TCP the check always passes. On a mismatch, or with two bytes or fewer, it
   * logs and dumps the frame and returns false.
   */
  public boolean checkCRC()
  {
    if (device.isModbusTCP())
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
        BitTool.show(data);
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
    // The CRC covers all bytes except the final two, which hold the received CRC.
    final int[] crc = ModbusBasic.calculateCRC(data, 0, data.length - 2);
    final byte[] b = new byte[2];
    b[0] = (byte) crc[0];
    b[1] = (byte) crc[1];
    return b;
  }

  /**
   * Big-endian 16-bit read from the payload: bytes 0x12 0x34 give 0x1234. Masking the low byte
   * stops sign extension from spoiling the high byte.
   */
  public short readShort(final int idx)
  {
    return (short) (data[OFFSET + idx] << 8 | data[OFFSET + idx + 1] & 0xff);

  }

  final public long readLong(final int idx)
  {
    final byte[] b = new byte[4];
    System.arraycopy(data, OFFSET + idx, b, 0, 4);
    return BitTool.readLong4(b);
  }

  /**
   * If the range runs past the frame, the sizes are logged and a zero-filled array of the
   * requested length is returned.
   */
  public byte[] getBlock(final int idx, final int length)
  {
    final byte[] b = new byte[length];
    try
    {
      System.arraycopy(data, OFFSET + idx, b, 0, length);
    } catch (final Exception e)
    {
      Debug.println(data.length + " " + (OFFSET + idx) + " " + length);
      e.printStackTrace();
    }
    return b;
  }

}
