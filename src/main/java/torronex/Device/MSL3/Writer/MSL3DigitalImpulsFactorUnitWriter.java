/*
 * Writes the pulse factor and the 4-register unit text of each digital pulse channel in one
 * request of 100 registers from 1044. Factors fill the first registers, one per channel, and units
 * start at offset 20, four per channel. That layout leaves room for 20 factors and 20 units and
 * ends at 1143, just before the channel info block at 1144.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.DigitalImpuls;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DigitalImpulsFactorUnitWriter
    extends MSL3BasicWriter {

  /**
   * @param device MSL3Device
   */

  public MSL3DigitalImpulsFactorUnitWriter(MSL3Device device) {
    super(device, "MSL3DigitalImpulsFactorUnitWriter_" + device.getName());
  }


  /**
   * gibt die Schreibanfrage zurück
   * @return ModbusRequest
   */
  @Override
  public ModbusRequest getSequence() {

    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 1044, 100);

    DigitalImpuls digitalImpuls=device.getDigitalImpuls();

    // Channel 2 puts its factor at offset 2 (register 1046) and its unit at offsets 28 to 31
    // (registers 1072 to 1075).
    for (int i = 0; i < device.getDigitalCount(); i++) {
      para.setValue(i, digitalImpuls.getFactor()[i]);
      para.setValue(i*4+20, digitalImpuls.getUnit()[i],4);
    }

    return para;
  }

  /**
   * Empfang der Daten vom Gerät
   * @param data byte[]
   */
  @Override
  public void deviceReceive(byte[] data) {

    // Short or null replies count as a checksum failure; a parsed reply sets received first.
    if (data != null && data.length > 3) {
       received = true;
       try {
         ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
         if (para.isError()) {
           lastError = para.getErrorCode();
           // The Modbus error code is kept in lastError and reported.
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

    // Cleared on every path through this method.
    device.getPort().setTimeOutListener(null);
  }
}
