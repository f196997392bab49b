/*
 * Writes the M-Bus channel type values of an MSL3 device into the register block from 3300, or
 * zeroes that block when no M-Bus devices are configured. startWriting sends each chunk, then
 * polls dataOK, which deviceReceive sets when a reply with a valid CRC arrives. A cycle is retried
 * up to maxTryCount times while lastError stays 0, and the finally block calls stopIt.
 */
package torronex.Device.MSL3.Writer;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

import java.util.ArrayList;

public class MSL3MBusChannelConfigMBusWriter extends MSL3BasicWriter
{
  int startIndex = 0;
  /**
   * Largest number of type values per request, and also the size of each zeroed block.
   */
  static int MAX = 50;

  public MSL3MBusChannelConfigMBusWriter(MSL3Device device)
  {
    super(device, "MSL3ChannelConfigMBusWriter_"+device.getName());
  }

  public void startWriting()
  {
    try
    {
      int count = 0;
      dataOK = false;
      startIndex = 0;
      do
      {
        received = false;
        ModbusRequest request = null;
        if (device.getMBusConfig().mBusDevices().size()>0)
        {
          // Works on a copy, so removing entries during chunking leaves the channel config's list
          // untouched.
          ArrayList <Integer>typeValues = new ArrayList <Integer>(device.getChannelConfig().getTypeValuesMBus());
          ArrayList <Integer>myTypeValues = new ArrayList <Integer>();
          int offset = 0;
          while (typeValues.size() > 0)
          {
            myTypeValues.clear();
            // Takes up to MAX values from the front, so 120 values give chunks of 50, 50 and 20.
            while (typeValues.size() > 0&&(myTypeValues.size()<MAX))
            {
              myTypeValues.add(typeValues.get(0));
              typeValues.remove(0);
            }
            if (myTypeValues.size() > 0)
            {
              // Chunks go to 3300, 3350 and so on. The trailing zero of one chunk lands on the
              // first register of the next chunk and is overwritten.
              request = getSequence(offset,myTypeValues);
              offset+=myTypeValues.size();
              write("Send sequence[" + request.getStartingAddress()+"/"+request.getQuantity() + "]. Wait...(max " + (getEndFinder().getMaxTimeOut() / 1000)
                  + "sec)\r\n");
              dataOK = false;
              device.send(request.getData(), getEndFinder());
              Debug.println("Data:");
              BitTool.show(request.getData());
              int x = 0;
              // Waits up to about one second in 100 ms steps. dataOK is reset before each
              // chunk, so every chunk waits for its own reply.
              while (active && (x++ < 10) && !dataOK)
              {
                sleep(100);
              }
              if (!dataOK)
              {
                // An unacknowledged chunk aborts the remaining chunks, and the cycle counts as
                // failed.
                break;
              }
            }
          }
        }
        else
        {
          // Zeroes three blocks of MAX registers, at 3300, 3350 and 3400.
          for (int del=0;del<3;del++)
          {
            request = getSequenceDel(del);
            write("Send sequence[" + request.getStartingAddress()+"/"+request.getQuantity() + "]. Wait...(max " + (getEndFinder().getMaxTimeOut() / 1000)
                + "sec)\r\n");
            // An open failure is only reported, and the send below is still attempted.
            if (device.getPort().isClosed())
            {
              try {
                device.open(this);
              }
              catch (Exception e)
              {
                write("Error Open Port:" + e.getMessage() + "\r\n");
                e.printStackTrace();
              }
            }
            dataOK = false;
            device.send(request.getData(), getEndFinder());
            int x = 0;
            while (active && (x++ < 10) && !dataOK)
            {
              sleep(100);
            }
            if (!dataOK)
            {
              break;
            }
          }
        }
        // The cycle counts as successful only when every request was acknowledged.
        if (dataOK)
        {
          // The finally block still runs, and because dataOK is true it skips the 9999 signal.
          return;
        }
        // The loop ends after maxTryCount cycles, or earlier once deviceReceive stores a nonzero
        // Modbus error code.
        count++;
      }
      while (count < maxTryCount &&lastError==0);
    }
    catch (Exception e)
    {
      write("Error:" + e.getMessage() + "\r\n");
      e.printStackTrace();
    }
    finally
    {
      if ((active) && (!dataOK))
      {
        device.dataChanged(this, 9999);
      }
      stopIt();
    }
  } //startWriting

  public ModbusRequest getSequence()
  {
    Thread.dumpStack();
    return null;
  } //getSequence()

  public ModbusRequest getSequenceDel(int delPos)
  {
    // Block delPos starts at 3300 + 50 * delPos.
    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,3300+(MAX*delPos),MAX);
    for (int i=0;i<MAX;i++)
    {
      para.setValue(i,0);
    }
    return para;
  } //getSequenceDel()

  public ModbusRequest getSequence(int offset,ArrayList <Integer>typeValues)
  {
    // Writes one more register than there are values, with 0 after the last value; for example, 3
    // values at offset 0 fill 3300 to 3303.
    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,3300+offset,(typeValues.size()+1));
    int i = 0;
    for (Integer typeValue: typeValues)
    {
      para.setValue(i,typeValue.intValue());
      i++;
    }
    para.setValue(i,0);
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
