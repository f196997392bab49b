/*
 * Sends the names of an inclusive range of digital pulse channels, 15 registers per name, from
 * register 744 onward. getSequence derives the start address and length from the range and takes
 * the names from the device's DigitalImpuls. deviceReceive evaluates the write reply. Twenty names
 * would fill registers 744 to 1043, right before the factor and unit block at 1044.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.DigitalImpuls;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DigitalImpulsNameWriter
    extends MSL3BasicWriter {
  /**
   * First channel written; endIndex is the last channel and is included.
   */
  int startIndex = 0;
  int endIndex = 0;

  /**
   * @param device MSL3Device
   */

  public MSL3DigitalImpulsNameWriter(MSL3Device device, int startIndex,
                                     int endIndex) {
    super(device, "MSL3DigitalImpulsNameWriter_" + device.getName());
    this.startIndex = startIndex;
    this.endIndex=endIndex;
  }


  /**
   * gibt die Schreibanfrage zurück
   * @return ModbusRequest
   */
  @Override
  public ModbusRequest getSequence() {
    // startIndex 1 and endIndex 2 give count 2, 30 registers and offset 15, so the request begins
    // at register 759.
    int count=endIndex-startIndex+1;

    int regCount=count*15;
    int offset=startIndex*15;

    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 744+offset, regCount);

    DigitalImpuls digitalImpuls=device.getDigitalImpuls();

    for (int i = 0; i < count; i++) {
      // Indices at or past getDigitalCount are skipped, but their registers remain inside the
      // request length.
      if((startIndex+i)<device.getDigitalCount())
      {
        para.setValue(i*15, digitalImpuls.getChannelName()[startIndex+i],15);
      }
    }
    return para;
  }

  /**
   * Empfang der Daten vom Gerät
   * @param data byte[]
   */
  @Override
  public void deviceReceive(byte[] data) {

    // A null reply or one of three bytes or fewer is reported as a checksum failure.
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

    // The timeout listener is cleared after success, error and exception alike.
    device.getPort().setTimeOutListener(null);
  }
}
