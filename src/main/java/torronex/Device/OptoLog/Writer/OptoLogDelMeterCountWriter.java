/*
 * Sends the command frame 'S', device address, 0x16 with no payload. On a reply whose first byte
 * is WRITE_OK, it marks the write received and reports CHANGE_DEL_METERCOUNT to the device; an
 * empty, null or other reply only writes an error.
 */
package torronex.Device.OptoLog.Writer;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogDelMeterCountWriter extends OptoLogBasicWriter {
  public OptoLogDelMeterCountWriter(OptoLogDevice device) {
    super(device, "OptoLogDelMeterCountWriter_" + device.getName());
  }

  public byte[] getSequence() {
    char[] writeSequence = new char[] {'S',deviceAddress,'\u0016'};
    OptoLogRequest para = new OptoLogRequest(writeSequence);
    return para.getData();
  }

  public void deviceReceive(byte[] data) {
    if (data != null && data.length > 0) {
      try {
        if (uInt(data[0]) == WRITE_OK) {
          received = true;
          device.dataChanged(this, OptoLogDevice.CHANGE_DEL_METERCOUNT);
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
    }
    else {
      writeError(this, 0, "set time failed");
    }
    // Runs on every path, success or not, so the writer stops after its single reply.
    stopIt();
  }

}
