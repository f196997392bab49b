/*
 * Builds a single Modbus write that carries the whole analog setup of eight channels (names, types
 * and units) from the device's AnalogValue, then checks the device's reply. The base class's
 * startWriting calls getSequence once per attempt. deviceReceive sets dataOK or lastError, and
 * those two fields decide whether startWriting sends again.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.AnalogValue;
import torronex.Device.EABox2.EABox2Device;

public class EABox2AnalogInputWriter extends EABox2BasicWriter
{
  public EABox2AnalogInputWriter(EABox2Device device)
  {
    super(device, "EABox2AnalogInputWriter_" + device.getName());
  }

  public ModbusRequest getSequence()
  {
    AnalogValue analogInput = device.getAnalogValue();
    // The block starts at register 100 and spans 96 registers: 64 for names, 8 for types and 24
    // for units. The offsets below are relative to 100, so offset 64 is register 164.
    ModbusWriteMultipleRegisters para =
        new ModbusWriteMultipleRegisters(device, 100, 96);

    // Channel k's name starts at offset 8*k, and the width argument 8 matches that stride, so
    // channel 7's name occupies offsets 56 to 63.
    para.setValue(0, analogInput.getChannelName()[0], 8);
    para.setValue(8, analogInput.getChannelName()[1], 8);
    para.setValue(16, analogInput.getChannelName()[2], 8);
    para.setValue(24, analogInput.getChannelName()[3], 8);

    para.setValue(32, analogInput.getChannelName()[4], 8);
    para.setValue(40, analogInput.getChannelName()[5], 8);
    para.setValue(48, analogInput.getChannelName()[6], 8);
    para.setValue(56, analogInput.getChannelName()[7], 8);

    // Types take one register per channel at offsets 64 to 71, directly after the last name slot.
    para.setValue(64, analogInput.getType()[0]);
    para.setValue(65, analogInput.getType()[1]);
    para.setValue(66, analogInput.getType()[2]);
    para.setValue(67, analogInput.getType()[3]);
    para.setValue(68, analogInput.getType()[4]);
    para.setValue(69, analogInput.getType()[5]);
    para.setValue(70, analogInput.getType()[6]);
    para.setValue(71, analogInput.getType()[7]);

    // Units take three registers each from offset 72, so channel 7's unit fills offsets 93 to 95,
    // the last three of the 96.
    para.setValue(72, analogInput.getUnit()[0], 3);
    para.setValue(75, analogInput.getUnit()[1], 3);
    para.setValue(78, analogInput.getUnit()[2], 3);
    para.setValue(81, analogInput.getUnit()[3], 3);
    para.setValue(84, analogInput.getUnit()[4], 3);
    para.setValue(87, analogInput.getUnit()[5], 3);
    para.setValue(90, analogInput.getUnit()[6], 3);
    para.setValue(93, analogInput.getUnit()[7], 3);
    return para;
  }

  public void deviceReceive(byte[] data)
  {
    // A missing reply, or one of three bytes or fewer, is reported as a checksum failure without
    // parsing, and received stays false.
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

      // An error reply stores its code in lastError, which makes startWriting stop resending even
      // though dataOK stays false.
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
    // Whether the reply was accepted, rejected or threw, the port's timeout listener is cleared
    // here.
    device.getPort().setTimeOutListener(null);
  }
}
