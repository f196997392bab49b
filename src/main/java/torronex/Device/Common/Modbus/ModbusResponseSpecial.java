/*
 * Reads the payload of a reply to a special request. Every index is shifted by three because the
 * frame holds the unit address, the function code and the byte count before the payload.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * Reply to a special request such as report slave ID (0x11): byte count, then the payload; the
 * indexes count from the first payload byte.
 */
public class ModbusResponseSpecial extends ModbusResponse
{

  public ModbusResponseSpecial(final BasicDevice device, final byte[] d)
  {
    super(device, d);
  }

  /**
   * Payload byte index as an unsigned value 0-255; index 0 is frame byte 3.
   */
  public int getByteFromIndex(final int index)
  {
    return uInt(data[3 + index]);
  }

  /** Two bytes, high byte first, unsigned. */
  public int getShortFromIndex(final int index)
  {
    return readChar(3 + index);
  }

  /**
   * The length is clamped to the bytes that remain, so a too-large length never reads past the
   * end. For example, a 20-byte frame with index 5 and length 40 reads 12 bytes, and the result is
   * then trimmed.
   */
  public String getTextFromIndex(final int index, final int length)
  {
    return getString(3 + index, Math.min(length, data.length - 3 - index)).trim();
  }
}
