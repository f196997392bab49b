/*
 * Queues bytes first in, first out. The constructor copies the initial bytes, add appends them by
 * allocating a longer array, and read takes bytes off the front only when enough are queued. Every
 * change rebuilds the backing array, so no caller array is kept.
 */
package torronex.Device.EABox2.Reader;

import torronex.Debug;
import torronex.Device.Common.BitTool;

public class DataBuffer
{

  byte[] buffer = null;

  DataBuffer(byte[] d)
  {
    buffer = new byte[d.length];
    System.arraycopy(d, 0, buffer, 0, d.length);
  }

  public void add(byte[] d)
  {
    byte[] b = new byte[buffer.length + d.length];
    System.arraycopy(buffer, 0, b, 0, buffer.length);
    System.arraycopy(d, 0, b, buffer.length, d.length);
    buffer = new byte[b.length];
    System.arraycopy(b, 0, buffer, 0, b.length);
  }

  /**
   * Returns -1 and leaves the queue untouched when fewer than length bytes are queued; data must
   * hold at least length bytes.
   */
  public int read(byte[] data, int length)
  {
    int ret = -1;
    if (buffer.length >= length)
    {
      ret = length;
      System.arraycopy(buffer, 0, data, 0, length);
      byte[] b = new byte[buffer.length - length];
      System.arraycopy(buffer, length, b, 0, b.length);
      buffer = new byte[b.length];
      System.arraycopy(b, 0, buffer, 0, b.length);
    }
    return ret;
  }

  public static void main(String[] args)
  {
    byte[] b1 =
    { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
    byte[] b2 =
    { 10, 11, 12, 13, 14, 15 };
    byte[] b3 =
    { 16, 17, 18, 19, 20, 21 };

    DataBuffer d = new DataBuffer(b1);
    d.add(b2);

    byte[] data = new byte[5];
    int read = -1;
    Debug.init();

    // Of the 16 queued bytes this loop takes 5, 5 and 5, then stops with 1 left; after add, the 7
    // queued bytes give one more read of 5.
    while ((read = d.read(data, 5)) > 0)
    {
      Debug.println("Read:" + read + " " + data);
      BitTool.show(data);
    }
    d.add(b3);

    while ((read = d.read(data, 5)) > 0)
    {
      Debug.println("Read:" + read + " " + data);
      BitTool.show(data);
    }
  }
}
