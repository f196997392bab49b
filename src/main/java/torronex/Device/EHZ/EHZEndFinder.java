/*
 * Ends a capture of the meter's pushed data once two '!' bytes have arrived, within fixed limits
 * of 5 s to the first byte, 4 s between bytes and 9 s in total.
 */
package torronex.Device.EHZ;

import torronex.EndFinder;

/**
 * The meter pushes its telegrams on its own; one whole telegram lies between two '!' (the end of
 * the previous telegram and the end of the next one), so the capture ends at the second '!'.
 */
public class EHZEndFinder extends EndFinder
{
  public EHZEndFinder(EHZVLReader reader)
  {
    super(reader);
    startTimeOut = 5000;
    dataTimeOut = 4000;
    maxTimeOut = 9000;
  }

  @Override
  public boolean isEnd(byte[] data)
  {
    int count = 0;
    if (data != null)
    {
      for (byte b : data)
      {
        // The top bit is masked off, so a '!' with a parity bit set still counts.
        if ((b & 0x7f) == '!' && ++count == 2)
        {
          return true;
        }
      }
    }
    return false;
  }
}
