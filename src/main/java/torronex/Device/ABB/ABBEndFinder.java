/*
 * Decides when a reply from an IEC 62056-21 meter is complete, so that the port can stop waiting,
 * and sets the start, data and overall time-outs kept in EndFinder. A lone ACK or NAK ends the
 * reply at once. A block ends one byte after ETX. A plain line ends at CR LF, but only if no STX
 * or SOH was seen.
 */
package torronex.Device.ABB;

import torronex.Device.Common.BasicReader;
import torronex.EndFinder;

/**
 * End of an IEC 62056-21 reply to a sign-on, acknowledgement, password or write command: the
 * identification line (CR LF), a block ending with ETX and its block check, or a single ACK/NAK.
 */
public class ABBEndFinder extends EndFinder
{
  public static final int SOH = 0x01;
  public static final int STX = 0x02;
  public static final int ETX = 0x03;
  public static final int ACK = 0x06;
  public static final int NAK = 0x15;

  public ABBEndFinder(BasicReader reader)
  {
    super(reader);
    startTimeOut = 10000;
    dataTimeOut = 2000;
    maxTimeOut = 30000;
  }

  @Override
  public boolean isEnd(byte[] data)
  {
    if (data == null || data.length == 0)
    {
      return false;
    }
    // Only the low seven bits are compared, so a byte that arrives with bit 7 set by the serial
    // framing still matches the control codes.
    int first = data[0] & 0x7f;
    if (data.length == 1 && (first == ACK || first == NAK))
    {
      return true;
    }
    boolean block = false;
    for (int i = 0; i < data.length; i++)
    {
      int b = data[i] & 0x7f;
      if (b == STX || b == SOH)
      {
        block = true;
      }
      else if (b == ETX)
      {
        // the block check character follows ETX
        return i + 1 < data.length;
      }
    }
    // An identification line ending in CR LF completes here. Once STX or SOH has been seen without
    // an ETX, a CR LF inside the block data does not end the reply.
    return !block && data.length >= 2 && (data[data.length - 2] & 0x7f) == '\r'
        && (data[data.length - 1] & 0x7f) == '\n';
  }
}
