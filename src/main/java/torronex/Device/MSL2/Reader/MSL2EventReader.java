/*
 * Downloads the device's event memory one page at a time into device.mslEventData(). startReading
 * clears that store and repeatedly sends command 0xfa with the current page position.
 * deviceReceive accepts a page whose checksum is valid, sets received and stores the result of
 * device.initEventData in ready. The loop ends when ready is set, position reaches 111 or the
 * reader becomes inactive. The device is then told CHANGE_EVENT if any events were stored, or 9999
 * if none were.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;
import torronex.TimeOutException;

public class MSL2EventReader extends MSL2BasicReader {


    boolean checkSumError = false;
    boolean ready = false;
    /**
     * The page index is sent as the fourth request byte. startReading does not reset it, so a
     * second run on the same reader continues from where the first one ended.
     */
    char position = 0;
   

    public MSL2EventReader(MSL2Device device) {
        super(device, "MSLEventReader_" + device.getName());
    }

    public void startReading() {


        byte[] readSeq = null;
        int count = 0;
        // maxWait only feeds the progress message; the real time limits come from the end finder
        // passed to send.
        long maxWait = ((1000 * 3) + 100);
        try {
            device.mslEventData().clear();
            ready = false;

            while (position < 111 && active && !ready){

                // received is cleared before each send, so after send it reflects only the reply
                // to the current page.
                received = false;
               
                write("Send readsequence. Wait...(max " + (maxWait / 1000) + "sec ) \r\n");
                checkSumError = false;
                readSeq = getSequence();
                try {
                    device.send(readSeq, getEndFinder());
                    // A corrupt or short reply repeats the page like a time-out.
                    if (received) {
                        count = 0;
                        position++;
                    } else if (++count > 3) {
                        position++;
                    }
                } catch (TimeOutException t) {
                    writeError(this, 0, "timeout");
                    // count resets only on an accepted reply. From the fourth consecutive time-out
                    // or bad reply onward, each further one skips to the next page.
                    count++;
                    if (count > 3) {

                        position++;
                        
                    }
                }
            }

        } catch (Exception e) {

            write("Error:" + e.getMessage() + "");

        } finally {
            // Success is judged by the number of stored events, not by received. A run whose last
            // page was skipped still reports CHANGE_EVENT if earlier pages produced events.
            if (device.mslEventData().size()>0) {
                device.dataChanged(this, MSL2Device.CHANGE_EVENT);
                write("OK\r\n");
            }else{
                device.dataChanged(this, 9999);
            }
        }
    }

    public byte[] getSequence() {
        char[] readSequence = new char[]{'S', deviceAddress, (char) 0xfa, position};
        MSL2Request para = new MSL2Request(readSequence);
        return para.getData();
    }

    /**
     * A bad reply only sets checkSumError and leaves received unset, so the loop asks for the same
     * position again.
     */
    public void deviceReceive(byte[] data) {

        device.getPort().setTimeOutListener(null);

        if (data != null && data.length > 5) {
            try {


                MSL2Para para = new MSL2Para(data, device);
                if (para.checkCRC_FW()) {
                    received = true;
                    // When initEventData returns true, the accepted page still advances position,
                    // and the while condition then ends the loop.
                    ready = device.initEventData(para);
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
            writeError(this, 0, "No data received");
            checkSumError = true;
        }
    }

}
