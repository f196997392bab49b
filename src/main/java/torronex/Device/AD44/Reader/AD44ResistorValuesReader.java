/*
 * Reads a table of resistance values from 122 holding registers starting at register 388 into the
 * device's Resistor. deviceReceive rebuilds the value list, fills one entry from each register
 * pair and notifies listeners with the code 1040.
 */
package torronex.Device.AD44.Reader;

import torronex.Debug;
import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.Resistor;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44ResistorValuesReader extends AD44BasicReader {

   public AD44ResistorValuesReader(AD44Device device) {
      super(device, "AD44ResistorValuesReader_"+device.getName());
   }

   @Override
   public ModbusRequest getSequence() {
      ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,388,122);
      return para;
   }

   /**
    * Handles one reply. An echo, a Modbus exception, a bad checksum or a reply of three bytes or
    * less is only reported, and the existing table is not reset.
    */
   @Override
   public void deviceReceive(byte[] data) {
      // Listener an dieser Stelle abnehmen
      device.getPort().setTimeOutListener(null);

      // Answer received
      if (data != null && data.length > 3) {
         try {
            ModbusResponseRegister para = new ModbusResponseRegister(device,data);
            // Is it an echo
            if (isEcho(data)) {
               writeError(this, 0, "Error echo!\r\n");
            } else if (para.isError()) {
               lastError = para.getErrorCode();
               writeErrorModbus(this, para.getErrorCode());
            }

            else if (para.checkCRC()) {
               Resistor resist = device.getResistor();
               // The table is reset only once the reply has passed its checks, and before any
               // entry is written.
               resist.initResistorValues();
               // Each value takes two registers, so i runs 0, 2, …, 120 and fills entries 0 to 60,
               // which is 61 values in all.
               for (int i=0; i<122; i+=2){
            	   
            	   Debug.println("para.getRegisterLong(i)"+para.getRegisterULong(i));
            	   // The unsigned value is cast to int, so only its low 32 bits are stored.
            	   resist.resistorValues().get(i/2).setResistance((int)para.getRegisterULong(i));
            	   
               }
               device.dataChanged(this,1040);
               dataOK = true;
            }

            else {
               writeError(this, 0, "CheckSum failed\r\n");
            }
         } catch (Exception ex) {
            // Exception falsche Byteanzahl etc.
            writeError(this, 0, "init failed\r\n");
            ex.printStackTrace();
         }
      }
      // no or too short answer
      else
         writeError(this, 0, "CheckSum failed\r\n");

      // Set on every path, whether or not the reply was valid.
      received = true;
   }

}
