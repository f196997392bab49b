/*
 * Reads 32 parameter texts from the MSL device one by one and adds each to the device's paraData
 * list, which is cleared first. startReading walks currentPos from 0 to 31, and deviceReceive
 * parses the reply for the current position and sets received or checkSumError. isOK turns those
 * flags into success, or into a retry after a 3 s pause. currentPos moves on only after a success,
 * so getParaData tags each entry with the position it was requested for.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;
import torronex.Device.MSL2.ParaData;

public class MSLParaReader extends MSLBasicReader {

    boolean checkSumError = false;
    static int PARA_COUNT = 32;
    int currentPos = 0;
    MSLDevice device = null;

    public MSLParaReader(MSLDevice device) {
        super(device, "MSLParaReader_" + device.getName());
        this.device = device;
    }

    public void startReading() {
        try {
            byte[] readSeq = null;
            int count = 0;
            device.paraData().clear();
            while (currentPos < PARA_COUNT && active) {
                received = false;
                write("Send readsequence. Wait...(max " + getEndFinder().getMaxTimeOut() / 1000 + "sec )  \r\n");
                checkSumError = false;
                readSeq = getSequence(currentPos);
                device.send(readSeq, getEndFinder());
                // count holds the number of failures in a row and is reset on success; the fourth
                // failure in a row ends the whole read.
                if (!isOK()) {
                    count++;
                    if (count > 3) {
                        break;
                    }
                } else {
                    count = 0;
                    currentPos = currentPos + 1;
                    sleep(10);
                }
            }
        } catch (Exception e) {
            write("Error:" + e.getMessage() + "\r\n");
        } finally {
            // Only the outcome of the last request counts here, so an earlier success does not
            // prevent code 9999 after a final failure.
            if (received) {
                write("OK\r\n");
            } else {
                device.dataChanged(this, 9999);
            }
        }
    }

    // waits before a retry when the last answer was missing or broken
    public boolean isOK() {
        boolean ret = true;
        if (checkSumError || !received) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
            }
            ret = false;
        }
        return ret;
    }

    public byte[] getSequence() {
        return null;
    }

    public byte[] getSequence(int pos) {
        // Four parameters share one address: pos 13 gives address 3 and sub-index 1, so the 32
        // positions cover addresses 0 to 7.
        char address = (char) (pos / 4);
        char[] readSequence = new char[4];
        readSequence[0] = 'S';
        readSequence[1] = address;
        readSequence[2] = 0x0D;
        readSequence[3] = (char) (pos % 4);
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
                    // A checksum failure only flags a retry, whereas an error answer stops the
                    // reader.
                    checkSumError = true;
                } else if (para.isError()) {
                    writeError(this, 0, para.getErrorText());
                    stopIt();
                } else {
                    received = true;
                    device.addParaData(getParaData(para));
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
                checkSumError = true;
            }
        } else {
            writeError(this, 0, "no data received");
            checkSumError = true;
        }
    }

    private ParaData getParaData(MSLPara para) {
        ParaData result = null;
        // The text length is the data length minus 4 and is read from offset 8; a length of 0 or
        // less gives a ParaData without text.
        int length = para.getDataLength() - 4;
        if (length > 0) {
            String text = para.getStringAbs(8, length);
            result = new ParaData(currentPos, text);
        } else {
            result = new ParaData(currentPos);
        }
        return result;
    }
}
