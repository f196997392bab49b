/*
 * Reads two float parameters of the device's Resistor from holding registers 510 to 513.
 * deviceReceive parses the reply, stores both values and notifies listeners with the code 1040.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.Resistor;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44ResistorParaReader extends AD44BasicReader {

   public AD44ResistorParaReader(AD44Device device) {
      super(device, "AD44ResistorParaReader_"+device.getName());
   }

   @Override
   public ModbusRequest getSequence() {
      ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,510,4);
      return para;
   }


   /**
    * Handles one reply. An echo, a Modbus exception, a bad checksum or a reply of three bytes or
    * less is only reported, and neither parameter changes.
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
               Resistor resist = device.getResistor();
               // Each float spans two registers: offset 0 holds the Steigung value and offset 2
               // holds the offset.
               resist.setSteigung(para.getRegisterFloat(0));
               resist.setOffset(para.getRegisterFloat(2));
               // This is the same notification code the resistor value readers pass.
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
      // keine oder zu kurze Antwort
      else
         writeError(this, 0, "CheckSum failed\r\n");

      // Set on every path, so it marks a handled reply, not a valid one.
      received = true;
   }

}
