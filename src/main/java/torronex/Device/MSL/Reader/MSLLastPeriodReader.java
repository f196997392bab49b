/*
 * Requests the last-period record from the MSL device at deviceAddress and passes a validated
 * answer to the device. getSequence builds the request and deviceReceive checks the reply. A bad
 * checksum, an error answer or a failed init each write an error and stop the reader, while
 * success calls initLastPeriod and sets received.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;

public class MSLLastPeriodReader extends MSLBasicReader {

    public MSLLastPeriodReader(MSLDevice device) {
        super(device, "MSLLastPeriodReader_" + device.getName());
    }

    public byte[] getSequence() {
        char[] readSequence = {'S', deviceAddress, (char) 4};
        MSLRequest para = new MSLRequest(readSequence);
        return para.getData();
    }

    public void deviceReceive(byte[] data) {
        device.getPort().setTimeOutListener(null);
        // Replies of five bytes or fewer are reported as a checksum failure without being parsed.
        if (data != null && data.length > 5) {
            try {
                MSLPara para = new MSLPara(data, device);
                if (!para.checkCRC_FW()) {
                    writeError(this, 0, "CheckSum failed");
                    stopIt();
                } else if (para.isError()) {
                    writeError(this, 0, para.getErrorText());
                    stopIt();
                } else {
                    device.initLastPeriod(para);
                    received = true;
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
                stopIt();
            }
        } else {
            writeError(this, 0, "CheckSum failed");
            stopIt();
        }
    }
}
