/*
 * Writes the GSM modem's next-call value to register 2285 of an MSL3 device with a one-register
 * Modbus write and handles the reply. After the request from getSequence is sent, deviceReceive
 * sets received and either records the device's Modbus error code in lastError or, when the CRC is
 * valid, sets dataOK, reports OK and signals a data change.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.GSMModem;
import torronex.Device.MSL3.MSL3Device;

public class MSL3GSMNextCallWriter extends MSL3BasicWriter
{

  public MSL3GSMNextCallWriter(MSL3Device device)
  {
    super(device, "MSL3GSMNextCallWriter_"+device.getName());
  }

  public ModbusRequest getSequence()
  {
    GSMModem gsmModem = device.getGSMModem();
    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,2285,1);
    para.setValue(0,gsmModem.getNextCall());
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
      writeError(this, 0, "CheckSum failed\r\n");
    }
    // Reached on every path, including short replies and exceptions caught inside the try block.
    device.getPort().setTimeOutListener(null);
  }

}
