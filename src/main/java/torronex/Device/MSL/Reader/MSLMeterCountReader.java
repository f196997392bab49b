/*
 * Fetches the meter counters from the MSL device, stores them with setMeterCount and then reports
 * CHANGE_METERCOUNT. The request targets deviceAddress, which the second constructor overrides.
 * deviceReceive stops the reader on a short reply, a checksum failure, an error answer or an
 * exception.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;

public class MSLMeterCountReader extends MSLBasicReader {

    public MSLMeterCountReader(MSLDevice device) {
        super(device, "MSLMeterCountReader_" + device.getName());
    }
    /**
     * Replaces the inherited deviceAddress after the base constructor has run.
     */
    public MSLMeterCountReader(MSLDevice device, char deviceAddress) {
        super(device, "MSLMeterCountReader_" + device.getName());
        this.deviceAddress = deviceAddress;
    }

    public byte[] getSequence() {
        char[] readSequence = {'S', deviceAddress, (char) 0x12};
        MSLRequest para = new MSLRequest(readSequence);
        return para.getData();
    }

    public void deviceReceive(byte[] data) {
        device.getPort().setTimeOutListener(null);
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
                    device.setMeterCount(readMeterCount(para));
                    received = true;
                    device.dataChanged(this, MSLDevice.CHANGE_METERCOUNT);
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

    public int[] readMeterCount(MSLPara para) {
        // Eight slots are allocated but only the first four are filled, so slots 4 to 7 stay 0.
        int[] metererCount = new int[8];
        for (int i = 0; i < 4; i++) {
            // Counters are read four bytes apart starting at offset 7, that is at offsets 7, 11,
            // 15 and 19.
            metererCount[i] = para.getIntHiLo(7 + i * 4);
        }
        return metererCount;
    }
}
