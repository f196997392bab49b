/*
 * Writes the serial number into a request built from 'S', address, 0xFD with the extra argument
 * 0x0F. The device's serial number goes at absolute position 8 and the fixed text "EABOX  " at
 * position 16. A WRITE_OK first reply byte reports CHANGE_SERIAL; every path ends in stopIt.
 */
package torronex.Device.EABox.Writer;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxRequest;

public class EABoxSerialWriter
    extends EABoxBasicWriter {

  public EABoxSerialWriter(EABoxDevice device) {
    super(device, "EABoxSerialWriter_" + device.getName());
  }

  public byte[] getSequence() {
    char[] writeSequence = {
          'S', deviceAddress, 0xFD};
    EABoxRequest para = new EABoxRequest(writeSequence, 0x0F);

    para.setStringAbs(8, device.getSerialNr());
    para.setStringAbs(16, "EABOX  ");

    return para.getData();

  }

  public void deviceReceive(byte[] data) {
    if (data == null || data.length <= 0) {
      writeError(this, 0, "set text failed");
      stopIt();
      return;
    }
    try {
      if (uInt(data[0]) == WRITE_OK) {
        received = true;

        device.dataChanged(this, EABoxDevice.CHANGE_SERIAL);
        write("OK\r\n");
      }
      else {
        writeError(this, 0, "set text failed");
      }
    }
    catch (Exception ex) {
      writeError(this, 0, "set text failed");
      ex.printStackTrace();
    }

    stopIt();

  }
}
