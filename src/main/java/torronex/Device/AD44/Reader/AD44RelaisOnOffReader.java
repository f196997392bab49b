/*
 * Reads the on/off state of four relays from holding registers 380 to 383 and stores it on the
 * device's RelaisInput object. deviceReceive parses the reply and then notifies listeners with the
 * code 380, which equals the start register.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44RelaisOnOffReader extends AD44BasicReader {
   public AD44RelaisOnOffReader(AD44Device device) {
      super(device, "AD44RelaisOnOffReader_"+device.getName());
   }

   @Override
   public ModbusRequest getSequence() {
      ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,380,4);
      return para;
   }

   /**
    * Handles one reply. Echoes, Modbus exceptions, bad checksums and replies of three bytes or
    * less are only reported, and the relay states stay as they were.
    */
   @Override
   public void deviceReceive(byte[] data) {

      // Listener an dieser Stelle abnehmen
      device.getPort().setTimeOutListener(null);

      // Antwort kommt
      if (data != null && data.length > 3) {
         try {
            // A malformed frame throws here or while reading registers, and the catch below
            // reports it as an init failure.
            ModbusResponseRegister para = new ModbusResponseRegister(device,data);
            // Ist Antwort ein Echo
            if (isEcho(data)) {
               writeError(this, 0, "Error echo!\r\n");

            } else if (para.isError()) {
               lastError = para.getErrorCode();
               writeErrorModbus(this, para.getErrorCode());
            }

            // Richtige Antwort und Checksum stimmt
            else if (para.checkCRC()) {

               // Register i maps to relay i. Only the low byte is read, and only the value 1 means
               // on, so 0 or 2, for example, both give off.
               device.getRelaisInput().setValue(0, para.getRegisterOnlyLowByte(0) == 1);
               device.getRelaisInput().setValue(1, para.getRegisterOnlyLowByte(1) == 1);
               device.getRelaisInput().setValue(2, para.getRegisterOnlyLowByte(2) == 1);
               device.getRelaisInput().setValue(3, para.getRegisterOnlyLowByte(3) == 1);

               device.dataChanged(this,380);
               dataOK = true;
            }

            else
               writeError(this, 0, "CheckSum failed\r\n");

         } catch (Exception ex) {
            // Exception falsche Byteanzahl etc.
            writeError(this, 0, "init failed\r\n");
            ex.printStackTrace();
         }
      }
      // keine oder zu kurze Antwort
      else
         writeError(this, 0, "CheckSum failed\r\n");

      // Set on every path, so it marks a handled reply, not a valid one.
      received = true;
   }
}
