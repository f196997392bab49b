/*
 * Sets the logger's relay outputs from the device's relay flags. getSequence packs the flags into
 * one status value and sends it with a zero filter under command 0x10. deviceReceive reports
 * CHANGE_DATA_WRITE once a WRITE_OK reply arrives.
 */
package torronex.Device.OptoLog.Writer;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogRelaisWriter extends OptoLogBasicWriter {

  public OptoLogRelaisWriter(OptoLogDevice device) {
    super(device, "OptoLogRelaisWriter_" + device.getName());
  }

  /**
   * Lets a frame target an address other than the one cached from the device.
   */
  public OptoLogRelaisWriter(OptoLogDevice device,char deviceAddress){
    super(device,"OptoLogRelaisWriter_" + device.getName());
    this.deviceAddress = deviceAddress;
  }


  public byte[] getSequence() {
    char status = 0;
    char filter = 0;
    // one bit per relay flag
    for (int i=0;i<device.getRelaisFlags().length;i++){
      // Flag i sets bit i, so flags {true, false, true} give status 5.
      if (device.getRelaisFlags()[i]) {status |= 1<<i;}
    }
    char[] writeSequence = new char[] {'S',deviceAddress,'\u0010',status,filter};
    OptoLogRequest para = new OptoLogRequest(writeSequence);
    return para.getData();
  }

  public void deviceReceive(byte[] data) {
    if (data != null && data.length > 0) {
      try {
        if (uInt(data[0]) == WRITE_OK) {
          received = true;
          write("OK\r\n");
          device.dataChanged(this, OptoLogDevice.CHANGE_DATA_WRITE);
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
