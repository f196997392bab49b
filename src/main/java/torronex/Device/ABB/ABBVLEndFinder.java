/*
 * Detects the end of a long IEC 62056-21 data block. It allows a longer data gap (5000 against
 * 2000) and a longer overall limit (120000 against 30000) than ABBEndFinder, for readouts and load
 * profiles.
 */
package torronex.Device.ABB;

import torronex.Device.Common.BasicReader;
import torronex.EndFinder;

/**
 * End of an IEC 62056-21 data block (readout, load profile): ETX followed by the block check, or a
 * single NAK.
 */
public class ABBVLEndFinder extends EndFinder
{
  public ABBVLEndFinder(BasicReader reader)
  {
    super(reader);
    startTimeOut = 10000;
    dataTimeOut = 5000;
    maxTimeOut = 120000;
  }

  @Override
  public boolean isEnd(byte[] data)
  {
    if (data == null || data.length == 0)
    {
      return false;
    }
    if (data.length == 1 && (data[0] & 0x7f) == ABBEndFinder.NAK)
    {
      return true;
    }
    // The loop stops one byte short of the end, so an ETX only counts once its block check byte
    // has also arrived.
    for (int i = 0; i < data.length - 1; i++)
    {
      if ((data[i] & 0x7f) == ABBEndFinder.ETX)
      {
        return true;
      }
    }
    return false;
  }
}
