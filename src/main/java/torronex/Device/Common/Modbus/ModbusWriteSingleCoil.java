/*
 * Builds the fixed eight-byte single-coil write: unit, function, address, the two-byte coil value
 * and two bytes at the end. The inherited quantity field carries the on or off value instead of a
 * count.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * Write single coil (function 0x05): output address and FF00 (on) or 0000 (off).
 */
public class ModbusWriteSingleCoil extends ModbusRequest
{

  boolean value = false;

  public ModbusWriteSingleCoil(final BasicDevice device, final int outputAddress,
      final boolean value)
  {
    super(device, outputAddress);
    data = new byte[8];
    this.value = value;
    // FF00 switches the coil on and 0000 switches it off.
    quantity = value ? 0xFF00 : 0x0000;
  }

  public boolean getValue()
  {
    return value;
  }

  @Override
  public char getFunction()
  {
    return 0x05;
  }
}
