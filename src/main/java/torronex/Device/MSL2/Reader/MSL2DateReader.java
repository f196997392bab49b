/*
 * Requests the device clock with command 0x01 at the reader's address. A reply that passes the
 * checksum is handed to device.initTime and then marked received. A short, corrupt or unparsable
 * reply writes an error and stops the reader.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;
import torronex.Tools.TimeOutListener;

public class MSL2DateReader extends MSL2BasicReader implements TimeOutListener   {




    public MSL2DateReader(MSL2Device device) {
        super(device, "MSLDateReader_" + device.getName());
    }



    public byte[] getSequence() {
        char[] readSequence = new char[]{'S', deviceAddress, (char) 0x01};
        MSL2Request para = new MSL2Request(readSequence);
        return para.getData();
    }

    public void deviceReceive(byte[] data) {

        device.getPort().setTimeOutListener(null);

        if (data != null && data.length > 5) {
            try {
                MSL2Para para = new MSL2Para(data, device);
                // received is set only after initTime returns, so an exception thrown while
                // decoding the time leaves it false, and startReading then reports 9999.
                if (para.checkCRC_FW()) {
                    device.initTime(para);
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
