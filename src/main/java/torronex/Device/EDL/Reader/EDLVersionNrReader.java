/*
 * Reads the hardware version number: the 'S' request with command 0x06 is sent. Once a reply
 * passes the length, CRC and error checks, the value read by getShort at position 7 is stored on
 * the device. Then received is set and the device is notified.
 */
package torronex.Device.EDL.Reader;

import torronex.Device.EDL.EDLDevice;
import torronex.Device.EDL.EDLPara;
import torronex.Device.EDL.EDLRequest;

/**
 * Liest die Hardware-Versionsnummer vom EDL Device
 */
public class EDLVersionNrReader extends EDLBasicReader {


    public EDLVersionNrReader(EDLDevice device) {
        super(device,"EDLVersionNrReader_"+device.getName());
    }

    public byte[] getSequence() {
        char[] readSequence = {'S', deviceAddress, 0x06};
        EDLRequest request = new EDLRequest(readSequence);
        return request.getData();
    }

    public void deviceReceive(byte[] data) {
        this.device.getPort().setTimeOutListener(null);
        // Null replies or replies of five bytes or fewer are reported as a checksum failure and
        // followed by stopIt.
        if (data != null && data.length > 5) {
            try {
                EDLPara para = new EDLPara(data,device);

                if (para.checkCRC_FW() == false) {
                    writeError(this, 0, "CheckSum failed");
                    stopIt();
                }
                else if (para.isError()) {
                    writeError(this, 0, para.getErrorText());
                    stopIt();
                }
                else {

                    // The version is stored before received is set; an exception here falls to
                    // 'init failed' and stopIt.
                    int versionNr=para.getShort(7);
                    device.setVersionNr(versionNr);
                    received = true;
                    device.dataChanged(this, 15);
                }
            }catch (Exception ex) {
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
