/*
 * Writes the device's TimerPara to the box in one 19-character request. The header is 'S',
 * address, 'A', followed by eight power-on values and then eight input-state values. A WRITE_OK
 * first reply byte notifies the device with change code 26 and logs OK; every path ends in stopIt.
 */
package torronex.Device.EABox.Writer;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxRequest;
import torronex.Device.EABox.TimerPara;

public class EABoxTimerParaWriter
    extends EABoxBasicWriter {


  public EABoxTimerParaWriter(EABoxDevice device) {
    super(device, "EABoxTimerParaWriter_" + device.getName());
  }

  public byte[] getSequence() {
    // Layout: positions 0 to 2 hold the header, 3 to 10 power-on entries 0 to 7, and 11 to 18
    // input-state entries 0 to 7. Both arrays must hold at least eight entries or the loops throw
    // an index exception.
    char[] writeSequence = new char[19];
    writeSequence[0] = 'S';
    writeSequence[1] = deviceAddress;
    writeSequence[2] = 'A';

    TimerPara timerPara = device.getTimerPara();

    for (int i = 3; i < 11; i++) { // power states
      writeSequence[i] = (char) (timerPara.getPowerOn()[i - 3]);
    }

    for (int i = 11; i < 19; i++) { // input states
      writeSequence[i] = (char) (timerPara.getInputState()[i - 11]);
    }

    EABoxRequest para = new EABoxRequest(writeSequence);
    return para.getData();

  }

  public void deviceReceive(byte[] data) {
    if (data == null || data.length <= 0) {
      writeError(this, 0, "set timerpara failed");
      stopIt();
      return;
    }
    try {
      if (uInt(data[0]) == WRITE_OK) {
        received = true;
        // The change code is passed as the literal 26 rather than a named EABoxDevice constant.
        device.dataChanged(this, 26);

        write("OK\r\n");
      }
      else {
        writeError(this, 0, "set timerpara failed");
      }
    }
    catch (Exception ex) {
      writeError(this, 0, "set timerpara failed");
      ex.printStackTrace();
    }

    stopIt();

  }
}
