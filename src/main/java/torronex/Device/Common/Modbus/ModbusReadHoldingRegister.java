/*
 * Builds a read-holding-registers request in an 8-byte frame of unit, function 0x03, start
 * address, quantity and CRC; only the function code differs from the other read requests.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * Read holding registers (function 0x03): start address and quantity.
 */
public class ModbusReadHoldingRegister extends ModbusRequest
{

  public ModbusReadHoldingRegister(final BasicDevice device, final int startingAddress, final int quantity)
  {
    super(device, startingAddress);
    data = new byte[8];
    this.quantity = quantity;
  }

  @Override
  public char getFunction()
  {
    return 0x03;
  }
}
