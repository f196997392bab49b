/*
 * Writes the device's auto-correct flag to register 2301 of an MSL3 device with a one-register
 * Modbus write and handles the reply. deviceReceive records a Modbus error code in lastError, or
 * on a valid CRC sets dataOK, reports OK and signals a data change. A reply of three bytes or
 * fewer is reported as a checksum failure.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3MBusAutoWriter extends MSL3BasicWriter
{

  public MSL3MBusAutoWriter(MSL3Device device)
  {
    super(device, "MSL3MBusAutoWriter_"+device.getName());
  }

  public ModbusRequest getSequence()
  {
    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,2301,1);
    // A boolean overload of setValue fills the single register.
    para.setValue(0,device.isAutoCorrect());
    return para;
  } //getSequence()


  public void deviceReceive(byte daten[])
  {
    if ((daten != null) && (daten.length > 3))
    {
      received = true;
      try
      {
        ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(
            device, daten);
        if (para.isError())
        {
          lastError = para.getErrorCode();
          writeErrorModbus(this, para.getErrorCode());
        }
        else if (para.checkCRC())
        {
          dataOK = true;
          device.dataChanged(this, 99999);
          write("OK\r\n");
        }
        else
        {
          writeError(this, 0, "CheckSum failed\r\n");
        }
      }
      catch (Exception ex)
      {
        writeError(this, 0, "init failed\r\n");
        ex.printStackTrace();
      }
    }
    else
    {
      writeError(this, 0, "CheckSum failed");
    }
    device.getPort().setTimeOutListener(null);
  }

}
