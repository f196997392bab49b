/*
 * Sets the logger's synchron state from the device's synchron flags, packed into one status value
 * with a zero filter under command 0x13. A WRITE_OK reply reports CHANGE_DATA_WRITE, the same
 * change code the relay writer uses.
 */
package torronex.Device.OptoLog.Writer;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogSynchronWriter extends OptoLogBasicWriter {

  public OptoLogSynchronWriter(OptoLogDevice device) {
    super(device, "OptoLogSynchronWriter_" + device.getName());
  }

  public byte[] getSequence() {
    char status = 0;
    char filter = 0;
    // one bit per synchron flag
    for (int i=0;i<device.getSynchronFlags().length;i++){
      // Flags {false, true, true} set bits 1 and 2, giving status 6.
      if (device.getSynchronFlags()[i]) {status |= 1<<i;}
    }

    char[] writeSequence = new char[] {'S',deviceAddress,'\u0013',status,filter};
    OptoLogRequest para = new OptoLogRequest(writeSequence);
    return para.getData();
  }

  public void deviceReceive(byte[] data) {
    if (data != null && data.length > 0) {
      try {
        if (uInt(data[0]) == WRITE_OK) {
          received = true;
          // Listeners cannot tell this write from a relay write by the change code alone.
          device.dataChanged(this, OptoLogDevice.CHANGE_DATA_WRITE);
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
    }
    else {
      writeError(this, 0, "set relay failed");
    }
    stopIt();
  }
}
