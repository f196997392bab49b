/*
 * Writes the device identifier starting at register 199 and processes the acknowledgement. If the
 * reply fails its CRC check, the writer is stopped immediately.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.EABox2Device;

public class EABox2IdentifierWriter extends EABox2BasicWriter
{
  public EABox2IdentifierWriter(EABox2Device device)
  {
    super(device, "EABox2IdentifierWriter_" + device.getName());
  }

  public ModbusRequest getSequence()
  {
    // The identifier is the third constructor argument and no setValue call follows, so the
    // request's content comes entirely from that constructor.
    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,
        199, device.getIdentifier());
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
        // An error code here ends the resend loop in startWriting.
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
          // Stops the writer straight after a CRC mismatch instead of leaving further attempts to
          // startWriting.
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
