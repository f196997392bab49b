/*
 * Requests a block of eight analog values from the device at one bus address and stores them on
 * the device. getSequence builds the request with command 0x33, and the inherited startReading
 * sends it. deviceReceive checks the reply's checksum, decodes it with readAnalogValues, hands the
 * list to setAnalogValueList and then signals CHANGE_ANALOGVALUE. A short, corrupt or unparsable
 * reply writes an error and stops the reader.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.AnalogValue;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;

import java.util.ArrayList;

public class MSL2AnalogValueReader extends MSL2BasicReader {



  
    public MSL2AnalogValueReader(MSL2Device device) {
        super(device, "MSL2AnalogValueReader_" + device.getName());
    }

    /**
     * The base constructor already takes the address from the device; this form then replaces it,
     * so the request goes to the given bus address instead.
     */
    public MSL2AnalogValueReader(MSL2Device device, char deviceAddress) {
        super(device, "MSL2AnalogValueReader_" + device.getName());
        this.deviceAddress = deviceAddress;
    }


    public byte[] getSequence() {
        char[] readSequence = new char[]{'S', deviceAddress, (char) 0x33};
        MSL2Request para = new MSL2Request(readSequence);
        return para.getData();
    }

    public void deviceReceive(byte[] data) {

        device.getPort().setTimeOutListener(null);

        // A reply of five bytes or fewer is reported the same way as a bad checksum.
        if (data != null && data.length > 5) {
            try {

                MSL2Para para = new MSL2Para(data, device);
                if (para.checkCRC_FW()) {
                    device.setAnalogValueList(readAnalogValues(para));
                    received = true;
                    device.dataChanged(this, MSL2Device.CHANGE_ANALOGVALUE);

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

    /**
     * Each record is four bytes starting at offset 7: an info byte, a type byte and a two-byte
     * value. For i = 2 that means offsets 15, 16 and 17, so the eighth record begins at offset 35.
     */
    public ArrayList<AnalogValue> readAnalogValues(MSL2Para para) {

        ArrayList<AnalogValue> list = new ArrayList<AnalogValue>();
        int info = 0;
        int type = 0;
        int value = 0;

        AnalogValue analogValue = null;
        for (int i = 0; i < 8; i++) {


            info = para.getByteAsChar(7 + (i * 4));
            type = para.getByteAsChar(7 + (i * 4) + 1);
            value = para.getShort(7 + (i * 4) + 2);

            analogValue = new AnalogValue(info, type, value);

            list.add(analogValue);
        }


        return list;
    }


}
