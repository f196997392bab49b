/*
 * Writes GSM modem e-mail, SMS status and SMS hour/day settings to an MSL3 device as one Modbus
 * multiple-register write starting at register 2254, then checks the reply. deviceReceive records
 * a Modbus error code, or on a good CRC sets dataOK and signals a data change, and on every path
 * clears the port's timeout listener.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.GSMModem;
import torronex.Device.MSL3.MSL3Device;

public class MSL3GSMModem3Writer extends MSL3BasicWriter
{

  public MSL3GSMModem3Writer(MSL3Device device)
  {
    super(device, "MSL3GSMModem3Writer_"+device.getName());
  }

  public ModbusRequest getSequence()
  {
    GSMModem gsmModem = device.getGSMModem();
    // 31 registers: fifteen for the e-mail text, fifteen for the SMS status, and one packed word
    // at offset 30.
    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,2254,31);
    para.setValue(0,gsmModem.getEMail(),15);
    para.setValue(15,gsmModem.getSmsStatus(),15);
    // Hour goes in the high byte and day in the low byte, so hour 8 and day 3 give 0x0803.
    int hourAndDay = gsmModem.getSmsHour()<<8|gsmModem.getSmsDay();
    para.setValue(30,hourAndDay);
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
