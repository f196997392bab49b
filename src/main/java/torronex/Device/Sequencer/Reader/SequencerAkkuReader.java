/*
 * Reads the single input register at address 1004 and stores it as the akku value in the device's
 * net data. The inherited startReading sends the request built by getSequence and retries until
 * deviceReceive sets dataOK, a Modbus error sets lastError, or the reader is no longer active.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;

/**
 * reads the akku value from the sequencer.
 */
public class SequencerAkkuReader extends SequencerBasicReader
{
   public SequencerAkkuReader(SequencerDevice device)
   {
      super( device,"SequencerAkkuReader_"+device.getName());
   }
   
   public ModbusRequest getSequence()
   {
       ModbusReadInputRegister para=new ModbusReadInputRegister(device, 1004, 1);  
       return para;
   }


   public void deviceReceive(byte[] data) 
   {
       // A reply that arrives after the reader was stopped is ignored entirely, so received is not
       // set.
       if(!active)
           return;
       device.getPort().setTimeOutListener(null);
       if (data != null && data.length > 3)
       {
           try
           {
               ModbusResponseRegister para=new ModbusResponseRegister(device,data);

               // An exact copy of the sent request is rejected before the Modbus error and CRC
               // checks are made.
               if (this.isEcho(data))
               {
                     writeError(this, 0, "Error echo!");
               }
               else if (para.isError())
               {
                   // A nonzero lastError ends the retry loop in startReading.
                   lastError = para.getErrorCode();
                   writeErrorModbus(this, para.getErrorCode());
                   
               }
               else if (para.checkCRC())
               {
                   device.getNetData().setAkku(para.getRegister(0));
                   device.dataChanged(this, 1004);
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
   
       // Set on every handled path, whether the reply was valid or not.
       received = true;      
   }


}
