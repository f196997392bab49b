/*
 * Builds a Modbus write-multiple-registers request that sends the digital alert texts for an
 * inclusive range of channels. Each channel gets one 15-register text, placed after the four alert
 * registers from 400 that MSL3DigitalAlertWriter writes. getSequence takes the texts from the
 * device's DigitalAlert and sizes the request from the range. deviceReceive then checks the reply,
 * marks success and clears the port's timeout listener.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.DigitalAlert;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DigitalAlertTextWriter
    extends MSL3BasicWriter {
  /**
   * First channel of the range to write; endIndex is the last one and is included.
   */
  int startIndex = 0;
  int endIndex = 0;

  /**
   * @param device MSL3Device
   */

  public MSL3DigitalAlertTextWriter(MSL3Device device, int startIndex,
                                    int endIndex) {
    super(device, "MSL3DigitlAlertTextWriter_" + device.getName());
    this.startIndex = startIndex;
    this.endIndex=endIndex;
  }


  /**
   * gibt die Schreibanfrage zurück
   * @return ModbusRequest
   */
  @Override
  public ModbusRequest getSequence() {
    // The range is inclusive: startIndex 2 and endIndex 3 give count 2, regCount 30 and offset 34,
    // so the request starts at register 434.
    int count=endIndex-startIndex+1;

    int regCount=count*15;
    int offset=4+startIndex*15;

    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 400+offset, regCount);

    DigitalAlert digitalAlert=device.getDigitalAlert();

    for (int i = 0; i < count; i++) {
      // Channels at or beyond getDigitalCount get no text from this loop, but their registers are
      // still part of the request.
      if((startIndex+i)<device.getDigitalCount())
      {
        para.setValue(i*15, digitalAlert.getAlertText()[startIndex+i],15);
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

    // A missing reply, or one of three bytes or fewer, is reported as a checksum failure.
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

    // Runs after every branch, including the caught exception, so no timeout listener is left set
    // on the port.
    device.getPort().setTimeOutListener(null);
  }
}
