/*
 * Reads the sequencer's date and time from two holding registers starting at 300 and passes the
 * decoded value to the device. startReading sends the request and retries. deviceReceive clears
 * the port's timeout listener and rejects echoes, Modbus errors and CRC failures; only on a valid
 * reply does it store the time and set dataOK.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;

/**
 * reads Date/Time from sequencer.
 */
public class SequencerDateReader extends SequencerBasicReader
{
   public SequencerDateReader(SequencerDevice device)
   {
      super( device,"SequencerDateReader_"+device.getName());
   }
   
   public ModbusRequest getSequence()
   {
       ModbusReadHoldingRegister para=new ModbusReadHoldingRegister(device, 300, 2);  
       return para;
   }


   public void deviceReceive(byte[] data) 
   {
       // There is no active check, so a late reply is still applied.
       device.getPort().setTimeOutListener(null);
       if (data != null && data.length > 3)
       {
           try
           {
               ModbusResponseRegister para=new ModbusResponseRegister(device,data);

               if (this.isEcho(data))
               {
                     writeError(this, 0, "Error echo!");
               }
               else if (para.isError())
               {
                   lastError = para.getErrorCode();
                   writeErrorModbus(this, para.getErrorCode());
                   
               }
               else if (para.checkCRC())
               {
                   // getRegisterTime(0) builds the time from the reply's registers starting at
                   // offset 0.
                   device.setTime(para.getRegisterTime(0));
                   // Reported with code 1 rather than the register address.
                   device.dataChanged(this, 1);
                   dataOK = true; // data ok
               }
               else
                   writeError(this, 0, "CheckSum failed");
           }
           catch (Exception ex)
           {
               writeError(this, 0, "init failed");
               ex.printStackTrace();
           }
       }
       else
       {
           writeError(this, 0, "CheckSum failed");
       }
   
       received = true;      
   }


}
