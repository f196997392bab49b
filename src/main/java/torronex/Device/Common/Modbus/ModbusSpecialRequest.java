/*
 * Builds a four-byte frame for requests that carry no data: the unit address, the function given
 * to the constructor, and the CRC. getDataRTU fills the frame each time it is called, and
 * getDataTCP wraps that same RTU frame.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * A request of only unit address and function code, such as 0x11 (report slave ID).
 */
public class ModbusSpecialRequest extends ModbusRequest
{

  int function = 0;

  public ModbusSpecialRequest(final BasicDevice device, final int function)
  {
    super(device);
    this.function = function;
    // Four bytes: address, function, and two CRC bytes that getDataRTU writes into the last two
    // places.
    data = new byte[4];
  }

  @Override
  public byte[] getDataRTU()
  {
    // The address and function are written before getCRC is called, so the checksum covers the
    // current values.
    data[0] = (byte) deviceAddress;
    data[1] = (byte) getFunction();
    final byte[] b = getCRC();
    System.arraycopy(b, 0, data, data.length - 2, b.length);
    return data;
  }

  @Override
  public byte[] getDataTCP()
  {
    return toTCP(getDataRTU());
  }

  @Override
  public char getFunction()
  {
    return (char) function;
  }
}
