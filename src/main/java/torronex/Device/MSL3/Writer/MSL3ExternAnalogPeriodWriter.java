/*
 * Writes the device's external analog alert period to the single register 2350. Negative values
 * are sent as 0. The reply is parsed as a write-multiple-registers response; it records an error
 * code or success, notifies the device on success, and finally clears the port's timeout listener.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3ExternAnalogPeriodWriter extends MSL3BasicWriter {
  /**
   * @param device MSL3Device
   */

  public MSL3ExternAnalogPeriodWriter(MSL3Device device) {
    super(device, "MSL3ExternAnalogPeriodWriter_" + device.getName());
  }

  /**
   * gibt die Schreibanfrage zurück
   * @return ModbusRequest
   */
  @Override
  public ModbusRequest getSequence() {

    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 2350, 1);

    int alertActive=device.getExtAnalogAlertPeriod();
    // Negative periods are clamped, for example -5 goes out as 0; zero and positive values pass
    // through unchanged.
    if(alertActive<0)
    {
      alertActive=0;
    }

    para.setValue(0, alertActive);


    return para;
  }

  /**
   * Empfang der Daten vom Gerät
   * @param data byte[]
   */
  @Override
  public void deviceReceive(byte[] data) {
    // Replies of three bytes or fewer, or null, are reported as a checksum failure.
    if (data != null && data.length > 3) {
       received = true;
       try {
         ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
         // An error reply stores its code in lastError; a passing CRC sets dataOK and notifies the
         // device with 99999.
         if (para.isError()) {
           lastError = para.getErrorCode();
           writeErrorModbus(this, para.getErrorCode());
         }
         else if (para.checkCRC()) {

           dataOK = true;
           device.dataChanged(this, 99999);
           write("OK\r\n");
         }
         else {
           writeError(this, 0,"CheckSum failed\r\n");
         }
       }
       catch (Exception ex) {
          writeError(this, 0,"init failed\r\n");
         ex.printStackTrace();
       }
     }
     else {
        writeError(this, 0,"CheckSum failed\r\n");
     }

    // Runs after every branch, so the port keeps no timeout listener.
    device.getPort().setTimeOutListener(null);
  }
}
