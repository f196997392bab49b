/*
 * Sends four zero bytes and prints a stack trace each time they are built. On a missing reply, or
 * one of four bytes or fewer, deviceReceive reports an error and stops the reader.
 */
package torronex.Device.ZEM.Reader;

import torronex.Device.ZEM.ZEMDevice;
import torronex.Tools.TimeOutListener;

public class ZEMDateReader extends ZEMBasicReader implements TimeOutListener {
  public ZEMDateReader(ZEMDevice device) {
    super(device, "ZEMReader_" + device.getName());
  }
  public byte[] getSequence(){
    Thread.dumpStack();
    return new byte[4];
  }
  public void deviceReceive(byte[] data) {
    device.getPort().setTimeOutListener(null);
    if (data == null || data.length <= 4) {
      writeError(this,0,"CheckSum failed");
      stopIt();
    }
  }
}
