/*
 * Writes the save-relay flag: the header 'S', address, 0x0B goes into a request built with the
 * extra argument 0x4F. Byte 8 becomes 1 when device.isSaveRelaisState() is true and 0 otherwise. A
 * WRITE_OK first reply byte reports CHANGE_PARA; every path ends in stopIt.
 */
package torronex.Device.EABox.Writer;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxRequest;

public class EABoxParaWriter
    extends EABoxBasicWriter {

  public EABoxParaWriter(EABoxDevice device) {
    super(device, "EABoxParaWriter_" + device.getName());
  }

  public byte[] getSequence() {
    char[] writeSequence = {
          'S', deviceAddress, 0x0B,};
    EABoxRequest para = new EABoxRequest(writeSequence, 0x4f);
    if (device.isSaveRelaisState()) {
      para.setByte(8, 1);
    }
    else {
      para.setByte(8, 0);
    }

    return para.getData();
  }

  public void deviceReceive(byte[] data) {
    if (data == null || data.length <= 0) {
      writeError(this, 0, "set parameter failed");
      stopIt();
      return;
    }
    try {
      if (uInt(data[0]) == WRITE_OK) {
        received = true;

        device.dataChanged(this, EABoxDevice.CHANGE_PARA);
        write("OK\r\n");
      }
      else {
        writeError(this, 0, "set parameter failed");
      }
    }
    catch (Exception ex) {
      writeError(this, 0, "set parameter failed");
      ex.printStackTrace();
    }

    stopIt();
  }
}
