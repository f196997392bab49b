/*
 * Writes the name of one analog channel, chosen by the index given at construction, into that
 * channel's 8-register slot and then checks the acknowledgement. The base class's retry loop calls
 * getSequence per attempt and watches the dataOK and lastError fields set here.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.AnalogValue;
import torronex.Device.EABox2.EABox2Device;

public class EABox2AnalogNameWriter extends EABox2BasicWriter
{
  /**
   * Selects both the array entry that is read and the register address that is written. Set once
   * in the constructor.
   */
  int index = 0;

  public EABox2AnalogNameWriter(EABox2Device device,
                                int index)
  {
    super(device, "EABox2AnalogNameWriter_" + device.getName());
    this.index = index;
  }

  public ModbusRequest getSequence()
  {
    AnalogValue analogInput = device.getAnalogValue();
    // The address is 100 + 8*index, so index 2 gives register 116, the same register as offset 16
    // of the full analog block.
    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,
        100 + 8 * index, 8);
    para.setValue(0, analogInput.getChannelName()[index], 8);
    return para;
  }

  public void deviceReceive(byte[] data)
  {
    if ( (data == null) || (data.length <= 3))
    {
      writeError(this, 0, "CheckSum failed");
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
        // Recording lastError ends the resend loop in startWriting after this attempt.
        lastError = para.getErrorCode();
        writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
      }
      else
      {
        if (para.checkCRC())
        {
          // Setting dataOK ends both the one-second wait and the resend loop in startWriting.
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
