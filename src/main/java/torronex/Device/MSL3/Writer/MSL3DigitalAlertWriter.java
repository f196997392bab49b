/*
 * Writes the four digital alert settings (input state, external input state, mode and external
 * mode) to registers 400 to 403. The alert texts that MSL3DigitalAlertTextWriter writes start
 * right after these registers. getSequence copies the values from the device's DigitalAlert, and
 * deviceReceive checks the reply the same way the other writers here do.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.DigitalAlert;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DigitalAlertWriter
    extends MSL3BasicWriter {

  /**
   * @param device MSL3Device
   */

  public MSL3DigitalAlertWriter(MSL3Device device) {
    super(device, "MSL3DigitlAlertWriter_" + device.getName());
  }


  /**
   * gibt die Schreibanfrage zurück
   * @return ModbusRequest
   */
  @Override
  public ModbusRequest getSequence() {

    // Four registers from 400; the offset passed to each setValue below picks the register, for
    // example offset 2 is register 402.
    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 400, 4);

    DigitalAlert digitalAlert=device.getDigitalAlert();

    para.setValue(0, digitalAlert.getInputState());
    para.setValue(1, digitalAlert.getInputStateExtern());
    para.setValue(2, digitalAlert.getMode());
    para.setValue(3, digitalAlert.getModeExtern());

    return para;
  }

  /**
   * Empfang der Daten vom Gerät
   * @param data byte[]
   */
  @Override
  public void deviceReceive(byte[] data) {

    // Only a reply longer than three bytes is parsed; anything shorter, or null, is reported as a
    // checksum failure.
    if (data != null && data.length > 3) {
       received = true;
       try {
         ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
         // An error reply keeps its code in lastError. A reply that passes CRC sets dataOK,
         // notifies the device with 99999 and writes OK.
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

    // The timeout listener is cleared whatever the outcome.
    device.getPort().setTimeOutListener(null);
  }
}
