/*
 * Reads the current values of eight analog channels from the input registers, not the holding
 * registers, using eight registers from 0x3E8. Register n is stored as the value of channel n in
 * the device's AnalogValue.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2AnalogValueReader extends EABox2BasicReader
{  

  public EABox2AnalogValueReader(EABox2Device device)
  {
    super(device, "EABox2AnalogValueReader_"+device.getName());
  }
  
  public ModbusRequest getSequence()
  {
    // The quantity of 8 gives one register per channel, matching the eight setValue calls below.
    ModbusReadInputRegister para = new ModbusReadInputRegister(device,0x3e8,8); //1000 3e8, 0x0008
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
          // A device error code is kept in lastError, which stops further retries in startReading
          // when it is nonzero.
          lastError = para.getErrorCode();
          writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
        } 
        else
        {
          if (para.checkCRC())
          {
            device.getAnalogValue().setValue(0,para.getRegister(0));
            device.getAnalogValue().setValue(1,para.getRegister(1));
            device.getAnalogValue().setValue(2,para.getRegister(2));
            device.getAnalogValue().setValue(3,para.getRegister(3));
            device.getAnalogValue().setValue(4,para.getRegister(4));
            device.getAnalogValue().setValue(5,para.getRegister(5));
            device.getAnalogValue().setValue(6,para.getRegister(6));
            device.getAnalogValue().setValue(7,para.getRegister(7));
            // The change is reported under the start address; dataOK then lets the waiting loop in
            // startReading finish early.
            device.dataChanged(this, 0x3E8);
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
