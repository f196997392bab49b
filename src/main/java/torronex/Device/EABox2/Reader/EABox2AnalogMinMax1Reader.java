/*
 * Reads the first min/max limit set of eight analog channels from 40 holding registers at 0x104
 * and stores it, with a delay per channel, in the device's AnalogValue. Reply checks and retries
 * work as in the other readers.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2AnalogMinMax1Reader extends EABox2BasicReader
{  

  public EABox2AnalogMinMax1Reader(EABox2Device device)
  {
    super(device, "EABox2AnalogMinMax1Reader_" + device.getName());
  }
  
  public ModbusRequest getSequence()
  {
    ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,0x104,40); //0x104, 0x0028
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
            // Each limit is a float spanning two registers: the minimum at 2i, the maximum at 16
            // plus 2i and the delay at 32 plus i. Channel 5 therefore uses 10, 26 and 37, and the
            // last delay at 39 fills the 40 registers.
            for (int index = 0; index < 8; index++)
            {
              device.getAnalogValue().setLimesMin1(index, para.getRegisterFloat((index * 2)));          
              device.getAnalogValue().setLimesMax1(index, para.getRegisterFloat((16 )+ (index * 2)));          
              device.getAnalogValue().setDelaySec(index, para.getRegister(32 + index));
            }
            device.dataChanged(this, 0x104);
            dataOK = true;
          } else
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
