/*
 * Holds the reply to a write of multiple registers; it adds nothing to the inherited response
 * handling.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * Reply to write multiple registers (0x10): echoes start address and quantity.
 */
public class ModbusResponseWriteMultipleRegister extends ModbusResponse
{

  public ModbusResponseWriteMultipleRegister(final BasicDevice device, final byte[] d)
  {
    super(device, d);
  }
}
