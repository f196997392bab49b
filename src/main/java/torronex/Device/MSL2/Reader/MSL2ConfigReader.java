/*
 * Reads the device configuration block and stores it on the device as an MSL2Config, then signals
 * CHANGE_MSL2CONFIG. getSequence always sends command 81 to address 0, not to the reader's
 * deviceAddress. A short, corrupt or unparsable reply only sets checkSumError and writes an error;
 * it does not stop the reader. Port time-outs use a longer retry pause than the base class.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Config;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;

public class MSL2ConfigReader extends MSL2BasicReader {

    boolean checkSumError = false;
    int currentPos = 0;
    /**
     * This field hides the base class's device. The constructor sets both fields to the same
     * object, so each one reaches the same device.
     */
    MSL2Device device = null;

    public MSL2ConfigReader(MSL2Device device) {
        super(device, "MSL2ConfigReader_" + device.getName());
        this.device = device;
    }

    /**
     * Same single retry as the base class, but it first clears the port's time-out listener and
     * then waits eight seconds before calling run() again.
     */
    public void onPortTimeOut() {

        device.getPort().setTimeOutListener(null);
        writeError(this, 0, "timeout");
        tryCount++;
        if (tryCount < 2) {
            try {
                sleep(8000);
            } catch (InterruptedException e) {
            }
            run();

        } else {
            stopIt();
        }
    }

    public byte[] getSequence() {
        char[] readSequence = new char[]{'S', 0, (char) 81};
        MSL2Request para = new MSL2Request(readSequence);
        return para.getData();
    }

    public void deviceReceive(byte[] data) {

        device.getPort().setTimeOutListener(null);

        if (data != null && data.length > 5) {
            try {


                MSL2Para para = new MSL2Para(data, device);
                if (para.checkCRC_FW()) {
                    received = true;
                    setMSL2Config(para);


                }
                else {
                    writeError(this, 0, "CheckSum failed");
                    checkSumError = true;
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
                checkSumError = true;
            }
        }
        else {
            writeError(this, 0, "no data received");
            checkSumError = true;
        }
    }

    /**
     * The whole reply is passed to MSL2Config, which does the decoding. The device is notified
     * only after the new config has been set.
     */
    private void setMSL2Config(MSL2Para para) {
        MSL2Config config = new MSL2Config(para);

        device.setMSL2Config(config);
        device.dataChanged(this, MSL2Device.CHANGE_MSL2CONFIG);

    }
}
