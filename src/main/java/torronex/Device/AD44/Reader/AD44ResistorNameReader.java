/*
 * Reads one text name held in 8 holding registers starting at register 237 and stores it as the
 * name of the device's Resistor. deviceReceive parses the reply, marks the name loaded and
 * notifies listeners with the code 100.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.Resistor;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44ResistorNameReader extends AD44BasicReader {

   public AD44ResistorNameReader(AD44Device device) {
      super(device, "AD44ResistNameReader_"+device.getName());
   }

   @Override
   public ModbusRequest getSequence() {
      ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,237,8);
      return para;
   }

   /**
    * Handles one reply. An echo, a Modbus exception, a bad checksum or a reply of three bytes or
    * less is only reported, and the stored name is not touched.
    */
   @Override
   public void deviceReceive(byte[] data) {
      // Listener an dieser Stelle abnehmen
      device.getPort().setTimeOutListener(null);

      // Antwort kommt
      if (data != null && data.length > 3) {
         try {
            // Wrong byte counts and similar frame errors surface as exceptions and are reported as
            // an init failure.
            ModbusResponseRegister para = new ModbusResponseRegister(device,data);
            // Ist Antwort ein Echo
            if (isEcho(data)) {
               writeError(this, 0, "Error echo!\r\n");
            } else if (para.isError()) {
               lastError = para.getErrorCode();
               writeErrorModbus(this, para.getErrorCode());
            }

            else if (para.checkCRC()) {
               Resistor resist = device.getResistor();
               // The whole 8-register reply is one name, read from offset 0.
               resist.setName(para.getRegisterText(0, 8));
               // The name is flagged as loaded only after it was set.
               resist.setReaded(true);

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
