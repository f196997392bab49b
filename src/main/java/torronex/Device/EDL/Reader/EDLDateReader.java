/*
 * Reads the device's date and time: getSequence builds the 'S' request with command 0x01.
 * deviceReceive passes a valid reply to device.initTime and sets received, which ends the base
 * class retry loop.
 */
package torronex.Device.EDL.Reader;

import torronex.Device.EDL.EDLDevice;
import torronex.Device.EDL.EDLPara;
import torronex.Device.EDL.EDLRequest;

/**
 * Liest die Hardware-Datum vom EDL Device
 */
public class EDLDateReader extends EDLBasicReader {

    public EDLDateReader(EDLDevice device) {
        super(device,"EDLDateReader_"+device.getName());
    }

    /**
     * Erzeugt das Befehlsstring fuer das Lesen
     * @return String Befehl als byte[]
     */
    public byte[] getSequence() {
        char[] readSequence = {'S', deviceAddress, 0x01};
        EDLRequest request = new EDLRequest(readSequence);
        return request.getData();
    }

    /**
     * Abfangen der empfangenen Daten
     * @param data Antwort als byte[]
     */
    public void deviceReceive(byte[] data) {
        // Cleared before the reply is inspected, whatever the outcome.
        device.getPort().setTimeOutListener(null);
        // Null replies or replies of five bytes or fewer get the same 'CheckSum failed' message as
        // a CRC mismatch.
        if (data != null && data.length > 5) {
            try {
                EDLPara para = new EDLPara(data,device);

                // The CRC is checked before the device's error flag, so a corrupted frame is never
                // read as an error text.
                if (para.checkCRC_FW() == false) {
                    writeError(this, 0, "CheckSum failed");
                    stopIt();
                }
                else if (para.isError()) {
                    writeError(this, 0, para.getErrorText());
                    stopIt();
                }
                else {
                    device.initTime(para);

                    this.received = true;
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
