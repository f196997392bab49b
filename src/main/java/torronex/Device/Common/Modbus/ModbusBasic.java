/*
 * Collects static helpers for building Modbus frames: the RTU CRC, big-endian register encodings
 * of numbers, the time base of the device clock and the RTU-to-TCP wrapping. toTCP draws a new
 * transaction number from ModbusRequest on each call and uses ModbusPara.getBytes for the header
 * words, so every converted frame gets its own number.
 */
package torronex.Device.Common.Modbus;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Conversions shared by all Modbus frames: the RTU CRC and values as big-endian registers.
 */
public abstract class ModbusBasic
{

  public ModbusBasic()
  {
  }

  /**
   * Modbus RTU CRC (polynomial 0xA001 reflected, start 0xFFFF) over data[offset .. end-1].
   * 
   * @return {low byte, high byte}: the order they go on the wire
   */
  public static int[] calculateCRC(final byte[] data, final int offset, final int end)
  {
    // The sum starts at 0xFFFF. Each byte is XORed into the low end and shifted out bit by bit, so
    // an empty range (end <= offset) returns {0xFF, 0xFF}.
    int crc = 0xFFFF;
    for (int i = offset; i < end; i++)
    {
      crc ^= data[i] & 0xff;
      for (int b = 0; b < 8; b++)
      {
        if ((crc & 1) != 0)
        {
          // Shift binds tighter than XOR, so this is (crc >>> 1) ^ 0xA001.
          crc = crc >>> 1 ^ 0xA001;
        } else
        {
          crc = crc >>> 1;
        }
      }
    }
    // Low byte first, as the RTU frame carries it; crc never exceeds 16 bits, so the mask on the
    // high byte only trims.
    return new int[] { crc & 0xff, crc >> 8 & 0xff };
  }

  /** The low 16 bits of v as one register, high byte first. */
  public static byte[] unsignedShortToRegister(final int v)
  {
    // Bits above 16 are dropped: 0x12345 gives {0x23, 0x45}.
    return new byte[] { (byte) (v >> 8 & 0xff), (byte) (v & 0xff) };
  }

  /** v as two registers, high word and high byte first. */
  public static byte[] intToRegisters(final int v)
  {
    return new byte[] { (byte) (v >> 24 & 0xff), (byte) (v >> 16 & 0xff),
        (byte) (v >> 8 & 0xff), (byte) (v & 0xff) };
  }

  /** v as four registers, high word and high byte first. */
  public static byte[] longToRegisters(final long v)
  {
    final byte[] b = new byte[8];
    for (int i = 0; i < 8; i++)
    {
      // i = 0 takes bits 56..63 and i = 7 takes bits 0..7.
      b[i] = (byte) (v >> 8 * (7 - i) & 0xff);
    }
    return b;
  }

  /**
   * The start of the device clock's second count, 1970-01-01 00:00:00, by the rule
   * ModbusPara.readTime uses: in the default zone when its raw offset is one hour, else in UTC.
   */
  public static long getTimeBase()
  {
    Calendar c = null;
    // Only a raw offset of exactly one hour (3,600,000 ms) uses the default zone; any other zone
    // counts from midnight UTC.
    if (TimeZone.getDefault().getRawOffset() == 1000 * (1 * 60 * 60))
    {
      c = Calendar.getInstance();
    } else
    {
      c = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"), Locale.GERMANY);
    }
    // Month 0 is January. The milliseconds must be set separately, because this set call leaves
    // the current ones from getInstance in place.
    c.set(1970, 0, 1, 0, 0, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis();
  }

  /** Seconds of the device clock for a time in ms (the inverse of ModbusPara.readTime). */
  public static long toDeviceSeconds(final long time)
  {
    // Integer division drops partial seconds, and times before the base round toward zero.
    return (time - getTimeBase()) / 1000;
  }

  /**
   * An RTU frame (with its two CRC bytes) as Modbus TCP: MBAP header (transaction number,
   * protocol 0, length) followed by the frame without CRC.
   */
  public static byte[] toTCP(final byte[] rtu)
  {
    // 6 header bytes plus the frame without its 2 CRC bytes gives rtu.length + 4; bytes 2 and 3
    // stay 0, the protocol id.
    final byte[] tcp = new byte[rtu.length + 4];
    final byte[] t = ModbusPara.getBytes(ModbusRequest.getNewTransNr());
    tcp[0] = t[0];
    tcp[1] = t[1];
    // The MBAP length counts the unit id and the PDU, which is the RTU frame without its CRC.
    // Example: an 8-byte read request gives length 6 and a 12-byte TCP frame.
    final byte[] l = ModbusPara.getBytes((short) (rtu.length - 2));
    tcp[4] = l[0];
    tcp[5] = l[1];
    System.arraycopy(rtu, 0, tcp, 6, rtu.length - 2);
    return tcp;
  }
}
