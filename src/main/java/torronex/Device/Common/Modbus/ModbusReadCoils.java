/*
 * Builds a read-coils request in an 8-byte frame of unit, function 0x01, start address, quantity
 * and two CRC bytes; only getFunction differs from the other read requests.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * Read coils (function 0x01): start address and quantity.
 */
public class ModbusReadCoils extends ModbusRequest
{

  public ModbusReadCoils(final BasicDevice device, final int startingAddress, final int quantity)
  {
    super(device, startingAddress);
    data = new byte[8];
    this.quantity = quantity;
  }

  @Override
  public char getFunction()
  {
    return 0x01;
  }
}
