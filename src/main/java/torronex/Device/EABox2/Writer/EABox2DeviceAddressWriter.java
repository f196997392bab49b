/*
 * Writes a new device address, taken from the constructor argument, into register 198 and checks
 * the reply. It uses the base class's resend loop until dataOK or lastError is set.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.EABox2Device;

public class EABox2DeviceAddressWriter extends EABox2BasicWriter
{
  /**
   * Set once in the constructor and written by every getSequence call, so every resend carries the
   * same address.
   */
  char newAddress = 0;

  public EABox2DeviceAddressWriter(EABox2Device device, char address)
  {
    super(device, "EABox2DeviceAddressWriter_" + device.getName());
    newAddress = address;
  }

  public ModbusRequest getSequence()
  {
    ModbusWriteMultipleRegisters para =
        new ModbusWriteMultipleRegisters(device, 198, 1);

    // The char is passed directly as the register value.
    para.setValue(0, newAddress);

    return para;
  }

  public void deviceReceive(byte[] data)
  {
    if ( (data == null) || (data.length <= 3))
    {
      writeError(this, 0, "CheckSum failed\r\n");
      device.getPort().setTimeOutListener(null);
      return;
    }
    received = true;
    try
    {
      ModbusResponseWriteMultipleRegister para =
          new ModbusResponseWriteMultipleRegister(device, data);
      if (para.isError())
      {
        lastError = para.getErrorCode();
        writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
      }
      else
      {
        if (para.checkCRC())
        {
          dataOK = true;
          // Success is reported with code 37 rather than the 99999 used by the analog writers.
          device.dataChanged(this, 37);
        }
        else
          writeError(this, 0, "CheckSum failed\r\n");
      }
    }
    catch (Exception ex)
    {
      writeError(this, 0, "init failed\r\n");
      ex.printStackTrace();
    }
    device.getPort().setTimeOutListener(null);
  }
}
