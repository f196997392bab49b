/*
 * Reads a diagnostics reply as unsigned 16-bit words: the sub-function at byte 2 and data word n
 * at byte 4 + 2n, where word 0 is the counter.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * Reply to diagnostics (0x08): the echoed sub-function, then the data words (the counter).
 */
public class ModbusResponseDiag extends ModbusResponse
{

  public ModbusResponseDiag(final BasicDevice device, final byte[] d)
  {
    super(device, d);
  }

  public int getSubFunction()
  {
    return readChar(2);
  }

  /** Data word index after the sub-function, unsigned. */
  public int getCharFromIndex(final int index)
  {
    return readChar(4 + 2 * index);
  }
}
