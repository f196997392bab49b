/*
 * Reads the state of eight analog channels from four holding registers at 0x12C into the device's
 * AnalogValue and reports the change under that address. Echo, Modbus error and CRC are checked in
 * that order before any value is stored.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2AnalogStateReader extends EABox2BasicReader
{  

  public EABox2AnalogStateReader(EABox2Device device)
  {
    super(device, "EABox2AnalogStateReader_" + device.getName());
  }
  
  public ModbusRequest getSequence()
  {
    ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,0x012c,4); //0x012c, 0x0004
    return para;
  }

  
  public void deviceReceive(byte[] data)
  {
    device.getPort().setTimeOutListener(null);
    
    // Short or null replies skip parsing and are logged as a checksum failure; any exception while
    // parsing is logged as an init failure.
    if (data != null && data.length > 3)
    {
      try
      {
        ModbusResponseRegister para = new ModbusResponseRegister(device, data);
        if (isEcho(data))
        {
          writeError(this, 0, "Error echo!\r\n");
        } else if (para.isError())
        {
          // A nonzero error code kept here stops further retries in startReading.
          lastError = para.getErrorCode();
          writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
        } else
        {
          if (para.checkCRC())
          {
            // Each register packs two channels, the high byte for the even channel and the low
            // byte for the odd one, so register 2 gives channels 4 and 5.
            device.getAnalogValue().setState(0,para.getRegisterOnlyHighByte(0));
            device.getAnalogValue().setState(1,para.getRegisterOnlyLowByte(0));
            device.getAnalogValue().setState(2,para.getRegisterOnlyHighByte(1));
            device.getAnalogValue().setState(3,para.getRegisterOnlyLowByte(1));
            device.getAnalogValue().setState(4,para.getRegisterOnlyHighByte(2));
            device.getAnalogValue().setState(5,para.getRegisterOnlyLowByte(2));
            device.getAnalogValue().setState(6,para.getRegisterOnlyHighByte(3));
            device.getAnalogValue().setState(7,para.getRegisterOnlyLowByte(3));
            device.dataChanged(this, 0x12C);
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
