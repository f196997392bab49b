/*
 * Reads the echoed coil address (bytes 2-3) and switch state (byte 4) from the reply to a
 * single-coil write.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * Reply to write single coil (0x05): echoes address and value (FF00 on, 0000 off).
 */
public class ModbusResponseWriteSingleCoil extends ModbusResponse
{

  public ModbusResponseWriteSingleCoil(final BasicDevice device, final byte[] d)
  {
    super(device, d);
  }

  public int getOutputAddress()
  {
    return readChar(2);
  }

  /**
   * Only the high byte of the echoed value is tested: FF00 gives true, and anything else,
   * including 0000, gives false.
   */
  public boolean getOutputValue()
  {
    return uInt(data[4]) == 0xFF;
  }
}
