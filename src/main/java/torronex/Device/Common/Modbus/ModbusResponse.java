/*
 * Wraps a received frame and reads its common header: the function code, the exception flag and
 * code, and the byte count of a read reply. flags() unpacks the data bytes of coil and input
 * replies into booleans. The byte readers come from ModbusPara.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * A reply of the device: [unit][function][...] (for Modbus TCP without the MBAP header, for RTU
 * with the CRC at the end). An exception reply has the high bit of the function set and the
 * exception code in byte 2.
 */
public class ModbusResponse extends ModbusPara
{

  public ModbusResponse(final BasicDevice device, final byte[] d)
  {
    super(device, d);
  }

  public ModbusResponse(final boolean isModbusTCP, final byte[] d)
  {
    super(isModbusTCP, d);
  }

  public boolean isError()
  {
    // A frame of one byte or less never counts as an error; getErrorCode needs at least 3 bytes.
    return data.length > 1 && (data[1] & 0x80) != 0;
  }

  public int getErrorCode()
  {
    return uInt(data[2]);
  }

  @Override
  public char getFunction()
  {
    return (char) uInt(data[1]);
  }

  /** The frame (without MBAP header). */
  public byte[] getBytes()
  {
    return data;
  }

  /** Byte count of a read reply (byte 2). */
  public int getByteCount()
  {
    return uInt(data[2]);
  }

  /** Bits of the data bytes from byte 3 on, the lowest bit of each byte first. */
  public boolean[] flags()
  {
    // Takes the smaller of the byte count and the bytes present, never below 0, so a short frame
    // gives fewer flags instead of reading past the end.
    final int n = Math.max(0, Math.min(getByteCount(), data.length - 3));
    final boolean[] f = new boolean[8 * n];
    for (int i = 0; i < f.length; i++)
    {
      // Flag i is bit i%8 of byte 3 + i/8: flag 9 is bit 1 of byte 4. Every data byte gives eight
      // flags, even if fewer were asked for.
      f[i] = (data[3 + i / 8] >> i % 8 & 1) == 1;
    }
    return f;
  }
}
