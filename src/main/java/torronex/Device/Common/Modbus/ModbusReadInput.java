/*
 * Builds a read-discrete-inputs request; it matches the coil read except for function 0x02, and
 * ModbusResponseInput reads its reply.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * Read discrete inputs (function 0x02): start address and quantity.
 */
public class ModbusReadInput extends ModbusRequest
{

  public ModbusReadInput(final BasicDevice device, final int startingAddress, final int quantity)
  {
    super(device, startingAddress);
    data = new byte[8];
    this.quantity = quantity;
  }

  @Override
  public char getFunction()
  {
    return 0x02;
  }
}
