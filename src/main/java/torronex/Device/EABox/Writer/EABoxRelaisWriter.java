/*
 * Sets relay outputs. The device's relay flags are packed into a bitmask and sent with command
 * 0x10 and a filter byte. The constructors can override the target address and the filter. A
 * WRITE_OK first reply byte logs OK and then reports CHANGE_DATA_WRITE; every path ends in stopIt.
 */
package torronex.Device.EABox.Writer;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxRequest;

public class EABoxRelaisWriter
    extends EABoxBasicWriter {
  /**
   * Sent as the last byte of the command; 0 unless the three-argument constructor sets it.
   */
  char filter = 0;

  public EABoxRelaisWriter(EABoxDevice device) {
    super(device, "EABoxRelaisWriter_" + device.getName());
  }

  /**
   * Replaces the address the base constructor copied from the device, so the command can go to a
   * different box address.
   */
  public EABoxRelaisWriter(EABoxDevice device, char deviceAddress) {
    super(device, "EABoxRelaisWriter_" + device.getName());
    this.deviceAddress = deviceAddress;
  }

  public EABoxRelaisWriter(EABoxDevice device, char deviceAddress, int filter) {
    super(device, "EABoxRelaisWriter_" + device.getName());
    this.deviceAddress = deviceAddress;
    this.filter = (char) filter;
  }

  public byte[] getSequence() {
    char status = 0;
    // Flag i sets bit i: flags {true, false, true} give 1 + 4 = 5.
    for (int i = 0; i < device.getRelaisFlags().length; i++) {
      if (device.getRelaisFlags()[i]) {
        status = (char) (status | (1 << i));
      }
    }

    char[] writeSequence = {
          'S', deviceAddress, 0x10, status, filter,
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

        write("OK\r\n");
        device.dataChanged(this, EABoxDevice.CHANGE_DATA_WRITE);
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
