/*
 * Writes the device's stored time into two registers starting at 0xFE and confirms the write from
 * the reply. Retries and failure reporting come from the base class.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.EABox2Device;

public class EABox2DateWriter extends EABox2BasicWriter
{
  public EABox2DateWriter(EABox2Device device)
  {
    super(device, "EABox2DateWriter_" + device.getName());
  }

  public ModbusRequest getSequence()
  {
    // 0xFE is register 254, and the count 0x02 reserves two registers for the time value.
    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,
        0xFE, 0x02);

    // Packs device.getTime() from offset 0, the only value in this request.
    para.setTime(0, device.getTime());

    return para;
  }

  public void deviceReceive(byte[] data)
  {
    // A missing reply, or one of three bytes or fewer, is logged as a checksum failure and
    // received stays false.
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
          // dataOK ends the wait loop in startWriting, and code 99999 tells the device the write
          // was confirmed.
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
