/*
 * Requests last-period data with command 0x04 from the reader's address. A reply that passes the
 * checksum is passed to device.initLastPeriod and marked received only after that call returns.
 * The port's time-out listener is cleared first. A short, corrupt or unparsable reply writes an
 * error and stops the reader.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;

public class MSL2LastPeriodReader extends MSL2BasicReader
   {


	
    public MSL2LastPeriodReader(MSL2Device device ) {
        super(device,"MSLLastPeriodReader_" + device.getName());

    }

  

    public byte[] getSequence() {
        char[] readSequence = new char[]{'S', deviceAddress, (char) 0x04};
        MSL2Request para = new MSL2Request(readSequence);
        return para.getData();
    }

    public void deviceReceive(byte[] data) {

        device.getPort().setTimeOutListener(null);

        // Five bytes or fewer count as a failed checksum, so received stays false.
        if (data != null && data.length > 5) {
            try {
                MSL2Para para = new MSL2Para(data, device);
                if (para.checkCRC_FW()) {
                    device.initLastPeriod(para);
                    received = true;

                    
                }
                else {
                    writeError(this,0,"CheckSum failed");
                    stopIt();
                }
            } catch (Exception ex) {
                writeError(this,0,"init failed");
                ex.printStackTrace();
                stopIt();
            }
        }
        else {
            writeError(this,0,"CheckSum failed");
            stopIt();

        }

    }

}
