/*
 * Sends a special Modbus request built with the value 17 and turns the reply into one line of text
 * on the device. The line joins an id, a state and a text field, and listeners are notified with
 * the code 244260.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseSpecial;
import torronex.Device.Common.Modbus.ModbusSpecialRequest;

public class AD44SpecialDataReader extends AD44BasicReader {

   public AD44SpecialDataReader(AD44Device device) {
      super(device, "AD44SpecialDataReader_"+device.getName());
   }

   @Override
   public ModbusRequest getSequence() {
      ModbusSpecialRequest para = new ModbusSpecialRequest(device,17);
      return para;
   }

   /**
    * Handles one reply. Echoes, Modbus exceptions, bad checksums and replies of three bytes or
    * less are only reported, and these messages carry no line break.
    */
   @Override
   public void deviceReceive(byte[] data) {

      // When reading has stopped, the reply is ignored: the timeout listener stays set and
      // received is not set.
      if (!active)
         return;
      // Listener an dieser Stelle abnehmen
      device.getPort().setTimeOutListener(null);

      // Antwort kommt
      if (data != null && data.length > 3) {
         try {
            // Frame errors such as a wrong byte count surface as exceptions and are reported as an
            // init failure.
            ModbusResponseSpecial para = new ModbusResponseSpecial(device,data);
            // Ist Antwort ein Echo
            if (isEcho(data)) {
               writeError(this, 0, "Error echo!");
            } else if (para.isError()) {
               lastError = para.getErrorCode();
               writeErrorModbus(this, para.getErrorCode());
            }

            else if (para.checkCRC()) {
               // The id is the byte at index 0, the state is the short at index 2 and the text is
               // 46 long from index 4; with id 3 and state 1 the stored line starts "3 1 ".
               int id = para.getByteFromIndex(0);
               int state = para.getShortFromIndex(2);
               device.setSpecialDataText(id + " " + state + " "+ para.getTextFromIndex(4, 46));
               device.dataChanged(this,244260);
               dataOK = true;
            }

            else {
               writeError(this, 0, "CheckSum failed");
            }
         } catch (Exception ex) {
            // Exception falsche Byteanzahl etc.
            writeError(this, 0, "init failed");
            ex.printStackTrace();
         }
      }
      // keine oder zu kurze Antwort
      else
         writeError(this, 0, "CheckSum failed");

      // Set on every handled path, but not when the method returned early because reading had
      // stopped.
      received = true;
   }

}
