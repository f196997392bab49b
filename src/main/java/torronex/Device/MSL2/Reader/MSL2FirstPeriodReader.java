/*
 * Requests first-period data with command 0x03. A reply that passes the checksum goes to
 * device.initFirstPeriod and is marked received only after that call returns. Failures write an
 * error and stop the reader. Unlike most of the readers here, deviceReceive does not clear the
 * port's time-out listener.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;
import torronex.Tools.TimeOutListener;

public class MSL2FirstPeriodReader extends MSL2BasicReader implements TimeOutListener {


    public MSL2FirstPeriodReader(MSL2Device device ) {
        super(device,"MSLFirstPeriodReader_" + device.getName());

    }

  
    public byte[] getSequence() {
        char[] readSequence = new char[]{'S', deviceAddress, (char) 0x03};
        MSL2Request para = new MSL2Request(readSequence);
        return para.getData();
    }

    public void deviceReceive(byte[] data) {

      

        // A reply of five bytes or fewer is reported as a checksum failure.
        if (data != null && data.length > 5) {
            try {
                MSL2Para para = new MSL2Para(data, device);
                if (para.checkCRC_FW()) {
                    device.initFirstPeriod(para);
                    received = true;
                }
                else {
                    writeError(this, 0, "CheckSum failed");
                    stopIt();
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
                stopIt();
            }
        }
        else {
            writeError(this, 0, "CheckSum failed");
            stopIt();

        }

    }

}
