/*
 * Builds a diagnostics request. The sub-function is kept where the other requests keep their start
 * address, and the quantity is 0, so getSubFunction reads the start address.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * Diagnostics (function 0x08): sub-function (e.g. 11..14, the communication counters) and data
 * 0000.
 */
public class ModbusDiagRequest extends ModbusRequest
{

  public ModbusDiagRequest(final BasicDevice device, final int subFunction)
  {
    super(device, subFunction);
    // Uses the same 8-byte frame as the read requests, with the sub-function in the address slot
    // and quantity 0 as the data word.
    data = new byte[8];
    quantity = 0;
  }

  public int getSubFunction()
  {
    return startingAddress;
  }

  @Override
  public char getFunction()
  {
    return 0x08;
  }
}
