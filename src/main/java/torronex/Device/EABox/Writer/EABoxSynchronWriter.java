/*
 * Sends the device's synchron flags as a bitmask with command 0x13 and a filter byte fixed at 0. A
 * WRITE_OK first reply byte reports CHANGE_DATA_WRITE and logs OK; other replies and exceptions
 * log "set relay failed", and every path ends in stopIt.
 */
package torronex.Device.EABox.Writer;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxRequest;

public class EABoxSynchronWriter
    extends EABoxBasicWriter {

  public EABoxSynchronWriter(EABoxDevice device) {
    super(device, "EABoxSynchronWriter_" + device.getName());
  }

  public byte[] getSequence() {
    char status = 0;
    char filter = 0;
    // Flag i sets bit i of status: flags {false, true, true, false} give 2 + 4 = 6.
    for (int i = 0; i < device.getSynchronFlags().length; i++) {
      if (device.getSynchronFlags()[i]) {
        status = (char) (status | (1 << i));
      }
    }

    char[] writeSequence = {
          'S', deviceAddress, 0x13, status, filter,
    };

    EABoxRequest para = new EABoxRequest(writeSequence);
    return para.getData();
  }

  public void deviceReceive(byte[] data) {
    if (data == null || data.length <= 0) {
      writeError(this, 0, "set relay failed");
      stopIt();
      return;
    }
    try {
      if (uInt(data[0]) == WRITE_OK) {
        received = true;

        device.dataChanged(this, EABoxDevice.CHANGE_DATA_WRITE);
        write("OK\r\n");
      }
      else {
        writeError(this, 0, "set relay failed");
      }
    }
    catch (Exception ex) {
      writeError(this, 0, "set relay failed");
      ex.printStackTrace();
    }

    stopIt();

  }
}
