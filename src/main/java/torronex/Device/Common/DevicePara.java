/*
 * Wraps a device parameter block and reads and writes its slots in place: single bytes as unsigned
 * chars, and texts through the default charset from Toolbox. checkCRC_FW compares the CRC that
 * CRCCalculator computes with the two bytes stored before the last byte.
 */
package torronex.Device.Common;

import torronex.Tools.Toolbox;

/**
 * A parameter block of fixed slots (bytes and zero-padded texts) as the device sends and takes it,
 * with the firmware CRC in the two bytes before the last one.
 */
public class DevicePara {

  /**
   * The caller's array is kept as given, so every setter changes that same array.
   */
  byte[] data = null;

  public DevicePara(byte[] data) {
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }

  public char getByteAsChar(int idx) {
    return (char) (data[idx] & 0xff);
  }

  public void setByte(int idx, char value) {
    data[idx] = (byte) (value & 0xff);
  }

  /** The text of the slot from idx, at most length bytes, up to the first zero byte. */
  public String getStringAbs(int idx, int length) {
    int end = idx;
    // Stops at the slot end, the array end or the first zero byte, so a slot that is completely
    // filled needs no terminator.
    while (end < data.length && end < idx + length && data[end] != 0) {
      end++;
    }
    return new String(data, idx, end - idx, Toolbox.getDefaultCharset()).trim();
  }

  /** Writes the text's bytes from idx on; null writes nothing. */
  public void setStringAbs(int idx, String text) {
    if (text != null) {
      byte[] b = text.getBytes(Toolbox.getDefaultCharset());
      // Copies at most up to the array end, so a longer text is cut there; bytes after the written
      // text are not touched.
      System.arraycopy(b, 0, data, idx, Math.min(b.length, data.length - idx));
    }
  }

  public boolean checkCRC_FW() {
    if (data == null || data.length < 3) {
      return false;
    }
    byte[] crc = CRCCalculator.getCRC_FW(data);
    // crc[0] is the high byte and is compared with data[length - 3]; crc[1] is compared with
    // data[length - 2].
    return crc[0] == data[data.length - 3] && crc[1] == data[data.length - 2];
  }
}
