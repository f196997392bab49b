/*
 * Writes the type of one analog channel as a single register and processes the reply. The base
 * class repeats the send until this handler sets dataOK or records an error code in lastError.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.AnalogValue;
import torronex.Device.EABox2.EABox2Device;

public class EABox2AnalogTypeWriter extends EABox2BasicWriter
{
  /**
   * Channel index given at construction; it is used both to read getType() and to compute the
   * target register.
   */
  int index = 0;

  public EABox2AnalogTypeWriter(EABox2Device device,
                                int index)
  {
    super(device, "EABox2AnalogTypeWriter_" + device.getName());
    this.index = index;
  }

  public ModbusRequest getSequence()
  {
    AnalogValue analogInput = device.getAnalogValue();
    // Types sit one register apart starting at 164, so index 5 writes register 169.
    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,
        164 + index, 1);
    para.setValue(0, analogInput.getType()[index]);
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
        // An error reply stops further resends in startWriting, because the retry condition
        // requires lastError to be 0.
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
          writeError(this, 0, "CheckSum failed\r\n");
      }
    }
    catch (Exception ex)
    {
      writeError(this, 0, "init failed\r\n");
      ex.printStackTrace();
    }
    // After each processed reply this writer is detached as the port's timeout listener.
    device.getPort().setTimeOutListener(null);
  }
}
