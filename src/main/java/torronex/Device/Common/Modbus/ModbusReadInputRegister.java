/*
 * Builds a read-input-registers request (function 0x04) in an 8-byte frame, made either from a
 * device or, without one, from a bare unit address and a TCP flag.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * Read input registers (function 0x04): start address and quantity.
 */
public class ModbusReadInputRegister extends ModbusRequest
{

  public ModbusReadInputRegister(final BasicDevice device, final int startingAddress, final int quantity)
  {
    super(device, startingAddress);
    data = new byte[8];
    this.quantity = quantity;
  }

  /**
   * For use without a device object: the caller gives the unit address and says whether the frame
   * goes out as Modbus TCP.
   */
  public ModbusReadInputRegister(final int deviceAddress, final int startingAddress,
      final int quantity, final boolean isModbusTCP)
  {
    super(deviceAddress, startingAddress, isModbusTCP);
    data = new byte[8];
    this.quantity = quantity;
  }

  @Override
  public char getFunction()
  {
    return 0x04;
  }
}
