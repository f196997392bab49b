/*
 * Sends command 0x16 with a one-byte filter to delete meter counts. A WRITE_OK first reply byte
 * reports CHANGE_DEL_METERCOUNT; any other byte or an exception logs "delete failed", and every
 * path ends in stopIt.
 */
package torronex.Device.EABox.Writer;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxRequest;

public class EABoxDelMeterCountWriter
    extends EABoxBasicWriter {
  /**
   * Stays 0xFF unless the second constructor supplies a value; that constructor casts its int to
   * char, so only the low 16 bits are sent to EABoxRequest.
   */
  char filter = 0xff;

  public EABoxDelMeterCountWriter(EABoxDevice device) {
    super(device, "EABoxDelMeterCountWriter_" + device.getName());
  }

  public EABoxDelMeterCountWriter(EABoxDevice device, int filter) {
    super(device, "EABoxDelMeterCountWriter_" + device.getName());
    this.filter = (char) filter;
  }

  public byte[] getSequence() {
    char[] writeSequence = {
          'S', deviceAddress, 0x16, filter,
    };

    EABoxRequest para = new EABoxRequest(writeSequence);
    return para.getData();
  }

  public void deviceReceive(byte[] data) {
    if (data == null || data.length <= 0) {
      writeError(this, 0, "delete failed");
      stopIt();
      return;
    }
    try {
      if (uInt(data[0]) == WRITE_OK) {
        received = true;

        device.dataChanged(this, EABoxDevice.CHANGE_DEL_METERCOUNT);
        write("OK\r\n");
      }
      else {
        writeError(this, 0, "delete failed");
      }
    }
    catch (Exception ex) {
      writeError(this, 0, "delete failed");
      ex.printStackTrace();
    }

    stopIt();
  }
}
