/*
 * Reads the M-Bus record of the device's primary address through a single MSL request and stores
 * it in the device's mBusData list. deviceReceive validates the reply and parses it with
 * MBusParser. The record then replaces the entry with the same RechenwerksNr or is appended as a
 * new one. A checksum failure, an error answer or an exception stops the reader.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusParser;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;

public class MSLMBusReader extends MSLBasicReader {

    static int PARA_COUNT = 32;
    int currentPos = 0;
    MSLDevice device = null;
    char addressIndex = 0;

    public MSLMBusReader(MSLDevice device) {
        super(device,"MSLMBusReader_" + device.getName());
        this.device = device;
        // The address is fixed at construction, so later changes to the primary address do not
        // reach this reader.
        addressIndex = (char) device.getPrimaryAddress();
    }

    public byte[] getSequence() {
        char[] readSequence = {'S', addressIndex, (char) 0x55};
        MSLRequest para = new MSLRequest(readSequence);
        return para.getData();
    }

    public void deviceReceive(byte[] data) {
        device.getPort().setTimeOutListener(null);
        // Replies of five bytes or fewer are treated as checksum failures.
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
                    MBusParser parser = new MBusParser(addressIndex, data);
                    if (parser.isValid()) {
                        MBusData mbusData = new MBusData(parser.getMBusHeader(), parser.values(), parser.getData());
                        // index walks the list; -1 marks a replacement so that no duplicate is
                        // appended.
                        int index = 0;
                        for (MBusData md : device.mBusData()) {
                            if (md.getRechenwerksNr() == mbusData.getRechenwerksNr()) {
                                device.mBusData().set(index, mbusData);
                                index = -1;
                                break;
                            }
                            index++;
                        }
                        if (index >= 0) {
                            device.mBusData().add(mbusData);
                        }
                    }
                    // CHANGE_MBUS is reported and received is set even when the parser rejects the
                    // frame and the list stays unchanged.
                    device.dataChanged(this, MSLDevice.CHANGE_MBUS);
                    received = true;
                    write("OK\r\n");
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
