/*
 * Reads typed values from a register reply by register index. pos turns an index into a byte
 * offset after the 3 header bytes, and the ModbusPara readers decode from there. The text and byte
 * reads clamp their length to the bytes present, while the single-value getters read at the offset
 * as it is.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * Reply to read holding/input registers (0x03, 0x04, 0x17): byte count, then the registers, each
 * high byte first. The getters take the register index; values of two or four registers take
 * the high word first unless the name says otherwise.
 */
public class ModbusResponseRegister extends ModbusResponse
{

  public ModbusResponseRegister(final BasicDevice device, final byte[] d)
  {
    super(device, d);
  }

  public ModbusResponseRegister(final boolean isModbusTCP, final byte[] d)
  {
    super(isModbusTCP, d);
  }

  int pos(final int index)
  {
    // Skips unit, function and byte count: register 0 starts at byte 3 and register 2 at byte 7.
    return 3 + 2 * index;
  }

  /** Signed 16 bits. */
  public int getRegister(final int index)
  {
    return readShort(pos(index));
  }

  /** Unsigned 16 bits. */
  public int getRegisterUInt(final int index)
  {
    return readChar(pos(index));
  }

  /** Signed 32 bits in two registers. */
  public long getRegisterLong(final int index)
  {
    return readLong(pos(index));
  }

  /** Unsigned 32 bits in two registers. */
  public long getRegisterULong(final int index)
  {
    return readULong(pos(index));
  }

  /** Unsigned 32 bits in two registers, low word first. */
  public long getRegisterULongCDAB(final int index)
  {
    return readULongCDAB(pos(index));
  }

  /** IEEE 754 float in two registers. */
  public double getRegisterFloat(final int index)
  {
    return readFloat(pos(index));
  }

  /** IEEE 754 float in two registers, bytes in Intel order (lowest byte first). */
  public double getRegisterFloatIntel(final int index)
  {
    final byte[] b = readBytes(pos(index), 4);
    // Takes the four bytes in the order they arrive and leaves the byte order to
    // BitTool.readFloatIntel.
    return torronex.Device.Common.BitTool.readFloatIntel(b);
  }

  /** IEEE 754 double in four registers. */
  public double getRegisterDouble(final int index)
  {
    return readDouble(pos(index));
  }

  /** Seconds since 1970 in two registers, as ms (see readTime). */
  public long getRegisterTime(final int index)
  {
    return readTime(pos(index));
  }

  /** Text in registerCount registers, up to the first zero byte. */
  public String getRegisterText(final int index, final int registerCount)
  {
    final int start = pos(index);
    // Clamped to the reply end and to at least 0, so an index past the end reads an empty length.
    return getString(start, Math.max(0, Math.min(2 * registerCount, data.length - start)));
  }

  /** The bytes of length registers from the register on (fewer where the reply ends). */
  public byte[] getRegisterBytes(final int index, final int length)
  {
    final int start = pos(index);
    // The same clamping as for text: the length is cut at the reply end and never drops below 0.
    return readBytes(start, Math.max(0, Math.min(2 * length, data.length - start)));
  }

  public boolean getRegisterBoolean(final int index)
  {
    return readChar(pos(index)) != 0;
  }

  /** Bit of the register, bit 0 the lowest. */
  public boolean getRegisterBoolean(final int index, final int bit)
  {
    // Example: a register of 0x0005 gives true for bits 0 and 2.
    return (readChar(pos(index)) >> bit & 1) == 1;
  }

  public int getRegisterOnlyHighByte(final int index)
  {
    // The high byte is the first byte of the register on the wire.
    return uInt(data[pos(index)]);
  }

  public int getRegisterOnlyLowByte(final int index)
  {
    return uInt(data[pos(index) + 1]);
  }

  /** The 16 bits of the register, bit 0 (the lowest) first. */
  public boolean[] flags(final int index)
  {
    final int v = readChar(pos(index));
    final boolean[] f = new boolean[16];
    for (int i = 0; i < 16; i++)
    {
      f[i] = (v >> i & 1) == 1;
    }
    return f;
  }

  /** The bits of all registers, 16 a register, each from its lowest bit. */
  @Override
  public boolean[] flags()
  {
    // Counts whole registers only, so an odd trailing byte is dropped, and the byte count is
    // capped by the bytes present. Example: byte count 4 gives 2 registers and 32 flags.
    final int n = Math.max(0, Math.min(getByteCount(), data.length - 3)) / 2;
    final boolean[] f = new boolean[16 * n];
    for (int r = 0; r < n; r++)
    {
      // Register r fills flags 16r to 16r+15, using the single-register overload.
      System.arraycopy(flags(r), 0, f, 16 * r, 16);
    }
    return f;
  }
}
