/*
 * Writes the unit text of one analog channel into two registers and checks the device's
 * acknowledgement. The request is rebuilt by getSequence on each attempt of the base class's retry
 * loop.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.AnalogValue;
import torronex.Device.EABox2.EABox2Device;

public class EABox2AnalogUnitWriter extends EABox2BasicWriter
{
  /**
   * Chooses the unit entry to send and, through 172 + 2*index, the start register.
   */
  int index = 0;

  public EABox2AnalogUnitWriter(EABox2Device device, int index)
  {
    super(device, "EABox2AnalogUnitWriter_" + device.getName());
    this.index = index;
  }

  public ModbusRequest getSequence()
  {
    AnalogValue analogInput = device.getAnalogValue();
    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,
        172 + 2 * index, 2);
    para.setValue(0, analogInput.getUnit()[index], 2);
    return para;
  }

  public void deviceReceive(byte[] data)
  {
    // Empty or very short replies count as checksum failures and return early, with the timeout
    // listener already cleared.
    if ( (data == null) || (data.length <= 3))
    {
      writeError(this, 0, "CheckSum failed\r\n");
      device.getPort().setTimeOutListener(null);
      return;
    }
    received = true;
    try
    {
      ModbusResponseWriteMultipleRegister para = new
          ModbusResponseWriteMultipleRegister(device, data);
      if (para.isError())
      {
        lastError = para.getErrorCode();
        writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
      }
      else
      {
        if (para.checkCRC())
        {
          // dataOK set here is what the wait loop in startWriting polls.
          dataOK = true;
          device.dataChanged(this, 99999);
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
