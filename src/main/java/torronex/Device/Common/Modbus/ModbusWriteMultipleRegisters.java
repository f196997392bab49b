/*
 * Builds a write-multiple-registers frame and fills its value area through many typed setters.
 * Each setter turns a register index into a byte position with pos and writes through the
 * inherited setSmallInt, setInt or readChar. The constructors size the frame from a register
 * count, a text length or a frame length given by the caller, and the text constructors then write
 * their text into register 0 on.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;
import torronex.Tools.Toolbox;

/**
 * Write multiple registers (function 0x10): start address, number of registers, byte count and
 * the values. The setters take the register index counted from the start address.
 */
public class ModbusWriteMultipleRegisters extends ModbusRequest
{

  /** Position of register 0 of the values in data. */
  int valueOffset = 7;

  /**
   * Number of registers the frame was sized for; the text setter uses it as the field width.
   */
  int registerCount = 0;

  public ModbusWriteMultipleRegisters(final BasicDevice device, final int startingAddress,
      final int quantity)
  {
    super(device, startingAddress);
    registerCount = quantity;
    // Nine bytes of header and CRC plus two bytes a register; for example, four registers give 17.
    data = new byte[9 + 2 * quantity];
    this.quantity = quantity;
    byteCount = 2 * quantity;
  }

  /** The text in as many registers as it needs (two characters a register). */
  public ModbusWriteMultipleRegisters(final BasicDevice device, final int startingAddress,
      final String text)
  {
    // Registers are rounded up to hold the encoded bytes: "ABC" (3 bytes) gives (3+1)/2 = 2
    // registers, with the last byte zero.
    this(device, startingAddress, (Toolbox.nvl(text).getBytes(Toolbox.getDefaultCharset()).length + 1) / 2);
    setValue(0, text, registerCount);
  }

  /** The text in a field of length characters (zero-padded). */
  public ModbusWriteMultipleRegisters(final BasicDevice device, final int startingAddress,
      final String text, final int length)
  {
    // A field of 5 characters takes (5+1)/2 = 3 registers.
    this(device, startingAddress, (length + 1) / 2);
    setValue(0, text, registerCount);
  }

  /** For requests whose values start elsewhere in the frame (0x17). */
  ModbusWriteMultipleRegisters(final BasicDevice device, final int startingAddress,
      final int registerCount, final int valueOffset, final int length)
  {
    // Sets neither quantity nor byteCount; the caller chooses the whole frame length and where the
    // values start.
    super(device, startingAddress);
    this.registerCount = registerCount;
    this.valueOffset = valueOffset;
    data = new byte[length];
  }

  /**
   * Byte position of a register, counted from valueOffset; with the default offset of 7, index 3
   * is byte 13.
   */
  int pos(final int index)
  {
    return valueOffset + 2 * index;
  }

  public void setValue(final int index, final int value)
  {
    setSmallInt(pos(index), value);
  }

  public void setValue(final int index, final Integer value)
  {
    // A null value is written as 0.
    setSmallInt(pos(index), value == null ? 0 : value.intValue());
  }

  public void setValue(final int index, final char value)
  {
    setSmallInt(pos(index), value);
  }

  public void setValue(final int index, final boolean value)
  {
    setSmallInt(pos(index), value ? 1 : 0);
  }

  /** Bit i of the register is flags[i]. */
  public void setValue(final int index, final boolean[] flags)
  {
    // Only the first 16 flags are used. For example, {true, false, true} gives 0b101 = 5.
    int v = 0;
    for (int i = 0; i < flags.length && i < 16; i++)
    {
      if (flags[i])
      {
        v |= 1 << i;
      }
    }
    setSmallInt(pos(index), v);
  }

  /** Register index and bit: sets or clears one bit of the register. */
  public void setValue(final int index, final int bit, final boolean on)
  {
    // Reads the register as it stands so that the other bits are kept; 0x0004 with bit 0 on
    // becomes 0x0005.
    int v = readChar(pos(index));
    if (on)
    {
      v |= 1 << bit;
    } else
    {
      v &= ~(1 << bit);
    }
    setSmallInt(pos(index), v);
  }

  /** A float (IEEE 754, high word first) in two registers. */
  public void setValue(final int index, final double value)
  {
    // The value is narrowed to float first, so precision beyond float is lost.
    setInt(pos(index), Float.floatToIntBits((float) value));
  }

  /** The text, zero-padded, in registerCount registers (two characters a register). */
  public void setValue(final int index, final String text, final int registerCount)
  {
    final int start = pos(index);
    // The length is clamped so the last two bytes of the frame are never touched.
    final int length = Math.min(2 * registerCount, data.length - 2 - start);
    // The whole field is zeroed first, so a shorter text leaves zero padding: "AB" in three
    // registers gives 'A' 'B' 0 0 0 0.
    for (int i = 0; i < length; i++)
    {
      data[start + i] = 0;
    }
    if (text != null)
    {
      final byte[] b = text.getBytes(Toolbox.getDefaultCharset());
      // Bytes beyond the field are cut off, so a long text is truncated, not overflowed.
      System.arraycopy(b, 0, data, start, Math.min(b.length, length));
    }
  }

  /** The bytes from the register on. */
  public void setValue(final int index, final byte[] bytes)
  {
    System.arraycopy(bytes, 0, data, pos(index), bytes.length);
  }

  /** A 32-bit value in two registers, high word first. */
  public void setValueInt4(final int index, final int value)
  {
    setInt(pos(index), value);
  }

  /** A time as seconds since 1970 (the device clock, see ModbusPara.readTime) in two registers. */
  public void setTime(final int index, final long time)
  {
    // The device seconds are cast to int to fill exactly two registers.
    setInt(pos(index), (int) toDeviceSeconds(time));
  }

  /** Eight decimal digits as BCD in two registers, e.g. 12345678 gives 12 34 56 78. */
  public void setValueBCD(final int index, final int value)
  {
    int v = value;
    final byte[] b = new byte[4];
    // Works from the last byte back, taking two decimal digits a byte with the low digit in the
    // low nibble. For 12345678, byte 3 gets 7 and 8 (0x78), and byte 0 gets 0x12. Digits beyond
    // eight are dropped.
    for (int i = 3; i >= 0; i--)
    {
      final int low = v % 10;
      v /= 10;
      final int high = v % 10;
      v /= 10;
      b[i] = (byte) (high << 4 | low);
    }
    System.arraycopy(b, 0, data, pos(index), 4);
  }

  public int getRegisterCount()
  {
    return registerCount;
  }

  @Override
  public char getFunction()
  {
    return 0x10;
  }
}
