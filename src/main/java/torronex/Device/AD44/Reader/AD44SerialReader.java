/*
 * Reads the device's serial number as text from holding registers 208 to 211, stores it on the
 * device and notifies listeners with the code 35. getSequence builds the request, and
 * deviceReceive parses the reply.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44SerialReader extends AD44BasicReader {

   public AD44SerialReader(AD44Device device) {
      super(device, "AD44SerialReader_"+device.getName());
   }

   @Override
   public ModbusRequest getSequence() {
      ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,208,4);
      return para;
   }

   /**
    * Handles one reply. A Modbus exception, a bad checksum or a reply of three bytes or less is
    * only reported, and the stored serial number is left unchanged.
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
            if (para.isError()) {
               lastError = para.getErrorCode();
               writeErrorModbus(this, para.getErrorCode());
            } else if (para.checkCRC()) {
               // All four registers form the serial number text, read from offset 0.
               String nr = para.getRegisterText(0, 4);
               device.setSerialNr(nr);

               device.dataChanged(this,35);
               dataOK = true; // true-> nicht nochmal
               // versuchen
               device.getPort().setTimeOutListener(null);

            } else {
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

      // Set on every path, so it marks a handled reply, not a valid one.
      received = true;
   }

}
