/*
 * Reads a box's watchdog settings. getSequence builds the request 'S', address, 0x0B through
 * EABoxRequest. deviceReceive parses the reply into the device's save-relay flag and two arrays of
 * eight watchdog values. On a valid checksum it marks the reader received, clears the port's
 * timeout listener, logs OK and notifies the device with CHANGE_FLAG_WATCHDOG; short replies,
 * checksum failures and parse exceptions log an error and stop the reader.
 */
package torronex.Device.EABox.Reader;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxPara;
import torronex.Device.EABox.EABoxRequest;

public class EABoxWatchdogReader
    extends EABoxBasicReader {
  /**
   * EABoxWatchdogReader
   *
   * @param device EABoxDevice
   */
  public EABoxWatchdogReader(EABoxDevice device) {
    super(device, "EABoxWatchdogReader_" + device.getName());
  }

  public byte[] getSequence() {
    char[] readSequence = {
          'S', deviceAddress, 0x0B,};
    EABoxRequest para = new EABoxRequest(readSequence);
    return para.getData();
  }

  public void deviceReceive(byte[] data) {
    // Null replies and replies of five bytes or fewer are rejected as checksum failures before
    // EABoxPara ever sees them.
    if (data == null || data.length <= 5) {
      writeError(this, 0, "CheckSum failed");
      stopIt();
      return;
    }

    try {
      EABoxPara para = new EABoxPara(data);

      if (para.checkCRC_FW()) {
        boolean saveRelaisState;
        // Any value above zero at position 7 turns the flag on; zero or less turns it off.
        saveRelaisState = (para.getByte(7) > 0) ? true : false;
        device.setSaveRelaisState(saveRelaisState);

        // Timeouts start at 8 and fallbacks at 9, and readValues steps by two, so the arrays
        // interleave: timeouts from 8, 10, …, 22 and fallbacks from 9, 11, …, 23.
        device.setWatchdogTimeouts(readValues(8, para));
        device.setWatchdogFallBacks(readValues(9, para));

        received = true;
        device.getPort().setTimeOutListener(null);
        write("OK\r\n");
        device.dataChanged(this, EABoxDevice.CHANGE_FLAG_WATCHDOG);
      }
      else
      {
        writeError(this, 0, "CheckSum failed");
        stopIt();
      }
    }
    catch (Exception ex) {
      writeError(this, 0, "init failed");
      ex.printStackTrace();
      stopIt();
    }

  }

  /**
   * Takes eight values from every second position from start on; start 8 reads 8, 10, 12, 14, 16,
   * 18, 20, 22, so para must reach index start + 14.
   */
  public int[] readValues(int start, EABoxPara para) {
    int[] values = new int[8];
    int index = start;
    for (int i = 0; i < 8; i++) {
      values[i] = para.getByteAsChar(index);
      index = index + 2;
    }
    return values;
  }

}
