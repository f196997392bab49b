/*
 * Writes the device's identifier text to the logger. getSequence builds a request sized with 32
 * under command ' ' and places the identifier through setStringAbs at 7. deviceReceive reports
 * CHANGE_IDENTIFIER once the reply opens with WRITE_OK.
 */
package torronex.Device.OptoLog.Writer;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogIdentifierWriter extends OptoLogBasicWriter {

  public OptoLogIdentifierWriter(OptoLogDevice device) {
    super(device, "OptoLogIdentifierWriter_" + device.getName());
  }

  public byte[] getSequence() {
    char[] writeSequence = new char[] {'S',deviceAddress,' '};
    OptoLogRequest para = new OptoLogRequest(writeSequence,32);
    // 7 is the same position the parameter writers pass for their payload bytes.
    para.setStringAbs(7,device.getIdentifier());
    return para.getData();
  }

  public void deviceReceive(byte[] data) {
    if (data != null && data.length > 0) {
      try {
        if (uInt(data[0]) == WRITE_OK) {
          received = true;
          device.dataChanged(this, OptoLogDevice.CHANGE_IDENTIFIER);
          write("OK\r\n");
        }
        else {
          writeError(this, 0, "set text failed");
        }
      }
      catch (Exception ex) {
        writeError(this, 0, "set text failed");
        ex.printStackTrace();
      }
    }
    else {
      writeError(this, 0, "set text failed");
    }
    stopIt();
  }
}
