/*
 * Writes the device identifier into 30 registers starting at register 360 of an MSL3 device and
 * handles the reply. getSequence passes the identifier straight to the request constructor instead
 * of setting values afterwards. deviceReceive records Modbus errors, sets dataOK on a valid CRC,
 * and stops the writer when the CRC check fails.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3IdentifierWriter extends MSL3BasicWriter
{

  public MSL3IdentifierWriter(MSL3Device device)
  {
    super(device, "MSL3IdentifierWriter_"+device.getName());
  }

  public ModbusRequest getSequence()
  {
    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,360,device.getIdentifier(),30);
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
        else
        {
          if (para.checkCRC())
          {
            dataOK = true;
            device.dataChanged(this, 99999);
            write("OK\r\n");
          }
          else
          {
            writeError(this, 0, "CheckSum failed\r\n");
            // Only a CRC mismatch on a parsed reply stops the writer; short replies and caught
            // exceptions just report an error.
            stopIt();
          }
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
    device.getPort().setTimeOutListener(null);
  }

}
