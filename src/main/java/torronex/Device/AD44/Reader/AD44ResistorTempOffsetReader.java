/*
 * Reads the temperature offset of the device's Resistor as one float from holding registers 247
 * and 248. deviceReceive parses the reply, stores the value and notifies listeners with the code
 * 247, which equals the start register.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.Resistor;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44ResistorTempOffsetReader extends AD44BasicReader {

   public AD44ResistorTempOffsetReader(AD44Device device) {
      super(device, "AD44ResistorTempOffsetReader_"+device.getName());
   }

   @Override
   public ModbusRequest getSequence() {
	   ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,247,2);
      return para;
   }

   /**
    * Handles one reply. An echo, a Modbus exception, a bad checksum or a reply of three bytes or
    * less is only reported, and the stored offset stays as it was.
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
               // The float spans both requested registers, starting at offset 0.
               resist.setTemperatureOffset(para.getRegisterFloat(0));

               device.dataChanged(this,247);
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
