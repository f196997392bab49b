/*
 * Sends a user command as a write of multiple registers. setRegister is only a named entry to the
 * inherited setValue, so index 0 is the register passed to the constructor.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * A command of the user: command words written to the device's command register (e.g. 101 with
 * two words 0x0505 to initialise the memory), sent as write multiple registers (0x10); the device
 * answers like a register write.
 */
public class ModbusUserRequest extends ModbusWriteMultipleRegisters
{

  public ModbusUserRequest(final BasicDevice device, final int register, final int count)
  {
    super(device, register, count);
  }

  public void setRegister(final int index, final int value)
  {
    setValue(index, value);
  }
}
