/*
 * Writes the requested baud rate into register 324 as a small index and handles the
 * acknowledgement. The rate comes from device.getNewBaud and is mapped to 0 to 6 before sending.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.EABox2Device;

public class EABox2BaudWriter extends EABox2BasicWriter
{

  public EABox2BaudWriter(EABox2Device device)
  {
    super(device, "EABox2SystemOffsetWriter_" + device.getName());
  }

  public ModbusRequest getSequence()
  {
    ModbusWriteMultipleRegisters para =
        new ModbusWriteMultipleRegisters(device, 324, 1);

    // map the baud rate to the device's baud index
    int b = 0;
    // For example, 57600 sends 5. A rate not listed leaves b at 0, so it sends the same index as
    // 9600.
    switch (device.getNewBaud())
    {
      case 9600:
        b = 0;
        break;
      case 14400:
        b = 1;
        break;
      case 19200:
        b = 2;
        break;
      case 28800:
        b = 3;
        break;
      case 38400:
        b = 4;
        break;
      case 57600:
        b = 5;
        break;
      case 115200:
        b = 6;
        break;
    }

    para.setValue(0, b);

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
    // Marks that a parseable-length reply arrived, before the error and CRC checks run.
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
          dataOK = true;
          // Success is reported with code 1324 rather than 99999. "OK" is written here in addition
          // to the one startWriting writes.
          device.dataChanged(this, 1324);
          
          write("OK");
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
    // The timeout listener is cleared after any processed reply, whatever the outcome.
    device.getPort().setTimeOutListener(null);
  }
}
