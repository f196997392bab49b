/*
 * Reads the configuration block of eight analog channels, 125 holding registers from address 100.
 * Each channel's name, type and unit is copied into the device's AnalogValue, which is then marked
 * as read, and the change is reported under the start address. The inherited startReading sends
 * the request from getSequence and waits for dataOK, which deviceReceive sets only after a reply
 * passes the echo, error and CRC checks.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.AnalogValue;
import torronex.Device.EABox2.EABox2Device;

public class EABox2AnalogInputReader extends EABox2BasicReader
{  

  public EABox2AnalogInputReader(EABox2Device device)
  {
    super(device, "EABox2AnalogInputReader_" + device.getName());
  }
  
  public ModbusRequest getSequence()
  {
    ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,100,125); //0x64, 0x7D
    return para;
  }

  
  public void deviceReceive(byte[] data)
  {
    device.getPort().setTimeOutListener(null);
    // A null reply, or one of three bytes or fewer, is not parsed and is logged as a checksum
    // failure; an exception while parsing is logged as an init failure.
    if (data != null && data.length > 3)
    {
      try
      {
        ModbusResponseRegister para = new ModbusResponseRegister(device, data);
        // A reply identical to the request that was sent is rejected before any field is read.
        if (isEcho(data))
        {
          writeError(this, 0, "Error echo!\r\n");
        } 
        else if (para.isError())
        {
          // Storing a nonzero error code ends the retry loop in startReading.
          lastError = para.getErrorCode();
          writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
        } 
        else
        {
          if (para.checkCRC())
          {
            AnalogValue analogInput = device.getAnalogValue();
            // Names take 8 registers each from register 0, so channel n starts at 8n (channel 3
            // reads 24 to 31). Types follow at 64 plus n and units at 72 plus 3n, so the block
            // uses 96 of the 125 registers.
            analogInput.setChannelName(0, para.getRegisterText(0,8));          
            analogInput.setChannelName(1, para.getRegisterText(8,8));
            analogInput.setChannelName(2, para.getRegisterText(16,8));
            analogInput.setChannelName(3, para.getRegisterText(24,8));
            analogInput.setChannelName(4, para.getRegisterText(32,8));
            analogInput.setChannelName(5, para.getRegisterText(40,8));
            analogInput.setChannelName(6, para.getRegisterText(48,8));
            analogInput.setChannelName(7, para.getRegisterText(56,8));
            analogInput.setType(0,para.getRegisterOnlyLowByte(64)); // Only the most right 8 bit!
            analogInput.setType(1,para.getRegisterOnlyLowByte(65));
            analogInput.setType(2,para.getRegisterOnlyLowByte(66));
            analogInput.setType(3,para.getRegisterOnlyLowByte(67));
            analogInput.setType(4,para.getRegisterOnlyLowByte(68));
            analogInput.setType(5,para.getRegisterOnlyLowByte(69));
            analogInput.setType(6,para.getRegisterOnlyLowByte(70));
            analogInput.setType(7,para.getRegisterOnlyLowByte(71));
            analogInput.setUnit(0,para.getRegisterText(72,3));
            analogInput.setUnit(1,para.getRegisterText(75,3));
            analogInput.setUnit(2,para.getRegisterText(78,3));
            analogInput.setUnit(3,para.getRegisterText(81,3));
            analogInput.setUnit(4,para.getRegisterText(84,3));
            analogInput.setUnit(5,para.getRegisterText(87,3));
            analogInput.setUnit(6,para.getRegisterText(90,3));
            analogInput.setUnit(7,para.getRegisterText(93,3));
            analogInput.setReaded(true);
            device.dataChanged(this, 0x64);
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
    // Set on every path, failures included, once the reply has been handled.
    received = true;    
  }
}
