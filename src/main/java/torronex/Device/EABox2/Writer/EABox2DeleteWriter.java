/*
 * Sends a user request built from the constants 0x65 and 0x2 with two equal register values, and
 * treats a valid acknowledgement as success. A CRC mismatch calls stopIt at once instead of only
 * logging and leaving the resend to startWriting.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusUserRequest;
import torronex.Device.EABox2.EABox2Device;

public class EABox2DeleteWriter extends EABox2BasicWriter
{
  public EABox2DeleteWriter(EABox2Device device)
  {
    super(device, "EABox2DeleteWriter_" + device.getName());
  }

  public ModbusRequest getSequence()
  {
    ModbusUserRequest para = new ModbusUserRequest(device, 0x65, 0x2);

    // Both registers carry 0x202, matching the register count of 0x2 given to the constructor.
    para.setRegister(0, 0x202);
    para.setRegister(1, 0x202);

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
        // The error code stored here stops further resends in startWriting.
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
          // Stops the writer right after a bad checksum rather than waiting for the retry loop to
          // run out.
          stopIt();
        }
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
