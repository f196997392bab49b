/*
 * Adds no code of its own; the inherited flags() unpacks the coil bits, eight per data byte.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * Reply to read coils (0x01): flags() are the coils, first coil first.
 */
public class ModbusResponseReadCoils extends ModbusResponse
{

  public ModbusResponseReadCoils(final BasicDevice device, final byte[] d)
  {
    super(device, d);
  }
}
