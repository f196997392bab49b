/*
 * Sends the bare command 'S', address, 0x07 with no parameters. A WRITE_OK first reply byte
 * reports CHANGE_DEL_PERIOD; other replies and exceptions log an error, and every path ends in
 * stopIt.
 */
package torronex.Device.EABox.Writer;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxRequest;

public class EABoxDelPeriodWriter
    extends EABoxBasicWriter {

  public EABoxDelPeriodWriter(EABoxDevice device) {
    super(device, "EABoxDelPeriodWriter_" + device.getName());
  }

  public byte[] getSequence() {

    char[] writeSequence = {
          'S', deviceAddress, 0x07};

    EABoxRequest para = new EABoxRequest(writeSequence);
    return para.getData();
  }

  public void deviceReceive(byte[] data) {
    if (data == null || data.length <= 0) {
      writeError(this, 0, "set time failed");
      stopIt();
      return;
    }
    try {
      if (uInt(data[0]) == WRITE_OK) {
        received = true;

        device.dataChanged(this, EABoxDevice.CHANGE_DEL_PERIOD);
        write("OK\r\n");
      }
      else {
        writeError(this, 0, "set time failed");
      }
    }
    catch (Exception ex) {
      writeError(this, 0, "set time failed");
      ex.printStackTrace();
    }

    stopIt();
  }

}
