/*
 * Sends a raw ASCII line rather than an EABoxRequest frame: "/001ML65535!" with its fourth
 * character replaced by the channel. A reply ending in 0x0A (line feed) counts as success and logs
 * OK followed by the first six reply bytes as text. No dataChanged notification is sent on either
 * outcome.
 */
package torronex.Device.EABox.Writer;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Device.EABox.EABoxDevice;

public class EABoxInitMetopaWriter
    extends EABoxBasicWriter {
  char channel = '1';

  public EABoxInitMetopaWriter(EABoxDevice device) {
    super(device, "EABoxInitMetopaWriter_" + device.getName());
  }

  public EABoxInitMetopaWriter(EABoxDevice device, char channel) {
    super(device, "EABoxInitMetopaWriter_" + device.getName());
    this.channel = channel;
  }

  public byte[] getSequence() {
    char[] writeSequence = {
          '/', '0', '0', '1', 'M', 'L', '6', '5', '5', '3', '5', '!'};
    // Index 3 is the last digit of "001", so the default channel '1' leaves the line unchanged and
    // channel '2' gives "/002ML65535!".
    writeSequence[3] = channel;
    return toBytes(writeSequence);

  }

  /**
   * Keeps only the low 8 bits of each char, so ASCII characters map one to one onto bytes.
   */
  public byte[] toBytes(char[] d) {
    byte[] b = new byte[d.length];
    for (int i = 0; i < d.length; i++) {
      b[i] = (byte) (d[i] & 0xff);
    }
    return b;
  }

  public void deviceReceive(byte[] data) {
    Debug.println("deviceReceive");
    if (data == null || data.length <= 0) {
      writeError(this, 0, "init  failed");
      stopIt();
      return;
    }
    try {
      // Only the final byte is checked; the content before the line feed is not validated.
      if (uInt(data[data.length - 1]) == 0x0A) {
        received = true;

        String str = "OK " + BitTool.getString(data, 0, 6) + "\r\n";
        write(str);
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
