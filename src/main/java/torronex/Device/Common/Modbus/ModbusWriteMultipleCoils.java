/*
 * Builds a write-multiple-coils frame. The coil bytes the caller has already packed are copied in
 * after the seven header bytes, and two bytes are left at the end.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * Write multiple coils (function 0x0F): start address, number of coils, byte count and the coil
 * bytes (first coil in the lowest bit of the first byte).
 */
public class ModbusWriteMultipleCoils extends ModbusRequest
{

  public ModbusWriteMultipleCoils(final BasicDevice device, final int startingAddress,
      final int quantity, final byte[] values)
  {
    super(device, startingAddress);
    // Seven header bytes (unit, function, address, quantity, byte count), the coil bytes, then two
    // bytes at the end; for example, three coil bytes give 12.
    data = new byte[9 + values.length];
    this.quantity = quantity;
    byteCount = values.length;
    System.arraycopy(values, 0, data, 7, values.length);
  }

  @Override
  public char getFunction()
  {
    return 0x0F;
  }
}
