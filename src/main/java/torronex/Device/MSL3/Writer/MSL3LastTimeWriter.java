/*
 * Writes the device's last-call and last-event times to four registers starting at 1683 of an MSL3
 * device and checks the reply. getSequence stores each time in two registers and logs the
 * last-call time. deviceReceive records a Modbus error code or, on a valid CRC, sets dataOK,
 * reports OK and signals a data change.
 */
package torronex.Device.MSL3.Writer;

import torronex.Debug;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;
import torronex.Tools.Toolbox;

public class MSL3LastTimeWriter extends MSL3BasicWriter
{

  public MSL3LastTimeWriter(MSL3Device device)
  {
    super(device, "MSL3LastTimeWriter_"+device.getName());
  }

  public ModbusRequest getSequence()
  {
    // Offsets 0-1 hold the last call and 2-3 the last event; each setTime call fills two
    // registers, as the offsets show.
    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,1683,4);
    para.setTime(0,device.getLastCall());
    para.setTime(2,device.getLastEvent());
    // Debug output only; it does not change the request.
    Debug.println("getLastCall:"+Toolbox.getTimeString(device.getLastCall()));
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
    device.getPort().setTimeOutListener(null);
  }

}
