/*
 * Changes a box's bus address by sending 'S', the current address, command 0x23 and the new
 * address. A first reply byte of WRITE_OK makes the device adopt the new address and report
 * CHANGE_ADDRESS; any other byte or an exception only logs an error, and every path ends in
 * stopIt.
 */
package torronex.Device.EABox.Writer;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxRequest;

public class EABoxAddressWriter
    extends EABoxBasicWriter {
  char newAddress = 0;

  public EABoxAddressWriter(EABoxDevice device, char address) {
    super(device, "EABoxAddressWriter_" + device.getName());
    newAddress = address;
  }

  public byte[] getSequence() {
    char[] writeSequence = {
          'S', deviceAddress, 0x23, newAddress,};

    EABoxRequest para = new EABoxRequest(writeSequence);
    return para.getData();

  }

  public void deviceReceive(byte[] data) {
    if (data == null || data.length <= 0) {
      writeError(this, 0, "set Address failed");
      stopIt();
      return;
    }
    try {
      if (uInt(data[0]) == WRITE_OK) {
        received = true;

        // The device takes the new address only after the box acknowledges, so a rejected write
        // leaves it on the old one.
        device.setDeviceAddress(newAddress);
        write("OK\r\n");
        device.dataChanged(this, EABoxDevice.CHANGE_ADDRESS);
      }
      else {
        writeError(this, 0, "set Address failed");
      }
    }
    catch (Exception ex) {
      writeError(this, 0, "set Address failed");
      ex.printStackTrace();
    }

    stopIt();

  }
}
