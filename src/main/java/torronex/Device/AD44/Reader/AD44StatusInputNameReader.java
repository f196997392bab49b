/*
 * Reads four status input names from 32 holding registers starting at register 284 and stores them
 * on the device's StatusInput object. deviceReceive parses the reply, marks the names loaded and
 * notifies listeners with the code 284, which equals the start register.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.StatusInput;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44StatusInputNameReader extends AD44BasicReader {

   public AD44StatusInputNameReader(AD44Device device) {
      super(device, "AD44StatusInputNameReader_"+device.getName());
   }

   @Override
   public ModbusRequest getSequence() {
      ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,284,32);
      return para;
   }

   /**
    * Handles one reply. An echo, a Modbus exception, a bad checksum or a reply of three bytes or
    * less is only reported, and no name is changed.
    */
   @Override
   public void deviceReceive(byte[] data) {
      // Listener an dieser Stelle abnehmen
      device.getPort().setTimeOutListener(null);

      // Antwort kommt
      if (data != null && data.length > 3) {
         try {
            // Frame errors such as a wrong byte count surface as exceptions and are reported as an
            // init failure.
            ModbusResponseRegister para = new ModbusResponseRegister(device,data);
            // Ist Antwort ein Echo
            if (isEcho(data)) {
               writeError(this, 0, "Error echo!\r\n");
            } else if (para.isError()) {
               lastError = para.getErrorCode();
               writeErrorModbus(this, para.getErrorCode());
            }

            else if (para.checkCRC()) {
               StatusInput statusInput = device.getStatusInput();
               // Each name spans 8 registers, so the four names sit at offsets 0, 8, 16 and 24 and
               // fill all 32 registers.
               statusInput.setStatusName(0,para.getRegisterText(0, 8));
               statusInput.setStatusName(1,para.getRegisterText(8, 8));
               statusInput.setStatusName(2,para.getRegisterText(16, 8));
               statusInput.setStatusName(3,para.getRegisterText(24, 8));
               // The names are flagged as loaded only after all four were set, and before
               // listeners are notified.
               statusInput.setReaded(true);
               device.dataChanged(this,284);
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
