/*
 * Writes the device's identifier text. The header 'S', address, ' ' (0x20) goes into a request
 * built with the extra argument 32, and the identifier is placed at absolute position 8. A
 * WRITE_OK first reply byte reports CHANGE_IDENTIFIER; otherwise an error is logged, and every
 * path ends in stopIt.
 */
package torronex.Device.EABox.Writer;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxRequest;

public class EABoxIdentifierWriter
    extends EABoxBasicWriter {

  public EABoxIdentifierWriter(EABoxDevice device) {
    super(device, "EABoxIdentifierWriter_" + device.getName());
  }

  public byte[] getSequence() {

    char[] writeSequence = {
          'S', deviceAddress, ' '};
    EABoxRequest para = new EABoxRequest(writeSequence, 32);

    para.setStringAbs(8, device.getIdentifier());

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

        device.dataChanged(this, EABoxDevice.CHANGE_IDENTIFIER);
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
