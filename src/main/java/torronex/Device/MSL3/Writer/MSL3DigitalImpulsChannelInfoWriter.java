/*
 * Packs one info value per digital pulse channel into the ten registers from 1144, two channels
 * per register, and sends them as one Modbus multiple-register write. That start address is where
 * the 100-register factor and unit block from 1044 ends. The reply is handled like the other
 * writers' replies: error code, CRC check, device notification and clearing of the port timeout
 * listener.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.DigitalImpuls;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DigitalImpulsChannelInfoWriter
    extends MSL3BasicWriter {

  /**
   * @param device MSL3Device
   */

  public MSL3DigitalImpulsChannelInfoWriter(MSL3Device device) {
    super(device, "MSL3DigitalImpulsChannelInfoWriter_" + device.getName());
  }


  /**
   * gibt die Schreibanfrage zurück
   * @return ModbusRequest
   */
  @Override
  public ModbusRequest getSequence() {

    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 1144, 10);

    DigitalImpuls digitalImpuls=device.getDigitalImpuls();
    int index = 0;
    int value = 0;
    // je zwei Kanal-Infos in ein Register (High-/Low-Byte)
    for (int i=0; i<device.getDigitalCount();i+=2)
    {
      index = i/2;
      // With info[0] = 3 and info[1] = 5 this gives (3 << 8) + 5 = 773, which goes to register 0,
      // that is 1144.
      value = (digitalImpuls.getChannelInfo()[i] << 8) + digitalImpuls.getChannelInfo()[i+1];
      para.setValue(index, value);
    }

    return para;
  }

  /**
   * Empfang der Daten vom Gerät
   * @param data byte[]
   */
  @Override
  public void deviceReceive(byte[] data) {

    // Replies of three bytes or fewer, or null, take the checksum-failure branch.
    if (data != null && data.length > 3) {
       received = true;
       try {
         ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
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

    // Cleared after every branch so no timeout listener remains on the port.
    device.getPort().setTimeOutListener(null);
  }
}
