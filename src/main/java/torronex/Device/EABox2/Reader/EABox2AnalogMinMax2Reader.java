/*
 * Reads the second min/max limit set from 28 holding registers at 0x202 into the device's
 * AnalogValue and reports the change under that address. Reply checks and retries follow the same
 * pattern as the other readers.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2AnalogMinMax2Reader extends EABox2BasicReader
{  

  public EABox2AnalogMinMax2Reader(EABox2Device device)
  {
    super(device, "EABox2AnalogMinMax2Reader_" + device.getName());
  }
  
  public ModbusRequest getSequence()
  {
    ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,0x202,28); //0x0202, 0x001C
    return para;
  }

  
  public void deviceReceive(byte[] data)
  {
    device.getPort().setTimeOutListener(null);
    if (data != null && data.length > 3)
    {
      try
      {
        ModbusResponseRegister para = new ModbusResponseRegister(device, data);
        if (isEcho(data))
        {
          writeError(this, 0, "Error echo!\r\n");
        } 
        else if (para.isError())
        {
          lastError = para.getErrorCode();
          writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
        } 
        else
        {
          if (para.checkCRC())
          {
            // The loop covers indexes 0 to 6. Each float spans two registers, the minimum at 2i
            // and the maximum at 14 plus 2i, so index 6 reads 12 and 26, and the maxima end at
            // register 27, the last of the 28 requested.
            for (int index = 0; index < 7; index++)
            {
              device.getAnalogValue().setLimesMin2(index, para.getRegisterFloat((index * 2)));          
              device.getAnalogValue().setLimesMax2(index, para.getRegisterFloat((14)+ (index * 2)));          
            }
            device.dataChanged(this, 0x202);
            dataOK = true;
          } 
          else
            writeError(this, 0, "CheckSum failed\r\n");
        }
      } catch (Exception ex)
      {
        writeError(this, 0, "init failed\r\n");
        ex.printStackTrace();
      }
    } else
      writeError(this, 0, "CheckSum failed\r\n");
    received = true;    
  }
}
