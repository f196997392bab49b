/*
 * Polls M-Bus data for a series of sub-addresses through the MSL device and collects every valid
 * answer in the device's mBusData list, which is cleared at start. startReading sends one request
 * per address, and deviceReceive parses each reply. A checksum failure or a parse exception clears
 * ok, which ends the loop. If no reply is ever accepted, the device is told with change code 9999.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusParser;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;

public class MSLMBusAllReader extends MSLBasicReader {

    static int PARA_COUNT = 32;
    int currentPos = 0;
    MSLDevice device = null;
    char addressIndex = 0;
    boolean ok = true;

    public MSLMBusAllReader(MSLDevice device) {
        super(device, "MSLMBusAllReader_" + device.getName());
        this.device = device;
    }

    public void startReading() {
        int count = 0;
        try {
            device.mBusData().clear();
            device.setReader(this);
            // addressIndex is pre-incremented from 0, so the requests go to addresses 1 through 11
            // in order.
            while (ok && addressIndex < 11 && active) {
                addressIndex++;
                write("Send sequence[" + (int) addressIndex + "]. Wait...(max "
                        + getEndFinder().getMaxTimeOut() / 1000 + "sec)\r\n");
                count = 0;
                device.send(getSequence(), getEndFinder());
                // Once received is set it stays set, so from then on each address is followed by
                // ten 100 ms sleeps, because count runs from 0 to 9 before the test fails.
                while (count++ < 10 && received) {
                    sleep(100);
                }
            }
        } catch (Exception e) {
            write("Error:" + e.getMessage() + "\r\n");
            e.printStackTrace();
        } finally {
            if (!received) {
                device.dataChanged(this, 9999);
            } else {
                write("OK\r\n");
            }
        }
    }

    public byte[] getSequence() {
        char[] readSequence = {'S', addressIndex, (char) 0x55};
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
                    ok = false;
                    stopIt();
                } else if (para.isError()) {
                    writeError(this, 0, para.getErrorText());
                    stopIt();
                } else {
                    MBusParser parser = new MBusParser(addressIndex, data);
                    if (parser.isValid()) {
                        MBusData mbusData = new MBusData(parser.getMBusHeader(), parser.values(), parser.getData());
                        device.mBusData().add(mbusData);
                    }
                    // The change is reported even when the parser rejects the frame and nothing is
                    // added to the list.
                    device.dataChanged(this, MSLDevice.CHANGE_MBUS);
                    received = true;
                    write("OK\r\n");
                }
            } catch (Exception ex) {
                // An exception while parsing is treated as the end of the address range: the loop
                // stops and no checksum error is written.
                ok = false;
                write("end [" + (int) addressIndex + "]");
                stopIt();
            }
        } else {
            writeError(this, 0, "CheckSum failed");
            stopIt();
        }
    }
}
