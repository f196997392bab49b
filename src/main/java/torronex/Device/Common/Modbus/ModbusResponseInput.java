/*
 * Adds no code of its own; the inherited flags() unpacks the input bits, eight per data byte.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * Reply to read discrete inputs (0x02): flags() are the inputs, first input first.
 */
public class ModbusResponseInput extends ModbusResponse
{

  public ModbusResponseInput(final BasicDevice device, final byte[] d)
  {
    super(device, d);
  }
}
