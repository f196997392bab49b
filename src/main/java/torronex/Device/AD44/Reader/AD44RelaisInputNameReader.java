/*
 * Reads four relay names from 32 holding registers starting at register 348 and stores them on the
 * device's RelaisInput object. getSequence builds the request, and deviceReceive parses the reply,
 * marks the names loaded and notifies listeners with the code 100.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.RelaisInput;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44RelaisInputNameReader extends AD44BasicReader {

   public AD44RelaisInputNameReader(AD44Device device) {
      super(device, "AD44RelaisInputNameReader_"+device.getName());
   }

   @Override
   public ModbusRequest getSequence() {
      ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,348,32);
      return para;
   }

   /**
    * Handles one reply. An echo, a Modbus exception or a bad checksum is only reported and leaves
    * the names unchanged, and a null reply or one of three bytes or less counts as a checksum
    * failure.
    */
   @Override
   public void deviceReceive(byte[] data) {
      // Listener an dieser Stelle abnehmen
      device.getPort().setTimeOutListener(null);

      // Antwort kommt
      if (data != null && data.length > 3) {
         try {
            // A parse exception from a malformed frame is caught below and reported as an init
            // failure.
            ModbusResponseRegister para = new ModbusResponseRegister(device,data);
            // Ist Antwort ein Echo
            if (isEcho(data)) {
               writeError(this, 0, "Error echo!\r\n");
            } else if (para.isError()) {
               lastError = para.getErrorCode();
               writeErrorModbus(this, para.getErrorCode());
            }

            else if (para.checkCRC()) {
               RelaisInput relaisInput = device.getRelaisInput();
               // Each name spans 8 registers, so the four names sit at offsets 0, 8, 16 and 24 and
               // fill all 32 registers.
               relaisInput.setRelaisName(0,para.getRegisterText(0, 8));
               relaisInput.setRelaisName(1,para.getRegisterText(8, 8));
               relaisInput.setRelaisName(2,para.getRegisterText(16, 8));
               relaisInput.setRelaisName(3,para.getRegisterText(24, 8));
               // The names are flagged as loaded only after all four were set.
               relaisInput.setReaded(true);

               device.dataChanged(this,100);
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
      // keine oder zu kurze Antwort
      else
         writeError(this, 0, "CheckSum failed\r\n");

      // Set on every path, whether or not the reply was valid.
      received = true;
   }

}
