/*
 * Reads the baud-rate code from holding register 0x144, turns it into a rate and hands it to the
 * device with setNewBaud. Unlike the other readers, it checks the Modbus error before the echo,
 * and an echo also calls stopIt.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2BaudReader extends EABox2BasicReader
{  

  public EABox2BaudReader(EABox2Device device)
  {
    super(device, "EABox2BaudReader_"+device.getName());
  }
  
  public ModbusRequest getSequence()
  {
    ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,0x144,1); //0x0144, 0x0001
    return para;
  }
  
  public void deviceReceive(byte[] data)
  {
    device.getPort().setTimeOutListener(null);
    // A null reply, or one of three bytes or fewer, is logged as a checksum failure without
    // parsing.
    if ((data != null) && (data.length > 3))
    {
      try
      {
        ModbusResponseRegister para = new ModbusResponseRegister(device, data);
        if( para.isError())
        {
          lastError = para.getErrorCode();
          writeError(this,0,"Error: "+para.getErrorCode()+"\r\n");           
        }
        else if (isEcho(data))
        {
          writeError(this, 0, "Error echo!\r\n");
          stopIt();
        } else if (para.checkCRC())
        {
          int baud = para.getRegister(0);
          int b = 9600;
          // Codes 0 to 6 map to 9600 through 115200, so code 4 gives 38400; any other code keeps
          // the default of 9600.
          switch (baud)
          {
        	// Baudsatz
            case 0:
            	b = 9600;
            	break;
            case 1:
            	b = 14400;
            	break;
            case 2:
            	b = 19200;
            	break;
            case 3:
            	b = 28800;
            	break;
            case 4:
            	b = 38400;
            	break;
            case 5:
            	b = 57600;
            	break;
            case 6:
            	b = 115200;
            	break;
            default:
            	break;
          }
          device.setNewBaud(b);
          dataOK = true;
          device.dataChanged(this, 0x144);
        } else
          writeError(this, 0, "CheckSum failed\r\n");
      } catch (Exception ex)
      {
    	writeError(this, 0, "init failed");
        ex.printStackTrace();
      }
    } else
      writeError(this, 0, "CheckSum failed");
    received = true;    
  }
}
