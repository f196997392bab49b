/*
 * Sends a user request built from the constants 0x65 and 0x2 whose two registers both hold 0x505,
 * and accepts a valid acknowledgement as success. It shares the retry cycle of the base class, but
 * a bad checksum stops it at once.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusUserRequest;
import torronex.Device.EABox2.EABox2Device;

public class EABox2InitMemoryWriter extends EABox2BasicWriter
{
  public EABox2InitMemoryWriter(EABox2Device device)
  {
    super(device, "EABox2InitMemoryWriter_" + device.getName());
  }

  public ModbusRequest getSequence()
  {
    ModbusUserRequest para = new ModbusUserRequest(device, 0x65, 0x2);

    // Both registers hold the same value, and the register count of 0x2 given to the constructor
    // matches these two calls.
    para.setRegister(0, 0x505);
    para.setRegister(1, 0x505);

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
      ModbusResponseWriteMultipleRegister para = new
          ModbusResponseWriteMultipleRegister(device, data);
      if (para.isError())
      {
        // The stored error code stops startWriting from sending again.
        lastError = para.getErrorCode();
        writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
      }
      else
      {
        if (para.checkCRC())
        {
          dataOK = true;
          device.dataChanged(this, 99999);
        }
        else
        {
          writeError(this, 0, "CheckSum failed\r\n");
          // stopIt here ends the writer after logging the checksum failure.
          stopIt();
        }
      }
    }
    catch (Exception ex)
    {
      writeError(this, 0, "init failed\r\n");
      ex.printStackTrace();
    }
    // The port's timeout listener is cleared after every processed reply, including one that
    // threw.
    device.getPort().setTimeOutListener(null);
  }
}
