/*
 * Sends the raw ASCII line "/nn0PU!", where nn is the device address as two decimal digits. A
 * reply ending in line feed counts as success and logs OK; no dataChanged notification is sent,
 * and every path ends in stopIt.
 */
package torronex.Device.EABox.Writer;

import torronex.Device.EABox.EABoxDevice;

public class EABoxMetopaTo9600Writer
    extends EABoxBasicWriter {

  public EABoxMetopaTo9600Writer(EABoxDevice device) {
    super(device, "EABoxMetopaTo9600Writer_" + device.getName());
  }

  public byte[] getSequence() {
    int id = device.getDeviceAddress();
    String idStr;
    // Addresses below 10 get a leading zero: address 7 gives "07" and "/070PU!", address 42 gives
    // "/420PU!". Only the first two characters are used, so 100 yields "10".
    if (id < 10) {
      idStr = "0" + id;
    }
    else {
      idStr = "" + id;
    }

    char[] writeSequence = {
          '/', '0', '0', '0', 'P', 'U', '!'};
    writeSequence[1] = idStr.charAt(0);
    writeSequence[2] = idStr.charAt(1);

    return toBytes(writeSequence);

  }

  public byte[] toBytes(char[] d) {
    byte[] b = new byte[d.length];
    for (int i = 0; i < d.length; i++) {
      b[i] = (byte) (d[i] & 0xff);
    }
    return b;
  }

  public void deviceReceive(byte[] data) {
    if (data == null || data.length <= 0) {
      writeError(this, 0, "init  failed");
      stopIt();
      return;
    }
    try {
      if (uInt(data[data.length - 1]) == 0x0A) {
        received = true;

        write("OK\r\n");
      }
      else {
        writeError(this, 0, "init failed");
      }
    }
    catch (Exception ex) {
      writeError(this, 0, "init failed");
      ex.printStackTrace();
    }

    stopIt();

  }
}
